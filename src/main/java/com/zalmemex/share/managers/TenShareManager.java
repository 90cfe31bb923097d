/*
 * Wraps the Tencent SDK as a process-wide singleton that turns a string map of share parameters
 * into the Bundle the SDK expects and sends the content to QQ chats or to Qzone. Each public share
 * call fetches the global listener from ShareSDKManager and rejects the request early if QQ is not
 * installed or a required parameter is missing. Otherwise it fills the bundle and hands it to the
 * SDK with a callback that reports success, cancel, failure or warning as a String-to-String
 * result map. Each share call also writes two fields that onActivityResult reads later: a static
 * in-flight flag and the platform tag used in results. The host activity must therefore forward
 * its activity results here after a share. Early rejections report "android" as the platform with
 * an errorCode from ShareSDKConstant, while SDK callbacks report "qq" or "qz".
 */
package com.zalmemex.share.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zalmemex.share.ShareSDKManager;
import com.zalmemex.share.listeners.ShareSDKListener;
import com.zalmemex.share.utils.ShareLogStep;
import com.zalmemex.share.utils.ShareSDKConstant;
import com.fennolor.log.ZLLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ### 类功能描述
 * <p>
 * 分享QQ和QZ的SDK管理器
 *
 */

public class TenShareManager {

    /**
     * SDK handle built once in the constructor and shared by every share call. Because the manager
     * is a singleton, the appId given on the first getInstance call fixes it for the rest of the
     * process.
     */
    private final Tencent mTencent;

    /**
     * Must be volatile for the double-checked locking in getInstance. Without it, another thread
     * could see a non-null reference to an instance that is not yet fully constructed.
     */
    private static volatile TenShareManager single;
    /**
     * Platform tag copied into the result maps built by onActivityResult. shareToQQ sets it to
     * "qq" and shareToQZone sets it to "qz", both before their validation. A rejected call
     * therefore still changes it, but onActivityResult ignores it unless isTenShare was also set.
     */
    private String tenTempPlatform = "qq";
    /**
     * Set to true just before a request is handed to the SDK and cleared by onActivityResult.
     * Results only reach the SDK result parser while a share is in flight. It is static while
     * tenTempPlatform is per instance, which only lines up because a single instance exists.
     */
    private static boolean isTenShare;

    /**
     * Private so instances come only from getInstance.
     */
    private TenShareManager(Context context, String appId, String authorities) {
        ZLLog.getInstance().d("QQ TenShareManager ——> 构造函数被调用 appId: " + appId + " authorities: " + authorities);
        // Keeps the application context rather than the caller's Activity, so the long-lived
        // singleton does not hold on to an Activity.
        Context applicationContext = context.getApplicationContext();
        // Called before createInstance so the SDK is told permission was granted before the
        // instance exists.
        Tencent.setIsPermissionGranted(true);
        // A null authorities value selects the two-argument factory. Any non-null value, even an
        // empty string, goes to the overload that also takes a file-provider authority.
        if (authorities == null) {
            mTencent = Tencent.createInstance(appId, applicationContext);
        } else {
            mTencent = Tencent.createInstance(appId, applicationContext, authorities);
        }
    }

    /**
     * Lazily creates the single instance. Arguments passed after the first successful call are
     * ignored, so a later call with a different appId still returns the manager for the first
     * appId.
     */
    public static TenShareManager getInstance(Context context, String appId, String authorities) {
        ZLLog.getInstance().d("QQ TenShareManager ——> getInstance 接口被调用");
        // The first null check avoids locking once the instance exists. The second, inside the
        // lock, stops two threads that both saw null from each building an instance.
        if (single == null) {
            synchronized (TenShareManager.class) {
                if (single == null) {
                    single = new TenShareManager(context, appId, authorities);
                }
            }
        }
        return single;
    }

    /**
     * Sends an image or an image-and-text message to a QQ chat. params must be non-null, since it
     * is logged with toString before any check. Every outcome, including each early rejection, is
     * reported through the ShareSDKManager listener rather than a return value. Nothing is
     * reported when that listener is null.
     */
    public void shareToQQ( Activity activity , Map<String, String> params ) {
        ZLLog.getInstance().d("QQ TenShareManager ——> shareToQQ 接口被调用");
        ZLLog.getInstance().d("QQ TenShareManager ——> shareToQQ 分享参数 params: "+params.toString());
        Bundle bundle = new Bundle();
        // Required. A null or empty value, or any value other than the two cases handled in the
        // switch, ends the call with a failure result.
        String shareType = params.get("shareType");
        tenTempPlatform = "qq";

        //获取分享SDK的监听
        final ShareSDKListener shareSDKListener = ShareSDKManager.getShareSDKListener();

        // The installation check runs before parameter validation. With QQ missing, even malformed
        // params are reported as SHARE_SDK_NO_INSTALL_THE_APP.
        if(!mTencent.isQQInstalled(activity)){
            ZLLog.getInstance().d("QQ TenShareManager ——> shareToQQ 未安装 QQ 应用");
            if (shareSDKListener != null) {
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("sharePlatform" , "android");
                resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                resultMap.put("errorCode" , ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_NO_INSTALL_THE_APP.getValue());
                shareSDKListener.onListener(resultMap);
            }
            return;
        }

        if (shareType == null || shareType.equals("")) {
            ZLLog.getInstance().d("QQ TenShareManager ——> shareToQQ 分享消息到 QQ 的 shareType 参数为空或空字符串");
            if (shareSDKListener != null) {
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("sharePlatform" , "android");
                resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                resultMap.put("errorCode" , ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_TYPE_ERROR.getValue());
                shareSDKListener.onListener(resultMap);
            }
            return;
        }

        // Each case fills the bundle and breaks to the shared SDK call below. Each validation
        // failure returns instead, so isTenShare stays false and the SDK is never called.
        switch (shareType) {
            case "shareImage": {
                String shareImagePath = params.get("shareImagePath");
                String shareAppName = params.get("shareAppName");
                String shareExtInt = params.get("shareExtInt");
                //设置分享类型
                bundle.putInt("req_type" , 5);
                // The image path is the only required field for this type. shareAppName and
                // shareExtInt are optional and are added only when present.
                if (shareImagePath == null || shareImagePath.equals("")) {
                    ZLLog.getInstance().d("QQ TenShareManager ——> shareToQQ 分享图片消息到 QQ 的 shareImagePath 参数为空或空字符串");
                    if (shareSDKListener != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put("sharePlatform" , "android");
                        resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                        resultMap.put("errorCode" , ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_IMAGE_PATH_ERROR.getValue());
                        shareSDKListener.onListener(resultMap);
                    }
                    return;
                }
                //设置图片地址
                bundle.putString("imageLocalUrl" , shareImagePath);
                if(shareAppName != null && !shareAppName.equals("")) {
                    //设置分享的应用名称
                    bundle.putString("appName" , shareAppName);
                }
                // Only the exact strings "1" and "0" set cflag, to 1 or 2 respectively. Any other
                // value, for example "2" or null, leaves cflag out of the bundle entirely.
                if (shareExtInt != null && shareExtInt.equals("1")) {
                    //QZone分享时，被分享内容默认分享到自己的QQ空间
                    bundle.putInt("cflag", 1);
                } else if (shareExtInt != null && shareExtInt.equals("0")) {
                    //不能同时使用TO_QQ_FLAG_QZONE_ITEM_HIDE与TO_QQ_FLAG_QZONE_AUTO_OPEN flag，否则无法分享到QQ
                    bundle.putInt("cflag", 2);
                }
                break;
            }
            // Title and target URL are required and checked in that order. With both missing, only
            // the title error is reported. Summary, image path and app name are optional.
            case "shareImageText": {
                String shareTitle = params.get("shareTitle");
                String shareSummary = params.get("shareSummary");
                String shareTargetUrl = params.get("shareTargetUrl");
                String shareImagePath = params.get("shareImagePath");
                String shareAppName = params.get("shareAppName");
                String shareExtInt = params.get("shareExtInt");
                //设置分享类型
                bundle.putInt("req_type" , 1);
                // req_type has already been put in the bundle at this point, but the bundle is
                // discarded on this early return.
                if (shareTitle == null || shareTitle.equals("")) {
                    ZLLog.getInstance().d("QQ TenShareManager ——> shareToQQ 分享文本消息到 QQ 的 shareTitle 参数为空或空字符串");
                    if (shareSDKListener != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put("sharePlatform" , "android");
                        resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                        resultMap.put("errorCode" , ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_TITLE_ERROR.getValue());
                        shareSDKListener.onListener(resultMap);
                    }
                    return;
                }
                bundle.putString("title", shareTitle);
                if (shareTargetUrl == null || shareTargetUrl.equals("")) {
                    ZLLog.getInstance().d("QQ TenShareManager ——> shareToQQ 分享文本消息到 QQ 的 shareTargetUrl 参数为空或空字符串");
                    if (shareSDKListener != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put("sharePlatform" , "android");
                        resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                        resultMap.put("errorCode" , ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_TARGET_URL_ERROR.getValue());
                        shareSDKListener.onListener(resultMap);
                    }
                    return;
                }
                //targetUrl是对方点击分享条目后，跳转的链接
                bundle.putString("targetUrl", shareTargetUrl);
                // Empty strings are treated the same as absent values for the optional fields, so
                // no key is added for them.
                if (shareSummary != null && !shareSummary.equals("")) {
                    //summary是内容
                    bundle.putString("summary", shareSummary);
                }
                if (shareImagePath != null && !shareImagePath.equals("")) {
                    //图片地址
                    bundle.putString("imageUrl", shareImagePath);
                }
                if(shareAppName != null && !shareAppName.equals("")) {
                    //设置分享的应用名称
                    bundle.putString("appName" , shareAppName);
                }
                if (shareExtInt != null && shareExtInt.equals("1")) {
                    //QZone分享时，被分享内容默认分享到自己的QQ空间
                    bundle.putInt("cflag", 1);
                } else if (shareExtInt != null && shareExtInt.equals("0")) {
                    //不能同时使用TO_QQ_FLAG_QZONE_ITEM_HIDE与TO_QQ_FLAG_QZONE_AUTO_OPEN flag，否则无法分享到QQ
                    bundle.putInt("cflag", 2);
                }
                break;
            }
            default:
                ZLLog.getInstance().d("QQ TenShareManager ——> shareToQQ 分享消息到 QQ 的 shareType 的分享类型不支持");
                if (shareSDKListener != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("sharePlatform" , "android");
                    resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                    resultMap.put("errorCode" , ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_NOT_SUPPORT_THE_FUNCTION.getValue());
                    shareSDKListener.onListener(resultMap);
                }
                return;
        }

        // Set only after validation passes, immediately before the SDK call, so onActivityResult
        // handles results only for requests that actually reached the SDK.
        isTenShare = true;
        //收到qq或者qzone的回调，根据分享内容不同回调不同
        mTencent.shareToQQ(activity, bundle, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Marks success in the log with a step code and an empty message, then reports
                // "qq" with SHARE_SUCCESS and no errorCode key.
                ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_QQ_SUCCESS , "");
                if (shareSDKListener != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("sharePlatform" , "qq");
                    resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_SUCCESS.getValue());
                    shareSDKListener.onListener(resultMap);
                }
            }

            @Override
            public void onError(UiError uiError) {
                // Logs all three UiError fields, but only the numeric errorCode is passed on,
                // turned into a string so the map stays String-to-String.
                ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_QQ_FAIL , "{errorCode="+uiError.errorCode+",errorMessage="+uiError.errorMessage+",errorDetail="+uiError.errorDetail+"}");
                if (shareSDKListener != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("sharePlatform" , "qq");
                    resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                    resultMap.put("errorCode" , String.valueOf(uiError.errorCode));
                    shareSDKListener.onListener(resultMap);
                }
            }

            @Override
            public void onCancel() {
                // Cancellation gets its own state, SHARE_CANCEL, with no errorCode key.
                ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_QQ_CANCEL , "");
                if (shareSDKListener != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("sharePlatform" , "qq");
                    resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_CANCEL.getValue());
                    shareSDKListener.onListener(resultMap);
                }
            }

            @Override
            public void onWarning(int warnCode) {
                // A warning is reported to the listener as SHARE_FAILED, with the warning code in
                // the errorCode slot.
                ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_QQ_WARN , "{warnCode="+warnCode+"}");
                if (shareSDKListener != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("sharePlatform" , "qq");
                    resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                    resultMap.put("errorCode" , String.valueOf(warnCode));
                    shareSDKListener.onListener(resultMap);
                }
            }
        });
    }

    /**
     * Sends content to Qzone. The types sharePublishMood and shareVideo go through
     * publishMessageQZone, and shareImageText goes through shareToQzone. imageUrls may be null, in
     * which case no image list is put in the bundle. As in shareToQQ, params must be non-null
     * because it is logged first.
     */
    public void shareToQZone( Activity activity , Map<String, String> params , ArrayList<String> imageUrls) {
        ZLLog.getInstance().d("QZ TenShareManager ——> shareToQZone 接口被调用");
        ZLLog.getInstance().d("QZ TenShareManager ——> shareToQZone 分享参数 params: "+params.toString());
        //获取分享SDK的监听
        final ShareSDKListener shareSDKListener = ShareSDKManager.getShareSDKListener();
        // The callback is built up front because two SDK entry points below share it.
        tenTempPlatform = "qz";
        // Mirrors the shareToQQ callback but tags every result "qz".
        IUiListener iUiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_QZ_SUCCESS , "");
                if (shareSDKListener != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("sharePlatform" , "qz");
                    resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_SUCCESS.getValue());
                    shareSDKListener.onListener(resultMap);
                }
            }

            @Override
            public void onError(UiError uiError) {
                ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_QZ_FAIL , "{errorCode="+uiError.errorCode+",errorMessage="+uiError.errorMessage+",errorDetail="+uiError.errorDetail+"}");
                if (shareSDKListener != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("sharePlatform" , "qz");
                    resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                    resultMap.put("errorCode" , String.valueOf(uiError.errorCode));
                    shareSDKListener.onListener(resultMap);
                }
            }

            @Override
            public void onCancel() {
                ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_QZ_CANCEL , "");
                if (shareSDKListener != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("sharePlatform" , "qz");
                    resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_CANCEL.getValue());
                    shareSDKListener.onListener(resultMap);
                }
            }

            @Override
            public void onWarning(int warnCode) {
                ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_QZ_WARN , "{warnCode="+warnCode+"}");
                if (shareSDKListener != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("sharePlatform" , "qz");
                    resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                    resultMap.put("errorCode" , String.valueOf(warnCode));
                    shareSDKListener.onListener(resultMap);
                }
            }
        };
        // Only the shareImageText branch fills this bundle. The publish branch builds its own
        // bundle in publishMessageQZone.
        Bundle bundle = new Bundle();
        String shareType = params.get("shareType");

        // Same ordering as in shareToQQ: a missing QQ app is reported before shareType is
        // examined.
        if(!mTencent.isQQInstalled(activity)){
            ZLLog.getInstance().d("QZ TenShareManager ——> shareToQZone 未安装 QQ 应用");
            if (shareSDKListener != null) {
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("sharePlatform" , "android");
                resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                resultMap.put("errorCode" , ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_NO_INSTALL_THE_APP.getValue());
                shareSDKListener.onListener(resultMap);
            }
            return;
        }

        if (shareType == null || shareType.equals("")) {
            ZLLog.getInstance().d("QZ TenShareManager ——> shareToQZone 分享消息到 QQ 空间的 shareType 参数为空或空字符串");
            if (shareSDKListener != null) {
                Map<String, String> resultMap = new HashMap<>();
                resultMap.put("sharePlatform" , "android");
                resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                resultMap.put("errorCode" , ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_TYPE_ERROR.getValue());
                shareSDKListener.onListener(resultMap);
            }
            return;
        }

        // Unlike the QQ path, the SDK call is made inside each case, and the default case falls
        // out with break rather than return. Either way, nothing follows the switch.
        switch (shareType) {
            // Both types share one builder that performs no validation of its own. For example,
            // shareVideo with no shareVideoPath is still passed to the SDK.
            case "sharePublishMood":
            case "shareVideo":
                publishMessageQZone(activity , params , imageUrls , iUiListener);
                break;
            case "shareImageText": {
                String shareTitle = params.get("shareTitle");
                String shareSummary = params.get("shareSummary");
                String shareTargetUrl = params.get("shareTargetUrl");
                //设置分享类型
                bundle.putInt("req_type" , 1);
                // Validation interleaves with bundle filling here: the title is checked, then the
                // summary is added, then the target URL is checked.
                if(shareTitle == null || shareTitle.equals("")) {
                    ZLLog.getInstance().d("QZ TenShareManager ——> shareToQZone 分享图文消息到 QQ 空间的 shareTitle 参数为空或空字符串");
                    if (shareSDKListener != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put("sharePlatform" , "android");
                        resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                        resultMap.put("errorCode" , ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_TITLE_ERROR.getValue());
                        shareSDKListener.onListener(resultMap);
                    }
                    return;
                }
                bundle.putString("title", shareTitle);
                if(shareSummary != null && !shareSummary.equals("")) {
                    //摘要
                    bundle.putString("summary", shareSummary);
                }
                if(shareTargetUrl == null || shareTargetUrl.equals("")) {
                    ZLLog.getInstance().d("QZ TenShareManager ——> shareToQZone 分享图文消息到 QQ 空间的 shareTargetUrl 参数为空或空字符串");
                    if (shareSDKListener != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put("sharePlatform" , "android");
                        resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                        resultMap.put("errorCode" , ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_TARGET_URL_ERROR.getValue());
                        shareSDKListener.onListener(resultMap);
                    }
                    return;
                }
                bundle.putString("targetUrl", shareTargetUrl);
                // Only a null list is skipped. An empty list is still put under imageUrl.
                if(imageUrls != null) {
                    bundle.putStringArrayList("imageUrl", imageUrls);
                }
                // Set before the SDK call so the activity result can be routed back through
                // onActivityResult.
                isTenShare = true;
                //收到qq或者qzone的回调，根据分享内容不同回调不同
                mTencent.shareToQzone(activity, bundle, iUiListener);
                break;
            }
            // Unknown types are reported as SHARE_SDK_NOT_SUPPORT_THE_FUNCTION. isTenShare stays
            // unchanged on this path.
            default:
                ZLLog.getInstance().d("QZ TenShareManager ——> shareToQZone 分享消息到 QZ 的 shareType 的分享类型不支持");
                if (shareSDKListener != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("sharePlatform" , "android");
                    resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                    resultMap.put("errorCode" , ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_NOT_SUPPORT_THE_FUNCTION.getValue());
                    shareSDKListener.onListener(resultMap);
                }
                break;
        }
    }

    //发布说说、视频到QZone
    private void publishMessageQZone( Activity activity , Map<String, String> params , ArrayList<String> imageUrls , IUiListener iUiListener) {
        // Builds a fresh bundle and publishes it with the callback prepared by shareToQZone. The
        // only caller is shareToQZone, which has already checked that shareType is one of the two
        // publish types.
        Bundle bundle = new Bundle();
        String shareType = params.get("shareType");
        String shareSummary = params.get("shareSummary");
        String shareVideoPath = params.get("shareVideoPath");
        String shareExtraScene = params.get("shareExtraScene");
        String shareCallBack = params.get("shareCallBack");

        // For the two shareType values the caller routes here, exactly one of these branches sets
        // req_type. Any other value would leave req_type out of the bundle.
        if (shareType != null && shareType.equals("sharePublishMood")) {
            bundle.putInt("req_type", 3);
        } else if (shareType != null && shareType.equals("shareVideo")) {
            bundle.putInt("req_type" , 4);
        }
        // All content fields are optional here. Each one is added only when non-empty, and
        // imageUrls only when non-null.
        if(shareSummary != null && !shareSummary.equals("")) {
            bundle.putString("summary", shareSummary);
        }
        if(imageUrls != null) {
            bundle.putStringArrayList("imageUrl", imageUrls);
        }
        if (shareVideoPath != null && !shareVideoPath.equals("")) {
            bundle.putString("videoPath", shareVideoPath);
        }
        // Collects the two optional extra keys into a nested bundle.
        Bundle extMap = new Bundle();
        if(shareExtraScene != null && !shareExtraScene.equals("")) {
            extMap.putString("hulian_extra_scene", shareExtraScene);
        }
        if(shareCallBack != null && !shareCallBack.equals("")) {
            extMap.putString("hulian_call_back", shareCallBack);
        }
        // The nested bundle is attached only when at least one extra was given. For example, with
        // only shareCallBack set, extMap has size 1 and is attached under extMap; with neither
        // set, the key is omitted.
        if (extMap.size() > 0) {
            bundle.putBundle("extMap", extMap);
        }
        // Marks the request as in flight so that the following onActivityResult passes its result
        // to the SDK parser.
        isTenShare = true;
        //收到qq或者qzone的回调，根据分享内容不同回调不同
        mTencent.publishToQzone(activity, bundle, iUiListener);
    }

    /**
     * Must be called from the host activity's own onActivityResult so the SDK can parse what QQ
     * returned. Calls made while no share is in flight return at once. The listener is fetched
     * again here, so results go to whatever listener is registered when the result arrives.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isTenShare) {
            return;
        }
        // The flag is cleared before handing off to the SDK. A second activity result after one
        // share is therefore ignored rather than parsed again.
        isTenShare = false;
        //获取分享SDK的监听
        final ShareSDKListener shareSDKListener = ShareSDKManager.getShareSDKListener();
        // The static result parser gets its own callback. It reports results using tenTempPlatform
        // instead of a fixed tag, because either share method may have started the request.
        Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // Any value other than "qq" is logged with the Qzone step code. With only "qq" and
                // "qz" ever assigned, this picks the platform of the last share call.
                if (tenTempPlatform.equals("qq")) {
                    ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_QQ_SUCCESS , "");
                } else {
                    ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_QZ_SUCCESS , "");
                }
                if (shareSDKListener != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    // Reports the platform of the most recent share call. For example, after
                    // shareToQZone followed by a completed result, sharePlatform is "qz".
                    resultMap.put("sharePlatform" , tenTempPlatform);
                    resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_SUCCESS.getValue());
                    shareSDKListener.onListener(resultMap);
                }
            }

            @Override
            public void onError(UiError uiError) {
                if (tenTempPlatform.equals("qq")) {
                    ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_QQ_FAIL , "{errorCode="+uiError.errorCode+",errorMessage="+uiError.errorMessage+",errorDetail="+uiError.errorDetail+"}");
                } else {
                    ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_QZ_FAIL , "{errorCode="+uiError.errorCode+",errorMessage="+uiError.errorMessage+",errorDetail="+uiError.errorDetail+"}");
                }
                if (shareSDKListener != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("sharePlatform" , tenTempPlatform);
                    resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                    // As in the share callbacks, only the numeric error code is forwarded,
                    // converted to a string.
                    resultMap.put("errorCode" , String.valueOf(uiError.errorCode));
                    shareSDKListener.onListener(resultMap);
                }
            }

            @Override
            public void onCancel() {
                if (tenTempPlatform.equals("qq")) {
                    ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_QQ_CANCEL , "");
                } else {
                    ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_QZ_CANCEL , "");
                }
                if (shareSDKListener != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("sharePlatform" , tenTempPlatform);
                    // Cancel carries no errorCode, matching the cancel results of the share
                    // callbacks.
                    resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_CANCEL.getValue());
                    shareSDKListener.onListener(resultMap);
                }
            }

            @Override
            public void onWarning(int warnCode) {
                if (tenTempPlatform.equals("qq")) {
                    ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_QQ_WARN , "{warnCode="+warnCode+"}");
                } else {
                    ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_QZ_WARN , "{warnCode="+warnCode+"}");
                }
                if (shareSDKListener != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("sharePlatform" , tenTempPlatform);
                    // Warnings are again reported as failures, with the warning code as errorCode.
                    resultMap.put("shareState" , ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                    resultMap.put("errorCode" , String.valueOf(warnCode));
                    shareSDKListener.onListener(resultMap);
                }
            }
        });
    }

    /**
     * Returns a hard-coded string literal. Nothing is read from the SDK at run time, so the value
     * changes only if this literal is edited.
     */
    public static String getVersion() {
        return "3.5.13.lite";
    }
}
