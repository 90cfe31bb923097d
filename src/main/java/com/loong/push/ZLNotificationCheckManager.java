/*
 * Keeps one SQLite table as the record of local notifications, keyed by notification id, with the
 * full param map stored as JSON text. Every public change writes the table first and then acts on
 * the system: it sets or cancels an alarm through AlarmManager, and shows or removes a
 * notification through NotificationManagerCompat. Alarm intents and tap intents share one layout
 * of extras: alarmIntent builds it, and showNotification and checkNotificationClick read it, so
 * the keys must stay in step.
 */
package com.loong.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fennolor.log.ZLLog;
import com.loong.push.listeners.ZLNotificationCheckListener;
import com.loong.push.listeners.ZLNotificationSetListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Local notifications and alarms. A notification is given as string params: notificationId
 * (int, required), title, content and triggerTime (epoch milliseconds; missing or past means show
 * now, later means an alarm that shows it then). Each one is kept in a local table until deleted,
 * so it is listed again, and its alarm set again, when the manager is created anew. A tap on a
 * notification opens the activity that created the manager with the notification id, which
 * reaches onNewIntent / onResume. Events go to the check listener with their codes.
 */
public class ZLNotificationCheckManager {
    /**
     * Event codes passed to the check listener's onListener, together with the notification map.
     */
    public static final int NOTIFICATION_ADD = 1000;
    public static final int NOTIFICATION_TABLE = 1001;
    public static final int NOTIFICATION_UPDATE = 1002;
    public static final int NOTIFICATION_CLICK = 1003;
    public static final int NOTIFICATION_DELETE = 1004;
    /**
     * These reuse the values 1000 and 1001, but they go only to the set listener, so they never
     * mix with the event codes above.
     */
    public static final int NOTIFICATION_SET_ON = 1000;
    public static final int NOTIFICATION_SET_OFF = 1001;
    /**
     * The request code onActivityResult matches to know the settings screen has closed.
     */
    public static final int REQUEST_CODE_NOTIFICATION_SETTINGS = 7001;

    /**
     * The int id travels under this key in both alarm intents and tap intents;
     * checkNotificationClick removes it once read.
     */
    static final String EXTRA_NOTIFICATION_ID = "zl_notification_id";
    private static final String EXTRA_TITLE = "zl_notification_title";
    private static final String EXTRA_CONTENT = "zl_notification_content";
    /**
     * Class name of the activity a tap opens. It is carried in the alarm intent so that the static
     * showNotification can build the tap intent without this manager.
     */
    private static final String EXTRA_ACTIVITY = "zl_notification_activity";
    /**
     * One channel serves every notification. On Android 8 and later it is created again each time
     * a notification is shown.
     */
    private static final String CHANNEL_ID = "zl_local_notification";
    private static final String TABLE = "zl_notification";

    private static volatile ZLNotificationCheckManager single = null;
    /**
     * Static, so it can be set before any manager exists and is kept when getInstance makes a new
     * manager.
     */
    private static ZLNotificationSetListener mSetListener = null;

    private final Context mContext;
    private final String mActivityClassName;
    /**
     * Opens zl_notification.db on first use; onCreate builds the table the first time the file is
     * made.
     */
    private final SQLiteOpenHelper mDbHelper;
    private ZLNotificationCheckListener mCheckListener = null;

    ZLNotificationCheckManager(Activity activity) {
        mContext = activity.getApplicationContext();
        mActivityClassName = activity.getClass().getName();
        mDbHelper = new SQLiteOpenHelper(mContext, "zl_notification.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // notification_id is the primary key, so a second insert with the same id
                // conflicts, and checkAndShowNotification resolves that conflict by replacing the
                // row.
                db.execSQL("CREATE TABLE " + TABLE + " (notification_id INTEGER PRIMARY KEY, trigger_time INTEGER NOT NULL, params TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // alarms do not outlive a reboot: set again the ones still to come
        for (Map<String, String> notification : queryNotifications(null, null)) {
            // Every kept row has a numeric triggerTime, because checkAndShowNotification stores it
            // as a parsed long. Rows whose time has passed are left alone here and are not shown
            // again.
            long triggerTime = Long.parseLong(notification.get("triggerTime"));
            if (triggerTime > System.currentTimeMillis()) {
                schedule(notification, triggerTime);
            }
        }
    }

    /**
     * One manager per application; it remembers the activity that notification taps open.
     */
    public static synchronized ZLNotificationCheckManager getInstance(Activity activity) {
        // A manager is made again only when the application context differs. A later call from
        // another activity keeps the first activity as the one taps open.
        if (single == null || single.mContext != activity.getApplicationContext()) {
            single = new ZLNotificationCheckManager(activity);
        }
        return single;
    }

    public static void setZLNotificationSetListener(ZLNotificationSetListener listener) {
        mSetListener = listener;
    }

    /**
     * Sets the listener and reports every kept notification to it with 1001.
     */
    public void setZLNotificationCheckListener(ZLNotificationCheckListener listener) {
        mCheckListener = listener;
        // Kept notifications are reported in notification_id order, the order queryNotifications
        // sorts by.
        for (Map<String, String> notification : queryNotifications(null, null)) {
            report(NOTIFICATION_TABLE, notification);
        }
    }

    /**
     * Keeps the notification (replacing one with the same id), shows it or sets its alarm, and
     * reports it with type (1000 add, 1002 update). A missing or non-numeric notificationId or
     * triggerTime is logged and nothing is kept.
     */
    public void checkAndShowNotification(int type, HashMap<String, String> params) {
        int notificationId;
        long triggerTime;
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a missing id lands in
            // the catch.
            notificationId = Integer.parseInt(params.get("notificationId"));
            String triggerTimeString = params.get("triggerTime");
            // A missing or empty triggerTime becomes 0, which is earlier than any current time, so
            // the notification is shown now rather than scheduled.
            triggerTime = triggerTimeString == null || triggerTimeString.isEmpty() ? 0L : Long.parseLong(triggerTimeString);
        } catch (NumberFormatException e) {
            ZLLog.getInstance().e("ZLNotification", "notificationId or triggerTime is not a number: " + params);
            return;
        }
        // This copy leaves the caller's map unchanged. Both numbers are written back in parsed
        // form, so a notificationId of "007" is stored and reported as "7".
        Map<String, String> notification = new HashMap<>(params);
        notification.put("notificationId", String.valueOf(notificationId));
        notification.put("triggerTime", String.valueOf(triggerTime));
        ContentValues values = new ContentValues();
        values.put("notification_id", notificationId);
        values.put("trigger_time", triggerTime);
        // The whole map, including any extra keys the caller gave, is kept as one JSON object,
        // which queryNotifications reads back.
        values.put("params", new JSONObject(notification).toString());
        // CONFLICT_REPLACE turns a second call with the same id into an update: the old row is
        // deleted and the new one inserted.
        mDbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);

        // Setting an alarm for the same id replaces the earlier one, because the PendingIntent
        // matches on request code and receiver, and FLAG_UPDATE_CURRENT rewrites its extras.
        if (triggerTime > System.currentTimeMillis()) {
            schedule(notification, triggerTime);
        } else {
            // Cancels any earlier alarm for this id, so a notification first scheduled and then
            // updated to a past time is not shown twice.
            getAlarmManager().cancel(alarmIntent(mContext, notificationId, null));
            showNotification(mContext, alarmIntent(notification));
        }
        // Reported after the table and the system are updated; the caller's type is passed through
        // without being checked.
        report(type, notification);
    }

    /**
     * Removes every kept notification, its alarm and its shown notification, reporting each with 1004.
     */
    public void deleteAllNotificationOrAlarm() {
        // All rows are read before the loop starts, so the deletes inside it do not disturb the
        // list being walked.
        for (Map<String, String> notification : queryNotifications(null, null)) {
            deleteNotificationOrAlarmByNotificationId(Integer.parseInt(notification.get("notificationId")));
        }
    }

    /**
     * Removes the notification, its alarm and its shown notification and reports it with 1004;
     * an unknown id is only logged.
     */
    public void deleteNotificationOrAlarmByNotificationId(int notificationId) {
        String[] whereArgs = {String.valueOf(notificationId)};
        List<Map<String, String>> notifications = queryNotifications("notification_id = ?", whereArgs);
        // Cancelled even when no row exists, so an alarm or a shown notification left over from
        // earlier is still removed.
        getAlarmManager().cancel(alarmIntent(mContext, notificationId, null));
        NotificationManagerCompat.from(mContext).cancel(notificationId);
        if (notifications.isEmpty()) {
            ZLLog.getInstance().d("ZLNotification no notification " + notificationId + " to delete");
            return;
        }
        mDbHelper.getWritableDatabase().delete(TABLE, "notification_id = ?", whereArgs);
        // Reports the row's stored map, so the listener gets the title and content as they were
        // kept.
        report(NOTIFICATION_DELETE, notifications.get(0));
    }

    /**
     * Opens the app's notification settings when notifications are off (the answer comes through
     * onActivityResult); reports the state at once when they are on.
     */
    public void openNotificationsPermission(Activity activity) {
        if (NotificationManagerCompat.from(mContext).areNotificationsEnabled()) {
            areNotificationsEnabled();
            return;
        }
        Intent intent;
        // Android 8 and later have a screen for one app's notification settings; older versions
        // fall back to the app details screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", mContext.getPackageName(), null));
        }
        // The result code is not used: onActivityResult only reads the current state again.
        activity.startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_SETTINGS);
    }

    /**
     * Reports to the set listener whether notifications are on (1000) or off (1001).
     */
    public boolean areNotificationsEnabled() {
        boolean enabled = NotificationManagerCompat.from(mContext).areNotificationsEnabled();
        if (mSetListener != null) {
            mSetListener.onListener(enabled ? NOTIFICATION_SET_ON : NOTIFICATION_SET_OFF);
        }
        return enabled;
    }

    /**
     * onNewIntent and onResume do the same thing. A tap may arrive as a new intent to a single-top
     * activity already on top, or as the intent a resumed activity holds.
     */
    public void onNewIntent(Intent intent) {
        checkNotificationClick(intent);
    }

    public void onResume(Intent intent) {
        checkNotificationClick(intent);
    }

    /**
     * Closes the table; it opens again on the next use.
     */
    public void shutdownResource() {
        mDbHelper.close();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_NOTIFICATION_SETTINGS) {
            areNotificationsEnabled();
        }
    }

    /**
     * A tap is reported once with 1003: the id is taken out of the intent.
     */
    private void checkNotificationClick(Intent intent) {
        // An intent without the extra, such as a normal launch, is ignored.
        if (intent == null || !intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
            return;
        }
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        // Removing the extra stops the same intent from being reported again by the onResume that
        // follows onNewIntent, or by later resumes.
        intent.removeExtra(EXTRA_NOTIFICATION_ID);
        List<Map<String, String>> notifications =
                queryNotifications("notification_id = ?", new String[]{String.valueOf(notificationId)});
        Map<String, String> notification = new HashMap<>();
        // A tap on a notification that has since been deleted from the table is still reported,
        // with only its id in the map.
        if (notifications.isEmpty()) {
            notification.put("notificationId", String.valueOf(notificationId));
        } else {
            notification = notifications.get(0);
        }
        report(NOTIFICATION_CLICK, notification);
    }

    private void report(int type, Map<String, String> notification) {
        ZLLog.getInstance().d("ZLNotification " + type + " " + notification);
        if (mCheckListener != null) {
            mCheckListener.onListener(type, notification);
        }
    }

    private List<Map<String, String>> queryNotifications(String selection, String[] selectionArgs) {
        List<Map<String, String>> notifications = new ArrayList<>();
        // Only the params column is read, sorted by notification_id; a null selection returns
        // every row.
        Cursor cursor = mDbHelper.getReadableDatabase().query(TABLE, new String[]{"params"}, selection, selectionArgs,
                null, null, "notification_id");
        try {
            while (cursor.moveToNext()) {
                JSONObject jsonObject = new JSONObject(cursor.getString(0));
                Map<String, String> notification = new HashMap<>();
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    notification.put(key, jsonObject.getString(key));
                }
                notifications.add(notification);
            }
        } catch (JSONException e) {
            ZLLog.getInstance().e("ZLNotification", e);
        } finally {
            cursor.close();
        }
        return notifications;
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    private void schedule(Map<String, String> notification, long triggerTime) {
        int notificationId = Integer.parseInt(notification.get("notificationId"));
        // RTC_WAKEUP treats triggerTime as wall-clock epoch milliseconds and wakes the device when
        // that time comes; set may deliver the alarm somewhat late.
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, triggerTime, alarmIntent(mContext, notificationId, alarmIntent(notification)));
    }

    /**
     * The intent that shows the notification: what the alarm delivers to the receiver.
     */
    private Intent alarmIntent(Map<String, String> notification) {
        Intent intent = new Intent(mContext, ZLNotificationAlarmReceiver.class);
        intent.putExtra(EXTRA_NOTIFICATION_ID, Integer.parseInt(notification.get("notificationId")));
        intent.putExtra(EXTRA_TITLE, notification.get("title"));
        intent.putExtra(EXTRA_CONTENT, notification.get("content"));
        intent.putExtra(EXTRA_ACTIVITY, mActivityClassName);
        return intent;
    }

    /**
     * The alarm's PendingIntent for the id; a null intent gives one that only matches it (to cancel).
     */
    private static PendingIntent alarmIntent(Context context, int notificationId, Intent intent) {
        if (intent == null) {
            // A bare intent to the receiver is enough, because PendingIntent matching ignores
            // extras. It therefore finds the alarm that was set with the full intent and the same
            // request code.
            intent = new Intent(context, ZLNotificationAlarmReceiver.class);
        }
        // The notification id is the request code, so each id has its own PendingIntent and its
        // own alarm.
        return PendingIntent.getBroadcast(context, notificationId, intent, pendingIntentFlags());
    }

    private static int pendingIntentFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_UPDATE_CURRENT copies the new intent's extras into a matching PendingIntent
            // that already exists, so the title and content follow updates.
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    /**
     * Shows the notification an alarm intent describes; a tap opens its activity with the id.
     */
    static void showNotification(Context context, Intent alarmIntent) {
        // Returns 0 when the extra is missing, so such an intent shows, and replaces, notification
        // 0.
        int notificationId = alarmIntent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name comes from a string resource named zl_notification_channel_name
            // when the app has one; otherwise the channel id is used.
            int nameId = context.getResources().getIdentifier("zl_notification_channel_name", "string", context.getPackageName());
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    nameId == 0 ? CHANNEL_ID : context.getString(nameId), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Intent clickIntent = new Intent();
        clickIntent.setClassName(context, alarmIntent.getStringExtra(EXTRA_ACTIVITY));
        // SINGLE_TOP delivers the tap to onNewIntent when the activity is already on top. NEW_TASK
        // is needed because the context may not be an activity.
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        clickIntent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        // Falls back to a system icon when the app has none, since a notification needs a small
        // icon.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(alarmIntent.getStringExtra(EXTRA_TITLE))
                .setContentText(alarmIntent.getStringExtra(EXTRA_CONTENT))
                .setContentIntent(PendingIntent.getActivity(context, notificationId, clickIntent, pendingIntentFlags()))
                .setAutoCancel(true);
        // Showing a second notification with the same id replaces the first one.
        NotificationManagerCompat.from(context).notify(notificationId, builder.build());
    }
}
