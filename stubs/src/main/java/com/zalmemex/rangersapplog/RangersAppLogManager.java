// Stand-in for the analytics wrapper com.zalmemex.rangersapplog.RangersAppLogManager, which sits on
// the Volcengine RangersAppLog SDK; neither is available here. Only the members FennolorSDK calls.
// It takes its app id and channel from the string resources zl_rangers_app_log_app_id and
// zl_rangers_app_log_channel ("" when absent), keeps the user unique id, and logs and records each
// event (the params' eventName, the other params as its properties) with that id. An event without
// eventName is dropped, as the SDK does. Nothing is sent anywhere. recorded() gives the events.
package com.zalmemex.rangersapplog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RangersAppLogManager {
    private static final String TAG = "RangersAppLogStandIn";
    private static final String VERSION = "6.15.4";
    private static RangersAppLogManager single = null;

    private final String mAppId;
    private final String mChannel;
    private final List<String> mEvents = new ArrayList<>();
    private String mUserUniqueId = null;

    private RangersAppLogManager(Activity activity) {
        mAppId = getResString(activity, "zl_rangers_app_log_app_id");
        mChannel = getResString(activity, "zl_rangers_app_log_channel");
        Log.i(TAG, "started, appId=" + mAppId + ",channel=" + mChannel);
    }

    public static String getVersion() {
        return VERSION;
    }

    public static synchronized RangersAppLogManager getInstance(Activity activity) {
        if (single == null) {
            single = new RangersAppLogManager(activity);
        }
        return single;
    }

    /** The events recorded so far, oldest first. */
    public synchronized List<String> recorded() {
        return new ArrayList<>(mEvents);
    }

    public void setUserUniqueID(String userUniqueId) {
        mUserUniqueId = userUniqueId;
    }

    public synchronized void uploadEvent(HashMap<String, String> params) {
        HashMap<String, String> properties = new HashMap<>(params);
        String eventName = properties.remove("eventName");
        if (eventName == null || eventName.isEmpty()) {
            Log.w(TAG, "event without eventName dropped: " + params);
            return;
        }
        String line = eventName + " " + properties + " user=" + mUserUniqueId + " appId=" + mAppId + " channel=" + mChannel;
        Log.i(TAG, line);
        mEvents.add(line);
    }

    private static String getResString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
