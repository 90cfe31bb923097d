/*
 * Shares notes to the XHS app through the xhssharesdk library and reports outcomes to the listener
 * held by ShareSDKManager. getInstance builds one process-wide instance, and its constructor
 * registers the app key with the SDK. shareToXHS then installs a share callback, checks that the
 * app is installed and that shareType is set, fills an XhsNote from string params and hands it to
 * XhsShareSdk.shareNote. Outcomes reach the listener as a string map with sharePlatform,
 * shareState and, on failure, errorCode. Checks made here use platform "android", while SDK
 * callbacks use "xhs".
 */
package com.zalmemex.share.managers;

import android.content.Context;

import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean;
import com.zalmemex.share.ShareSDKManager;
import com.zalmemex.share.listeners.ShareSDKListener;
import com.zalmemex.share.utils.ShareLogStep;
import com.zalmemex.share.utils.ShareSDKConstant;
import com.fennolor.log.ZLLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class XHSShareManager {
    /**
     * Lazily created single instance. It is volatile so that the unsynchronized first read in
     * getInstance sees a fully constructed object published by another thread.
     */
    private static volatile XHSShareManager single = null;

    /**
     * Context passed on the first getInstance call. shareToXHS uses it for the install check and
     * for shareNote, so it is kept for the life of the singleton.
     */
    private final Context mContext;

    /**
     * Registration runs once, inside the singleton's construction. Its result is only logged:
     * neither callback changes state here or tells the listener, so a failed registration still
     * yields an instance.
     */
    private XHSShareManager(Context context, String appKey, boolean enableLog, String fileProviderAuthority) {
        ZLLog.getInstance().d("XHS XHSShareManager ——> 构造函数被调用 appKey: " + appKey + " enableLog: " + enableLog + " authorities: " + fileProviderAuthority);
        mContext = context;
        // setClearCacheWhenShareComplete(true) asks the SDK to clear its cache after each share.
        // The log flag and FileProvider authority are passed through unchanged.
        XhsShareSdk.registerApp(context, appKey, new XhsShareGlobalConfig()
                .setEnableLog(enableLog)
                .setFileProviderAuthority(fileProviderAuthority)
                .setClearCacheWhenShareComplete(true), new XhsShareRegisterCallback() {
            @Override
            public void onSuccess() {
                ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_INIT_XHS_SUCCESS, "");
            }

            @Override
            public void onError(int errorCode, String errorMessage, Exception e) {
                String eStr = "";
                // The exception may be null; eStr then stays empty, so the log line ends with
                // exception= and nothing after it.
                if (e != null) {
                    eStr = e.getMessage();
                }
                ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_INIT_XHS_FAIL, "{sharePlatform=" + ShareSDKConstant.ShareSDKPlatform.XHS_SHARE_PLATFORM + ",errorCode=" + errorCode + ",errorMessage=" + errorMessage + ",exception=" + eStr + "}");
            }
        });
    }

    /**
     * Double-checked locking. The arguments take effect only on the call that constructs the
     * instance. Later calls return that same instance whatever appKey, enableLog or authority they
     * pass.
     */
    public static XHSShareManager getInstance(Context context, String appKey, boolean enableLog, String fileProviderAuthority) {
        ZLLog.getInstance().d("XHS XHSShareManager ——> getInstance 接口被调用");
        if (single == null) {
            synchronized (XHSShareManager.class) {
                // Re-checked under the lock so that two threads which both saw null cannot each
                // construct and register.
                if (single == null) {
                    single = new XHSShareManager(context, appKey, enableLog, fileProviderAuthority);
                }
            }
        }
        return single;
    }

    /**
     * Reads shareType, shareTitle, shareSummary, shareImagePaths, shareImagePath and
     * shareVideoPath from params. params itself must be non-null because it is logged with
     * toString. Nothing is returned; results arrive only through the listener, possibly later from
     * SDK callbacks.
     */
    public void shareToXHS(Map<String, String> params) {
        ZLLog.getInstance().d("XHS XHSShareManager ——> shareToXHS 接口被调用");
        ZLLog.getInstance().d("XHS XHSShareManager ——> shareToXHS 分享参数 params: " + params.toString());

        //获取分享类型
        String shareType = params.get("shareType");

        //获取ShareSDK的结果监听
        ShareSDKListener shareSDKListener = ShareSDKManager.getShareSDKListener();

        // 设置各种回调函数
        XhsShareSdk.setShareCallback(new XhsShareCallback() {
            // 分享成功回调
            @Override
            public void onSuccess(String sessionId) {
                // Success maps to shareState "0" under platform "xhs". The sessionId is not
                // forwarded.
                ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_XHS_SUCCESS, "");
                // shareSDKListener is the one read when shareToXHS ran, captured by this callback.
                // If it was null, the outcome is only logged.
                if (shareSDKListener != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("sharePlatform", ShareSDKConstant.ShareSDKPlatform.XHS_SHARE_PLATFORM);
                    map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_SUCCESS.getValue());
                    shareSDKListener.onListener(map);
                }
            }

            // 分享失败回调
            @Override
            public void onError(String sessionId, int errorCode, String msg, Throwable throwable) {
                String errorThrowable = "";
                if (throwable != null) {
                    errorThrowable = throwable.getMessage();
                }
                // onError never calls the listener. In this class, only onSuccess and onError2
                // build listener maps from SDK results.
                if (errorCode == -10000013) { // 用户取消不做回调
                    ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_XHS_CANCEL, "{errorCode=" + errorCode + "}");
                } else {
                    ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_XHS_FAIL, "{sessionId=" + sessionId + ",errorCode=" + errorCode + ",errorMessage=" + msg + ",throwable=" + errorThrowable + "}");
                }
            }

            // 分享失败回调（新旧错误码），结果通知监听
            @Override
            public void onError2(String sessionId, int newErrorCode, int oldErrorCode, String msg, Throwable throwable) {
                // Only newErrorCode is checked here. -20400003 becomes SHARE_CANCEL with no
                // errorCode. Every other value becomes SHARE_FAILED, and errorCode carries
                // newErrorCode, not oldErrorCode.
                XhsShareCallback.super.onError2(sessionId, newErrorCode, oldErrorCode, msg, throwable);
                // The throwable's message is used only in the failure log below, not in the
                // listener map.
                String errorThrowable = "";
                if (throwable != null) {
                    errorThrowable = throwable.getMessage();
                }
                if (shareSDKListener != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("sharePlatform", ShareSDKConstant.ShareSDKPlatform.XHS_SHARE_PLATFORM);
                    if (newErrorCode == -20400003) { // 用户取消
                        ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_XHS_CANCEL, "{newErrorCode=" + newErrorCode + "}");
                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_CANCEL.getValue());
                    } else {
                        ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_XHS_FAIL, "{sessionId=" + sessionId + ",newErrorCode=" + newErrorCode + ",oldErrorCode=" + oldErrorCode + ",errorMessage=" + msg + ",throwable=" + errorThrowable + "}");
                        // SHARE_FAILED.getValue() gives "1" and SHARE_CANCEL gives "2". A failure
                        // with newErrorCode 7 therefore arrives as {sharePlatform=xhs,
                        // shareState=1, errorCode=7}.
                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                        map.put("errorCode", String.valueOf(newErrorCode));
                    }

                    shareSDKListener.onListener(map);
                }
            }

        });

        //判断是否安装小红书应用
        boolean isInstalled = XhsShareSdkTools.isXhsInstalled(mContext);
        // The share callback was already replaced above, before this check, so each call installs
        // a fresh callback even when it stops here. A missing app reports platform "android",
        // shareState "1" and errorCode "16".
        if (!isInstalled) {
            ZLLog.getInstance().d("XHS XHSShareManager ——> shareToXHS 未安装小红书应用");
            if (shareSDKListener != null) {
                Map<String, String> map = new HashMap<>();
                map.put("sharePlatform", ShareSDKConstant.ShareSDKPlatform.ANDROID_SHARE_PLATFORM);
                map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_NO_INSTALL_THE_APP.getValue());
                shareSDKListener.onListener(map);
            }
            return;
        }

        // Only null and "" are caught here, and they report errorCode "2". A blank value such as "
        // " passes this check and later falls to the default case with errorCode "15".
        if (shareType == null || shareType.equals("")) {
            ZLLog.getInstance().d("XHS XHSShareManager ——> shareToXHS 分享消息到小红书的 shareType 参数为空或空字符串");
            if (shareSDKListener != null) {
                Map<String, String> map = new HashMap<>();
                map.put("sharePlatform", ShareSDKConstant.ShareSDKPlatform.ANDROID_SHARE_PLATFORM);
                map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_TYPE_ERROR.getValue());
                shareSDKListener.onListener(map);
            }
            return;
        }

        // Fields are set only for params that are present, so a missing title or summary leaves
        // that note field unset.
        XhsNote note = new XhsNote();

        // A non-empty shareType that matches neither case is reported as not supported.
        switch (shareType) {
            // Case labels are compared with String.equals, so "ShareImageText" or "shareimagetext"
            // does not match.
            case ShareSDKConstant.ShareSDKXHSShareType.SHARE_IMAGE_TEXT: { //图文分享
                String title = params.get("shareTitle");
                String summary = params.get("shareSummary");
                String imagePaths = params.get("shareImagePaths");

                // 设置笔记标题
                if (title != null) {
                    note.setTitle(title);
                }

                // 设置笔记描述
                if (summary != null) {
                    note.setContent(summary);
                }

                // 设置笔记图片
                if (imagePaths != null) {
                    try {
                        // shareImagePaths must be JSON array text. For example,
                        // ["/a.jpg","/b.jpg"] yields two image beans in that order, and "[]"
                        // yields an image info with an empty list.
                        JSONArray jsonArray = new JSONArray(imagePaths);
                        List<XhsImageResourceBean> xhsImageResourceBeanList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            xhsImageResourceBeanList.add(XhsImageResourceBean.fromUrl(jsonArray.getString(i)));
                        }
                        note.setImageInfo(new XhsImageInfo(xhsImageResourceBeanList));
                    } catch (JSONException e) {
                        ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_XHS_FAIL, "XHS XHSShareManager ——> shareToXHS 图文类型分享消息到小红书的 shareImagePaths 不为 JSON 数据");
                        if (shareSDKListener != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("sharePlatform", ShareSDKConstant.ShareSDKPlatform.ANDROID_SHARE_PLATFORM);
                            map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                            map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_IMAGE_PATHS_ERROR.getValue());
                            shareSDKListener.onListener(map);
                        }
                        return;
                    }
                }
                break;
            }
            // The video case reads shareImagePath (singular), not the shareImagePaths list used
            // above.
            case ShareSDKConstant.ShareSDKXHSShareType.SHARE_VIDEO: { //单视频分享
                String title = params.get("shareTitle");
                String summary = params.get("shareSummary");
                String imagePath = params.get("shareImagePath");
                String videoPath = params.get("shareVideoPath");

                // 设置分享标题
                if (title != null) {
                    note.setTitle(title);
                }

                // 设置分享描述
                if (summary != null) {
                    note.setContent(summary);
                }

                // 设置笔记视频
                if (videoPath != null) {
                    // A cover image is attached only when both paths are present. An image path
                    // without a video path is ignored, and the note gets no video info.
                    if (imagePath != null) {
                        note.setVideoInfo(new XhsVideoInfo(XhsVideoResourceBean.fromUrl(videoPath), XhsImageResourceBean.fromUrl(imagePath)));
                    } else {
                        note.setVideoInfo(new XhsVideoInfo(XhsVideoResourceBean.fromUrl(videoPath)));
                    }
                }

                break;

            }
            // Reports errorCode "15" and returns, so shareNote is not called.
            default:
                ZLLog.getInstance().d("XHS XHSShareManager ——> shareToXHS 分享消息到小红书的 shareType 的分享类型不支持");
                if (shareSDKListener != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("sharePlatform", ShareSDKConstant.ShareSDKPlatform.ANDROID_SHARE_PLATFORM);
                    map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                    map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_NOT_SUPPORT_THE_FUNCTION.getValue());
                    shareSDKListener.onListener(map);
                }
                return;
        }
        // Reached for both share types; nothing checks that the note has content.
        XhsShareSdk.shareNote(mContext, note);
    }
}
