/*
 * Entry point for the manager's alarms. The broadcast intent already carries the id, title,
 * content and activity, and goes straight to showNotification.
 */
package com.loong.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm of a local notification set for a later time and shows it.
 */
public class ZLNotificationAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ZLNotificationCheckManager.showNotification(context, intent);
    }
}
