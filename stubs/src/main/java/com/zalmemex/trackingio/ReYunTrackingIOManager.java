// Stand-in for the ad-tracking wrapper com.zalmemex.trackingio.ReYunTrackingIOManager, which sits
// on the ReYun TrackingIO SDK; neither is available here. Only the members FennolorSDK calls.
// init makes the device id (kept in the SharedPreferences "ReYunTrackingIOStandIn", so it stays
// the same across starts) and records a startup event; each event is logged and recorded with its
// fields and extras until exitSdk; events while not initialised are dropped, as the SDK does.
// Nothing is sent anywhere. recorded() gives the events so far.
package com.zalmemex.trackingio;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ReYunTrackingIOManager {
    private static final String TAG = "ReYunStandIn";
    private static final String VERSION = "1.9.6";
    private static ReYunTrackingIOManager single = null;

    private final List<String> mEvents = new ArrayList<>();
    private boolean mInited = false;
    private String mDeviceId = "";

    public static String getVersion() {
        return VERSION;
    }

    public static synchronized ReYunTrackingIOManager getInstance() {
        if (single == null) {
            single = new ReYunTrackingIOManager();
        }
        return single;
    }

    public void init(Application application) {
        SharedPreferences preferences = application.getSharedPreferences("ReYunTrackingIOStandIn", Context.MODE_PRIVATE);
        mDeviceId = preferences.getString("deviceId", null);
        if (mDeviceId == null) {
            mDeviceId = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", mDeviceId).apply();
        }
        mInited = true;
        record("startup", null);
    }

    /** The events recorded so far, oldest first. */
    public synchronized List<String> recorded() {
        return new ArrayList<>(mEvents);
    }

    private synchronized void record(String event, Map<String, String> extras) {
        if (!mInited) {
            Log.w(TAG, "not initialised, dropped: " + event);
            return;
        }
        String line = event + (extras == null ? "" : " " + extras);
        Log.i(TAG, line);
        mEvents.add(line);
    }

    public void setRegisterWithAccountID(String accountId, Map<String, String> extras) {
        record("register accountId=" + accountId, extras);
    }

    public void setLoginSuccessBusiness(String accountId, Map<String, String> extras) {
        record("login accountId=" + accountId, extras);
    }

    public void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount,
                           Map<String, String> extras) {
        record("payment transactionId=" + transactionId + ",paymentType=" + paymentType + ",currencyType=" + currencyType
                + ",currencyAmount=" + currencyAmount, extras);
    }

    public void setEvent(String eventName, Map<String, String> extras) {
        record("event " + eventName, extras);
    }

    public void setOrder(String transactionId, String currencyType, float currencyAmount, Map<String, String> extras) {
        record("order transactionId=" + transactionId + ",currencyType=" + currencyType + ",currencyAmount=" + currencyAmount,
                extras);
    }

    public void setAdShow(String adPlatform, String adId, String fill, Map<String, String> extras) {
        record("adShow adPlatform=" + adPlatform + ",adId=" + adId + ",fill=" + fill, extras);
    }

    public void setAdClick(String adPlatform, String adId, Map<String, String> extras) {
        record("adClick adPlatform=" + adPlatform + ",adId=" + adId, extras);
    }

    public void setAppDuration(long duration, Map<String, String> extras) {
        record("appDuration duration=" + duration, extras);
    }

    public void setPageDuration(String activityName, long duration, Map<String, String> extras) {
        record("pageDuration activityName=" + activityName + ",duration=" + duration, extras);
    }

    /** "" until init. */
    public String getDeviceId() {
        return mDeviceId;
    }

    public void exitSdk() {
        record("exit", null);
        mInited = false;
    }
}
