/*
 * Holds the SharedPreferences name and key for the agreed protocol version, plus a read helper;
 * ZLUserProtocolManager writes and removes the same entry.
 */
package com.zalmemex.protocol.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Where the user's answer to the user protocol dialog is kept: the version of the protocol the
 * user agreed to, in the SharedPreferences "ZLUserProtocol"; no entry while the user has not
 * agreed or has disagreed.
 */
public class ZLUserProtocolUtil {
    public static final String PREFERENCES_NAME = "ZLUserProtocol";
    public static final String KEY_AGREE_VERSION = "agreeVersion";

    /**
     * The protocol version the user agreed to, "" if none.
     */
    public static String getUserProtocolVersion(Activity activity) {
        // Defaults to "" instead of null, so callers can compare the result without a null check.
        return activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_AGREE_VERSION, "");
    }
}
