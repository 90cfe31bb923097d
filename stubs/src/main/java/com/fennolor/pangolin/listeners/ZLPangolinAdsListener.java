// Stand-in for the ad wrapper's listener com.fennolor.pangolin.listeners.ZLPangolinAdsListener
// (the wrapper of the Pangle / Pangolin ad SDK, not available here); see PangolinAdsManager.
package com.fennolor.pangolin.listeners;

import java.util.Map;

public interface ZLPangolinAdsListener {
    /** backFunctionName is the ad type ("BUInterstitial", "BURewardedVideo"); params hold adsState etc. */
    void onAdsListener(String backFunctionName, Map<String, String> params);
}
