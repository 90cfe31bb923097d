/*
 * Thin static wrappers over android.util.Log that pass the caller's tag and message through
 * unchanged. The two level checks are tied to the fixed downloader tag, so a caller should test
 * them before building a costly message.
 */
package com.fennolor.work.download;

import android.util.Log;

/**
 * Log calls of the Azure downloader, written to the Android log. Info and debug lines are built
 * only when the log takes that level for the downloader's tag.
 */
public final class Logger {
    private static final String TAG = "AzureDownloads";

    private Logger() {
    }

    /**
     * This tests the downloader's tag, not whatever tag is later passed to d or i.
     */
    public static boolean isInfoEnable() {
        return Log.isLoggable(TAG, Log.INFO);
    }

    public static boolean isDebugEnable() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(final String tag, final String msg) {
        Log.d(tag, msg);
    }

    public static void i(final String tag, final String msg) {
        Log.i(tag, msg);
    }

    public static void w(final String tag, final String msg) {
        Log.w(tag, msg);
    }

    public static void w(final String tag, final String msg, final Throwable error) {
        Log.w(tag, msg, error);
    }

    public static void e(final String tag, final String msg) {
        Log.e(tag, msg);
    }

    public static void e(final String tag, final String msg, final Throwable error) {
        Log.e(tag, msg, error);
    }
}
