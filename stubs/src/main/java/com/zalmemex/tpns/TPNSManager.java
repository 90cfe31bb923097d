// Stand-in for the push wrapper com.zalmemex.tpns.TPNSManager, which sits on the Tencent Push
// Notification Service (TPNS) SDK; neither is available here. Only the members FennolorSDK calls.
// It keeps the push state itself: getInstance registers and makes a token, unRegisterPush drops
// it; accounts (type -> name), local notifications and switches are kept in memory. Answers come
// on the main thread, as the service's callbacks do: registration to the init listener ("SUCCESS",
// {token}) and to the receiver listener ("onRegisterResult", {errorCode, token}); account
// operations to the init listener ("SUCCESS", {operate, ...}). Nothing leaves the device.
package com.zalmemex.tpns;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalmemex.tpns.listeners.TPNSCallbackListener;
import com.zalmemex.tpns.listeners.TPNSLogCallbackListener;
import com.zalmemex.tpns.listeners.TPNSReceiverCallbackListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TPNSManager {
    private static final String TAG = "TPNSStandIn";
    private static final String VERSION = "1.4.3.1";
    private static TPNSReceiverCallbackListener mReceiverListener = null;
    private static TPNSManager single = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TPNSCallbackListener mCallbackListener;
    private final HashMap<String, String> mParams;
    private final Map<Integer, String> mAccounts = new LinkedHashMap<>();
    private final List<HashMap<String, String>> mLocalNotifications = new ArrayList<>();
    private String mToken = null;
    private boolean mShowInMsg = true;
    private boolean mDebug;
    private boolean mPullUpOtherApp = false;
    private long mAccessId = 0L;
    private String mAccessKey = "";

    private TPNSManager(Activity activity, HashMap<String, String> params, TPNSCallbackListener listener) {
        mParams = params;
        mCallbackListener = listener;
        mDebug = Boolean.parseBoolean(params.get("DEBUG_MODE"));
        register();
    }

    public static String getVersion() {
        return VERSION;
    }

    public static void setTPNSReceiverCallbackListener(TPNSReceiverCallbackListener listener) {
        mReceiverListener = listener;
    }

    public static synchronized TPNSManager getInstance(Activity activity, HashMap<String, String> params,
                                                       TPNSCallbackListener listener) {
        if (single == null) {
            single = new TPNSManager(activity, params, listener);
        }
        return single;
    }

    private void register() {
        mToken = UUID.randomUUID().toString().replace("-", "");
        Log.i(TAG, "registered, token " + mToken + ", params " + mParams);
        HashMap<String, String> result = new HashMap<>();
        result.put("token", mToken);
        answer(result, "SUCCESS");
        HashMap<String, String> received = new HashMap<>(result);
        received.put("errorCode", "0");
        receive("onRegisterResult", received);
    }

    private void answer(final HashMap<String, String> result, final String state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallbackListener != null) {
                    mCallbackListener.onListener(state, result);
                }
            }
        });
    }

    private void receive(final String state, final HashMap<String, String> result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReceiverListener != null) {
                    mReceiverListener.onListener(state, result);
                }
            }
        });
    }

    private void answerAccounts(String operate) {
        Log.i(TAG, operate + ", accounts " + mAccounts);
        HashMap<String, String> result = new HashMap<>();
        result.put("operate", operate);
        result.put("accounts", mAccounts.toString());
        answer(result, "SUCCESS");
    }

    public void unRegisterPush(Context context) {
        mToken = null;
        HashMap<String, String> result = new HashMap<>();
        result.put("errorCode", "0");
        receive("onUnregisterResult", result);
    }

    public void cancelNotification(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    public void cancelAllNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public void createNotificationChannel(Context context, String channelId, String channelName, boolean enableVibration,
                                          boolean enableLights, boolean enableSound, Uri soundUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(enableVibration);
            channel.enableLights(enableLights);
            if (!enableSound) {
                channel.setSound(null, null);
            } else if (soundUri != null) {
                channel.setSound(soundUri, null);
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    public void addLocalNotification(Context context, HashMap<String, String> params) {
        mLocalNotifications.add(new HashMap<>(params));
        Log.i(TAG, "local notifications " + mLocalNotifications);
    }

    public void clearLocalNotifications(Context context) {
        mLocalNotifications.clear();
    }

    public void enableShowInMsg(Context context, boolean enableShow) {
        mShowInMsg = enableShow;
    }

    public void enableDebug(Context context, boolean debugMode) {
        mDebug = debugMode;
    }

    /** null while not registered. */
    public String getToken(Context context) {
        return mToken;
    }

    /** No vendor push channel on this device: always null. */
    public String getOtherPushToken(Context context) {
        return null;
    }

    public void enablePullUpOtherApp(Context context, boolean pullUp) {
        mPullUpOtherApp = pullUp;
    }

    public void setAccessId(Context context, long accessId) {
        mAccessId = accessId;
    }

    public void setAccessKey(Context context, String accessKey) {
        mAccessKey = accessKey;
    }

    /**
     * Writes the push state to tpns_log.txt in the cache directory and answers "SUCCESS" with its
     * path, or "FAILURE" with the error.
     */
    public void uploadLogFile(Context context, final TPNSLogCallbackListener listener) {
        final HashMap<String, String> result = new HashMap<>();
        String state = "SUCCESS";
        File file = new File(context.getCacheDir(), "tpns_log.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("token=" + mToken + "\naccessId=" + mAccessId + "\naccessKey=" + mAccessKey + "\ndebug=" + mDebug
                    + "\nshowInMsg=" + mShowInMsg + "\npullUpOtherApp=" + mPullUpOtherApp + "\naccounts=" + mAccounts
                    + "\nlocalNotifications=" + mLocalNotifications + "\n");
            result.put("filePath", file.getAbsolutePath());
        } catch (IOException e) {
            state = "FAILURE";
            result.put("message", String.valueOf(e));
        }
        final String finalState = state;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onListener(finalState, result);
            }
        });
    }

    public void upsertAccount(Context context, int accountType, String accountName) {
        mAccounts.put(accountType, accountName);
        answerAccounts("upsertAccount");
    }

    public void delAccount(Context context, String accountName) {
        mAccounts.values().removeIf(name -> java.util.Objects.equals(name, accountName));
        answerAccounts("delAccountName");
    }

    public void delAccount(Context context, int accountType) {
        mAccounts.remove(accountType);
        answerAccounts("delAccountType");
    }

    public void clearAccounts(Context context) {
        mAccounts.clear();
        answerAccounts("clearAccounts");
    }
}
