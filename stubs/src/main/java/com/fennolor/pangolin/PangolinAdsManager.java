// Stand-in for the ad wrapper com.fennolor.pangolin.PangolinAdsManager, which sits on the Pangle
// (Pangolin) ad SDK; neither is available here. Only the members FennolorSDK calls. An ad of type
// "BUInterstitial" or "BURewardedVideo" is "shown" at once: the listener gets, on the main thread,
// adsState onAdShow, then (rewarded video) onRewardVerify, then onAdClose, each with adsId, under
// the ad type as backFunctionName. Before init with an app id, with an empty ad id or an unknown
// type it gets adsState onError with errorCode and errorMsg. recorded() gives the ads shown.
package com.fennolor.pangolin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fennolor.pangolin.listeners.ZLPangolinAdsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PangolinAdsManager {
    private static final String TAG = "PangolinStandIn";
    private static final String VERSION = "5.6.0.4";
    private static PangolinAdsManager single = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<String> mShownAds = new ArrayList<>();
    private String mAppId = "";

    public static String getVersion() {
        return VERSION;
    }

    /** null without an activity. */
    public static synchronized PangolinAdsManager getInstance(Activity activity) {
        if (single == null && activity != null) {
            single = new PangolinAdsManager();
        }
        return single;
    }

    public void init(String appId) {
        mAppId = appId == null ? "" : appId;
        Log.i(TAG, "init appId=" + mAppId);
    }

    /** The ads shown so far ("type adsId"), oldest first. */
    public synchronized List<String> recorded() {
        return new ArrayList<>(mShownAds);
    }

    public void showAds(String adsType, String adsId, ZLPangolinAdsListener listener) {
        if (mAppId.isEmpty()) {
            post(listener, adsType, adsId, "onError", "40001", "sdk not initialised with an app id");
        } else if (adsId == null || adsId.isEmpty()) {
            post(listener, adsType, adsId, "onError", "40002", "ad id is empty");
        } else if (!"BUInterstitial".equals(adsType) && !"BURewardedVideo".equals(adsType)) {
            post(listener, adsType, adsId, "onError", "40003", "unknown ad type " + adsType);
        } else {
            synchronized (this) {
                mShownAds.add(adsType + " " + adsId);
            }
            // Nothing is loaded or drawn here; with the Pangle SDK an ad is first fetched over the
            // network, and its close event comes only when the user closes it.
            post(listener, adsType, adsId, "onAdShow", null, null);
            if ("BURewardedVideo".equals(adsType)) {
                post(listener, adsType, adsId, "onRewardVerify", null, null);
            }
            post(listener, adsType, adsId, "onAdClose", null, null);
        }
    }

    private void post(final ZLPangolinAdsListener listener, final String adsType, String adsId, String adsState,
                      String errorCode, String errorMsg) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("adsState", adsState);
        params.put("adsId", adsId);
        if (errorCode != null) {
            params.put("errorCode", errorCode);
            params.put("errorMsg", errorMsg);
        }
        Log.i(TAG, adsType + " " + params);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdsListener(adsType, params);
            }
        });
    }
}
