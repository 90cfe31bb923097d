/*
 * Argument-free callback that only signals completion and carries no data.
 */
package com.fennolor.sdk.http;

/**
 * Called once the information a request needs (such as the sig) is at hand.
 */
public interface ZLGetHttpInfoCallbackListener {
    void onResponse();
}
