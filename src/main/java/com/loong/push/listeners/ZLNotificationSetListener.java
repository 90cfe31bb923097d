/*
 * Callback contract that reports the app's notification permission as an integer code.
 */
package com.loong.push.listeners;

/**
 * Whether the app may show notifications: 1000 on, 1001 off.
 */
public interface ZLNotificationSetListener {
    void onListener(int notificationSetState);
}
