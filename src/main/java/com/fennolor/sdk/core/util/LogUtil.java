/*
 * Forwards debug messages to Android's log only while the static isLog switch is on. It starts on,
 * and any caller can flip it for the whole process.
 */
package com.fennolor.sdk.core.util;

import android.util.Log;

/**
 * Debug log of the unisdk core, printed only while switched on.
 */
public class LogUtil {
    private static boolean isLog = true;

    public static void setLOG(boolean log) {
        isLog = log;
    }

    public static void d(String tag, String msg) {
        if (isLog) {
            Log.d(tag, msg);
        }
    }
}
