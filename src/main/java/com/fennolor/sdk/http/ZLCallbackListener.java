/*
 * Single-method callback that delivers a ZLSDKStatusCode together with a message string.
 */
package com.fennolor.sdk.http;

/**
 * Result of an SDK call: a status code and its data (often JSON text).
 */
public interface ZLCallbackListener {
    void onResponse(ZLSDKStatusCode code, String msg);
}
