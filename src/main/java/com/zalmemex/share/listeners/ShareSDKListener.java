/*
 * Callback through which a finished share reports its outcome as a string map keyed by these
 * constants.
 */
package com.zalmemex.share.listeners;

import java.util.Map;

public interface ShareSDKListener {
    String SHARE_PLATFORM_TAG = "sharePlatform";
    String SHARE_STATE_TAG = "shareState";
    String ERROR_CODE_TAG = "errorCode";
    /**
     * 返回结果
     * @param result 返回结果
     */
    void onListener(Map<String, String> result);
}
