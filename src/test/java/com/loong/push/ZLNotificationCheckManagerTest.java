/*
 * Drives ZLNotificationCheckManager under Robolectric against the shadow NotificationManager and
 * AlarmManager. Every listener callback is recorded as "type id title" in events, so a test can
 * compare a whole ordered sequence in one assertion. The first test takes one manager through
 * showing now, scheduling for later, updating, a tap and shutdown. A second manager then rebuilds
 * from what the first stored, and the test deletes both entries. The other tests feed bad ids and
 * trigger times, and drive the notifications-disabled path through the settings screen using the
 * static set-state listener and the singleton.
 */
package com.loong.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.loong.push.listeners.ZLNotificationCheckListener;
import com.loong.push.listeners.ZLNotificationSetListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZLNotificationCheckManagerTest {
    private final List<String> events = new ArrayList<>();
    /**
     * A key missing from result comes back as null from Map.get, and the string then reads "null"
     * in that place.
     */
    private final ZLNotificationCheckListener checkListener = new ZLNotificationCheckListener() {
        @Override
        public void onListener(int notificationType, Map<String, String> result) {
            events.add(notificationType + " " + result.get("notificationId") + " " + result.get("title"));
        }
    };
    private Activity activity;
    private NotificationManager notificationManager;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Builds the params that checkAndShowNotification reads. A triggerTime of 0 or less leaves the
     * key out, which the tests expect to mean show now; a future time is expected to set an alarm
     * and show nothing yet.
     */
    private static HashMap<String, String> notification(String id, String title, long triggerTime) {
        HashMap<String, String> params = new HashMap<>();
        params.put("notificationId", id);
        params.put("title", title);
        params.put("content", "Come back and play");
        if (triggerTime > 0) {
            params.put("triggerTime", String.valueOf(triggerTime));
        }
        return params;
    }

    /**
     * Null when nothing is shown under that id, so a test can assert both shown and removed states
     * through the same helper.
     */
    private String shownTitle(int id) {
        Notification shown = shadowOf(notificationManager).getNotification(id);
        return shown == null ? null : shown.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void addUpdateClickDeleteAndKeptAcrossRestart() {
        ZLNotificationCheckManager manager = new ZLNotificationCheckManager(activity);
        manager.setZLNotificationCheckListener(checkListener);
        // Id 7 has no trigger time and is expected on screen at once. Id 8 is 3_600_000 ms, one
        // hour, ahead and is expected to leave exactly one scheduled alarm and nothing shown.
        manager.checkAndShowNotification(1000, notification("7", "Energy full", 0));
        manager.checkAndShowNotification(1000, notification("8", "Daily reward", System.currentTimeMillis() + 3_600_000));
        assertEquals("Energy full", shownTitle(7));
        assertNull(shownTitle(8));
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The same id 7 with type 1002 replaces the shown title in place, and the listener reports
        // it back with 1002.
        manager.checkAndShowNotification(1002, notification("7", "Energy full again", 0));
        assertEquals("Energy full again", shownTitle(7));

        // the tap opens the activity with the id: reported once, whether onNewIntent or onResume sees it first
        Intent tap = shadowOf(shadowOf(notificationManager).getNotification(7).contentIntent).getSavedIntent();
        assertEquals(activity.getClass().getName(), tap.getComponent().getClassName());
        manager.onNewIntent(tap);
        manager.onResume(tap);
        // Expected order: both adds with 1000, the update with 1002, then a single 1003 for the
        // tap, even though the tap intent went to both onNewIntent and onResume.
        assertEquals(List.of("1000 7 Energy full", "1000 8 Daily reward", "1002 7 Energy full again",
                "1003 7 Energy full again"), events);

        // a new manager (process restart) lists both from the table and sets the alarm again
        manager.shutdownResource();
        events.clear();
        // Only constructing the manager and setting the listener are expected to report each
        // stored entry with 1001, in order 7 then 8, with 7 carrying its updated title; the alarm
        // count stays at 1 rather than doubling.
        ZLNotificationCheckManager restarted = new ZLNotificationCheckManager(activity);
        restarted.setZLNotificationCheckListener(checkListener);
        assertEquals(List.of("1001 7 Energy full again", "1001 8 Daily reward"), events);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm's saved PendingIntent is delivered by hand to ZLNotificationAlarmReceiver,
        // which is expected to show id 8 with its stored title.
        new ZLNotificationAlarmReceiver().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
        assertEquals("Daily reward", shownTitle(8));

        // Each deleted entry is expected to be reported with 1004. After deleteAll, no
        // notification and no alarm may remain.
        restarted.deleteNotificationOrAlarmByNotificationId(7);
        assertNull(shownTitle(7));
        restarted.deleteAllNotificationOrAlarm();
        assertNull(shownTitle(8));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(List.of("1001 7 Energy full again", "1001 8 Daily reward", "1004 7 Energy full again",
                "1004 8 Daily reward"), events);
        events.clear();
        // A further manager finds nothing stored, so setting its listener reports nothing.
        new ZLNotificationCheckManager(activity).setZLNotificationCheckListener(checkListener);
        assertTrue(events.isEmpty());
    }

    @Test
    public void badIdIsNotKeptAndUnknownIdIsNotReported() {
        ZLNotificationCheckManager manager = new ZLNotificationCheckManager(activity);
        manager.setZLNotificationCheckListener(checkListener);
        // A non-numeric id, a null id and a non-numeric triggerTime are each expected to be
        // dropped: no callback, nothing shown, and nothing found by a later manager.
        manager.checkAndShowNotification(1000, notification("seven", "Energy full", 0));
        manager.checkAndShowNotification(1000, notification(null, "Energy full", 0));
        HashMap<String, String> badTime = notification("9", "Energy full", 0);
        badTime.put("triggerTime", "soon");
        manager.checkAndShowNotification(1000, badTime);
        // Id 9 was never stored, so deleting it must not report anything either.
        manager.deleteNotificationOrAlarmByNotificationId(9);
        new ZLNotificationCheckManager(activity).setZLNotificationCheckListener(checkListener);
        assertTrue(events.isEmpty());
        assertTrue(shadowOf(notificationManager).getAllNotifications().isEmpty());
    }

    @Test
    public void permissionOffOpensSettingsAndReportsBackOn() {
        final List<Integer> states = new ArrayList<>();
        // The set-state listener is static and is set before getInstance, so it is in place when
        // the singleton is made.
        ZLNotificationCheckManager.setZLNotificationSetListener(new ZLNotificationSetListener() {
            @Override
            public void onListener(int notificationSetState) {
                states.add(notificationSetState);
            }
        });
        ZLNotificationCheckManager manager = ZLNotificationCheckManager.getInstance(activity);
        shadowOf(notificationManager).setNotificationsEnabled(false);
        manager.areNotificationsEnabled();
        // While notifications are off, this is expected to start the app's notification settings
        // for a result, naming the package in EXTRA_APP_PACKAGE.
        manager.openNotificationsPermission(activity);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals(activity.getPackageName(), settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        shadowOf(notificationManager).setNotificationsEnabled(true);
        // RESULT_CANCELED is passed, yet the expected state is on, so the outcome follows the
        // current setting and not the result code.
        manager.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        manager.openNotificationsPermission(activity);
        // Once notifications are enabled, opening starts no settings activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // One 1001 is expected while notifications are off, and two 1000 after they are turned on.
        assertEquals(List.of(1001, 1000, 1000), states);
    }
}
