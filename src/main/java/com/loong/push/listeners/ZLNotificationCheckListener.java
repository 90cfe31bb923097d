/*
 * Callback contract for local notification events, carrying an event code and the notification's
 * fields as string pairs.
 */
package com.loong.push.listeners;

import java.util.Map;

/**
 * A local notification event with the notification's fields: 1000 added, 1001 listed from the
 * table, 1002 updated, 1003 clicked, 1004 deleted.
 */
public interface ZLNotificationCheckListener {
    void onListener(int notificationType, Map<String, String> result);
}
