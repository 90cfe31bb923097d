/*
 * Wraps the Weibo SDK's IWBAPI in a process-wide singleton that builds a WeiboMultiMessage from a
 * map of string parameters and reports outcomes as string maps to the listener held by
 * ShareSDKManager. getInstance must run first: it creates the API from the application context and
 * registers the app with the given key, redirect URL and scope, and later calls return that same
 * instance whatever arguments they pass. shareToWB checks that the app is installed, reads
 * shareType, attaches an optional super-group object, then fills the one message part for that
 * type, stopping with a failure report at the first missing or unconvertible input. A built
 * message goes to shareMessage with the caller's Activity, and the host must pass that Activity's
 * result to onActivityResult so the SDK's success, error or cancel can be reported. Failures found
 * locally are tagged sharePlatform "android", while outcomes returned by the SDK are tagged "wb".
 */
package com.zalmemex.share.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.SuperGroupObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.zalmemex.share.ShareSDKManager;
import com.zalmemex.share.listeners.ShareSDKListener;
import com.zalmemex.share.utils.ShareLogStep;
import com.zalmemex.share.utils.ShareSDKConstant;
import com.zalmemex.share.utils.Util;
import com.fennolor.log.ZLLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @className: WBShareManager
 * 微博分享管理类
 * @packageName: com.zalmemex.share.managers
 */
public class WBShareManager {
    /**
     * Holds the single instance; volatile so that a thread reading it outside the lock in
     * getInstance sees a fully constructed object.
     */
    private static volatile WBShareManager single = null;

    /**
     * IWBAPI 是第三方应用和微博通信的 OpenApi 接口
     */
    private final IWBAPI mIWBAPI;

    /**
     * 上下文
     */
    private final Context mContext;

    /**
     * 返回当前微博分享的版本信息
     *
     * @return 当前版本信息
     */
    public static String getVersion() {
        return "12.5.0";
    }

    /**
     * 单例模式
     *
     * @return com.zalmemex.share.managers.WBShareManager 微博分享管理类实例对象
     */
    public static WBShareManager getInstance(Context context, String appKey, String redirectURL, String scope) {
        // Double-checked locking: the unlocked check keeps later calls cheap, and the second check
        // inside the lock stops two threads that both saw null from each building an instance and
        // registering the app twice.
        ZLLog.getInstance().d("WB WBShareManager ——> getInstance 接口被调用");
        if (single == null) {
            synchronized (WBShareManager.class) {
                if (single == null) {
                    // Only the first call's context, appKey, redirectURL and scope are used; a
                    // later call with other values still gets this instance, registered with the
                    // first set.
                    single = new WBShareManager(context, appKey, redirectURL, scope);
                }
            }
        }
        // Never null on return, because the constructor either completes or throws.
        return single;
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    private WBShareManager(Context context, String appKey, String redirectURL, String scope) {
        // Runs once per process, guarded by getInstance.
        ZLLog.getInstance().d("WB WBShareManager ——> 构造函数被调用 appKey: " + appKey + " redirectUrl: " + redirectURL + " scope: " + scope);
        // The singleton keeps the application context, so it holds on to no Activity; each share
        // starts from the Activity given to shareToWB.
        context = context.getApplicationContext();
        // Every later resource lookup, content-resolver read and FileProvider call in shareToWB
        // goes through this application context, so they do not depend on the Activity passed to a
        // share.
        this.mContext = context;
        //创建认证信息类
        /*
         * 参数 context：上下文信息
         * 参数 appKey：在微博开放平台创建的应用的 AppKey
         * 参数 redirectURL：微博授权登录后的回调地址
         * 参数 scope：应用申请的高级权限
         */
        AuthInfo authInfo = new AuthInfo(mContext, appKey, redirectURL, scope);
        // The API object is created and registered before any share is attempted; shareToWB relies
        // on registration having happened because it calls mIWBAPI with no further setup.
        mIWBAPI = WBAPIFactory.createWBAPI(mContext);
        // Registration binds the app key, redirect URL and scope to this API object for the rest
        // of the process.
        mIWBAPI.registerApp(mContext, authInfo);
    }

    /**
     * 微博分享 onActivityResult
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        请求返回的数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the onActivityResult of the Activity that was given to shareToWB;
        // otherwise the SDK never delivers its result and the listener hears nothing after a share
        // starts.
        ZLLog.getInstance().d("WB WBShareManager ——> onActivityResult 的数据 requestCode: " + requestCode + " resultCode: " + resultCode);
        //将微博的 onActivityResult 返回结果回传 mIWBAPI
        if (mIWBAPI != null) {
            // The listener is read once, when the result arrives, not when the share began, so a
            // listener replaced in between receives the outcome.
            ShareSDKListener shareSDKListener = ShareSDKManager.getShareSDKListener();
            // doResultIntent reads the returned Intent and calls exactly one of the three
            // callbacks below; each builds a fresh map whose sharePlatform is "wb", which marks
            // the outcome as coming from the SDK rather than from local checks.
            mIWBAPI.doResultIntent(data, new WbShareCallback() {
                @Override
                public void onComplete() {
                    // Success carries only platform and state, with no error code.
                    ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_WB_SUCCESS, "");
                    if (shareSDKListener != null) {
                        Map<String, String> map = new HashMap<>();
                        //分享平台
                        map.put("sharePlatform", "wb");
                        //分享状态
                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_SUCCESS.getValue());
                        shareSDKListener.onListener(map);
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    // The SDK's error code is also passed to the listener, turned into a string,
                    // while the message and detail go only to the log.
                    ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_WB_FAIL, "{errorCode=" + uiError.errorCode + ",errorMsg=" + uiError.errorMessage + ",errorDetail=" + uiError.errorDetail + "}");
                    if (shareSDKListener != null) {
                        Map<String, String> map = new HashMap<>();
                        //分享平台
                        map.put("sharePlatform", "wb");
                        //分享状态
                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                        //微博平台错误码
                        map.put("errorCode", String.valueOf(uiError.errorCode));
                        // With a null listener the failure is only logged; nothing else is
                        // notified.
                        shareSDKListener.onListener(map);
                    }
                }

                @Override
                public void onCancel() {
                    // Cancel is reported with its own state and no error code, so a listener can
                    // tell cancellation apart from a failure.
                    ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_WB_CANCEL, "");
                    if (shareSDKListener != null) {
                        Map<String, String> map = new HashMap<>();
                        //分享平台
                        map.put("sharePlatform", "wb");
                        //分享状态
                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_CANCEL.getValue());
                        shareSDKListener.onListener(map);
                    }
                }
            });
        }
    }

    /**
     * 微博分享
     *
     * @param activity: the Activity the share starts from; its results must reach onActivityResult
     * @param params: shareType: 分享类型(必须)
     *                shareText: 文本分享
     *                shareImage: 图片分享
     *                shareMultipleImage: 多图分享
     *                shareWeb: 网页分享
     *                shareVideo: 视频分享
     *                shareImageText: 图文分享
     *                shareTitle: 微博分享标题(必须)
     *                shareDesc: 微博分享描述(必传)
     *                shareThumbDataResName: 微博分享缩略图数据(必传)
     *                shareWebPageUrl: 微博分享网页地址链接(必传)
     *                shareSummary: 微博消息的分享摘要(必传)
     *                shareSgName: 超级粉丝团 pageid
     *                shareSgExtParam: 超级粉丝扩展参数
     *                shareSgPlatName: 超级粉丝名称和描述拼接后前4个字
     *                shareImagePath: 微博图片分享地址
     *                shareVideoPath: 视频分享地址
     *                shareImagePaths: 该字段数据为 JSON 字符串，解析后为 String 数组，保存要分享图片的地址链接(必传)
     */
    public void shareToWB(Activity activity, Map<String, String> params) {
        // Each early exit below sends one failure map to the listener (when one is set) and
        // returns before shareMessage; only a fully built message reaches the SDK.
        ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 接口被调用");
        // params must not be null: it is read here before any check.
        ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享参数 params: " + params.toString());
        // Fetched once and reused by every failure branch in this call.
        ShareSDKListener shareSDKListener = ShareSDKManager.getShareSDKListener();
        // The install check comes before shareType is read, so with the app missing even a
        // malformed request reports SHARE_SDK_NO_INSTALL_THE_APP.
        if (!mIWBAPI.isWBAppInstalled()) {
            ZLLog.getInstance().d("WB WBShareManager ——> 分享消息到微博时检测发现未安装微博 App");
            if (shareSDKListener != null) {
                // Local failures use sharePlatform "android", unlike the "wb" used by the SDK
                // callbacks in onActivityResult.
                Map<String, String> map = new HashMap<>();
                //分享平台
                map.put("sharePlatform", "android");
                //分享状态
                map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                //微博错误码
                map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_NO_INSTALL_THE_APP.getValue());
                shareSDKListener.onListener(map);
            }
            return;
        }
        //分享类型
        String shareType = params.get("shareType");
        //查询是否支持分享多图
        mIWBAPI.isWBAppSupportMultipleImage();
        // Null and empty shareType are treated the same and end in the
        // SHARE_SDK_PARAMS_SHARE_TYPE_ERROR branch at the bottom.
        if (shareType != null && !shareType.equals("")) {
            //ShareSDK 分享数据对象
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            //超级粉丝团 pageid
            String shareSgName = params.get("shareSgName");
            //超级粉丝名称和描述拼接后前4个字
            String shareSgPlatName = params.get("shareSgPlatName");
            //超级粉丝扩展参数
            String shareSgExtParam = params.get("shareSgExtParam");
            // The super-group object is attached before the type is checked, so it goes with any
            // share type; if the switch then rejects the request, the object is simply discarded.
            if (shareSgName != null && !shareSgName.equals("")) {
                //关联超级粉丝对象
                SuperGroupObject superGroupObject = new SuperGroupObject();
                //设置超级粉丝团 pageid
                superGroupObject.sgName = shareSgName;
                //设置超级粉丝名称和描述拼接后前4个字
                if (shareSgPlatName != null && !shareSgPlatName.equals("")) {
                    // secName and sgExtParam are set only when non-empty, and are ignored entirely
                    // unless shareSgName is present.
                    superGroupObject.secName = shareSgPlatName;
                }
                //设置超级粉丝扩展参数
                if (shareSgExtParam != null && !shareSgExtParam.equals("")) {
                    superGroupObject.sgExtParam = shareSgExtParam;
                }
                // Attached in addition to whatever part the switch below sets.
                weiboMessage.superGroupObject = superGroupObject;
            }
            // Each case fills one field of weiboMessage and breaks; any failure returns from the
            // method, so the code after the switch runs only for a valid, complete message.
            switch (shareType) {
                // Text only: shareSummary is the sole required key.
                case "shareText":
                    //分享摘要
                    String SHARE_TEXT_str = params.get("shareSummary");
                    //文本数据对象
                    TextObject SHARE_TEXT_textObject = new TextObject();
                    // A null or empty summary leaves textObject unset and reports
                    // SHARE_SDK_PARAMS_SHARE_SUMMARY_ERROR.
                    if (SHARE_TEXT_str != null && !SHARE_TEXT_str.equals("")) {
                        SHARE_TEXT_textObject.text = SHARE_TEXT_str;
                        weiboMessage.textObject = SHARE_TEXT_textObject;
                    } else {
                        ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享文本类型消息到微博的 shareSummary 参数为空或空字符串");
                        if (shareSDKListener != null) {
                            Map<String, String> map = new HashMap<>();
                            //分享平台
                            map.put("sharePlatform", "android");
                            //分享状态
                            map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                            //微博错误码
                            map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_SUMMARY_ERROR.getValue());
                            shareSDKListener.onListener(map);
                        }
                        return;
                    }
                    break;
                // Single image: the path goes to a content Uri, then to a Bitmap that is copied
                // into the ImageObject, and each step has its own error code (empty path, Uri
                // failure, Bitmap failure).
                case "shareImage":
                    //图片路径
                    String SHARE_IMAGE_path = params.get("shareImagePath");
                    //图片数据对象
                    ImageObject SHARE_IMAGE_imageObject = new ImageObject();
                    if (SHARE_IMAGE_path != null && !SHARE_IMAGE_path.equals("")) {
                        //获取当前分享文件 Uri
                        Uri uri = Util.getShareFileUri("WB", SHARE_IMAGE_path, mContext);
                        // A null Uri stops the share before any decoding is tried.
                        if (uri == null) {
                            ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享单图类型消息到微博的 shareImagePath 转 Uri 出现错误");
                            if (shareSDKListener != null) {
                                Map<String, String> map = new HashMap<>();
                                //分享平台
                                map.put("sharePlatform", "android");
                                //分享状态
                                map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                                //微博错误码
                                map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_IMAGE_PATH_TO_URI_ERROR.getValue());
                                shareSDKListener.onListener(map);
                            }
                            return;
                        }
                        Bitmap bitmap = null;
                        try {
                            // An IOException here is only printed; the bitmap stays null and the
                            // check below turns it into
                            // SHARE_SDK_PARAMS_IMAGE_PATH_TO_BITMAP_ERROR.
                            bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Only a decoded bitmap is attached, so imageObject is never set without
                        // image data.
                        if (bitmap != null) {
                            SHARE_IMAGE_imageObject.setImageData(bitmap);
                            weiboMessage.imageObject = SHARE_IMAGE_imageObject;
                        } else {
                            ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享单图类型消息到微博的 shareImagePath 转 bitmap 出现错误");
                            if (shareSDKListener != null) {
                                Map<String, String> map = new HashMap<>();
                                //分享平台
                                map.put("sharePlatform", "android");
                                //分享状态
                                map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                                //微博错误码
                                map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_IMAGE_PATH_TO_BITMAP_ERROR.getValue());
                                shareSDKListener.onListener(map);
                            }
                            return;
                        }
                    } else {
                        ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享单图类型消息到微博的 shareImagePath 参数为空或空字符串");
                        if (shareSDKListener != null) {
                            Map<String, String> map = new HashMap<>();
                            //分享平台
                            map.put("sharePlatform", "android");
                            //分享状态
                            map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                            //微博错误码
                            map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_IMAGE_PATH_ERROR.getValue());
                            shareSDKListener.onListener(map);
                        }
                        return;
                    }
                    break;
                // Web page: all five keys are required and are checked in the order title,
                // description, thumbnail resource name, page URL, summary, and only the first
                // missing one is reported. For example, with title and description set but
                // shareThumbDataResName empty, the thumbnail error is sent even if the URL and
                // summary are also missing.
                case "shareWeb":
                    //分享标题
                    String SHARE_WEB_title = params.get("shareTitle");
                    //分享描述
                    String SHARE_WEB_description = params.get("shareDesc");
                    //分享缩略图数据资源名称
                    String SHARE_WEB_thumbData = params.get("shareThumbDataResName");
                    //微博网页分享网页 Url
                    String SHARE_WEB_webPageUrl = params.get("shareWebPageUrl");
                    //微博网页补充文字
                    String SHARE_WEB_summary = params.get("shareSummary");
                    // Success is the innermost branch of five nested checks; each else branch
                    // below pairs with one of these if statements in reverse order.
                    if (SHARE_WEB_title != null && !SHARE_WEB_title.equals("")) {
                        if (SHARE_WEB_description != null && !SHARE_WEB_description.equals("")) {
                            if (SHARE_WEB_thumbData != null && !SHARE_WEB_thumbData.equals("")) {
                                if (SHARE_WEB_webPageUrl != null && !SHARE_WEB_webPageUrl.equals("")) {
                                    if (SHARE_WEB_summary != null && !SHARE_WEB_summary.equals("")) {
                                        // A fresh random UUID is used as identify on every share,
                                        // so two shares of the same page never share an
                                        // identifier.
                                        WebpageObject mediaObject = new WebpageObject();
                                        //用于唯一标识一个多媒体内容。
                                        mediaObject.identify = UUID.randomUUID().toString();
                                        //微博网页分享标题
                                        mediaObject.title = SHARE_WEB_title;
                                        //微博网页分享描述
                                        mediaObject.description = SHARE_WEB_description;
                                        //设置缩略图
                                        Resources resources = mContext.getResources();
                                        //根据资源名称获取资源 id
                                        int resourceId = resources.getIdentifier(SHARE_WEB_thumbData, "drawable", mContext.getPackageName());
                                        // The thumbnail is looked up by name among the app's
                                        // drawables. If the name matches none, getIdentifier
                                        // returns 0, decodeResource returns null, and the compress
                                        // call below throws a NullPointerException that the catch
                                        // swallows, leaving thumbData unset while the share still
                                        // goes ahead.
                                        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
                                        ByteArrayOutputStream baos = null;
                                        try {
                                            baos = new ByteArrayOutputStream();
                                            // The bitmap is written as JPEG at quality 85 and the
                                            // resulting bytes become thumbData.
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                                            mediaObject.thumbData = baos.toByteArray();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // Closing a ByteArrayOutputStream releases nothing;
                                            // the close happens inside finally, and its
                                            // IOException is only printed.
                                            if (baos != null) {
                                                try {
                                                    baos.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        //设置网页的地址
                                        mediaObject.actionUrl = SHARE_WEB_webPageUrl;
                                        //设置分享内容
                                        mediaObject.defaultText = SHARE_WEB_summary;
                                        //将网页对象添加到分享对象中
                                        weiboMessage.mediaObject = mediaObject;
                                    } else {
                                        ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享网页类型消息到微博的 shareSummary 参数为空或空字符串");
                                        if (shareSDKListener != null) {
                                            Map<String, String> map = new HashMap<>();
                                            //分享平台
                                            map.put("sharePlatform", "android");
                                            //分享状态
                                            map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                                            //微博错误码
                                            map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_SUMMARY_ERROR.getValue());
                                            shareSDKListener.onListener(map);
                                        }
                                        return;
                                    }
                                } else {
                                    ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享网页类型消息到微博的 shareWebPageUrl 参数为空或空字符串");
                                    if (shareSDKListener != null) {
                                        Map<String, String> map = new HashMap<>();
                                        //分享平台
                                        map.put("sharePlatform", "android");
                                        //分享状态
                                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                                        //微博错误码
                                        map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_WEB_PAGE_URL_ERROR.getValue());
                                        shareSDKListener.onListener(map);
                                    }
                                    return;
                                }
                            } else {
                                ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享网页类型消息到微博的 shareThumbDataResName 参数为空或空字符串");
                                if (shareSDKListener != null) {
                                    Map<String, String> map = new HashMap<>();
                                    //分享平台
                                    map.put("sharePlatform", "android");
                                    //分享状态
                                    map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                                    //微博错误码
                                    map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_THUMB_DATA_RES_NAME_ERROR.getValue());
                                    shareSDKListener.onListener(map);
                                }
                                return;
                            }
                        } else {
                            ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享网页类型消息到微博的 shareDesc 参数为空或空字符串");
                            if (shareSDKListener != null) {
                                Map<String, String> map = new HashMap<>();
                                //分享平台
                                map.put("sharePlatform", "android");
                                //分享状态
                                map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                                //微博错误码
                                map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_DESC_ERROR.getValue());
                                shareSDKListener.onListener(map);
                            }
                            return;
                        }
                    } else {
                        ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享网页类型消息到微博的 shareTitle 参数为空或空字符串");
                        if (shareSDKListener != null) {
                            Map<String, String> map = new HashMap<>();
                            //分享平台
                            map.put("sharePlatform", "android");
                            //分享状态
                            map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                            //微博错误码
                            map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_TITLE_ERROR.getValue());
                            shareSDKListener.onListener(map);
                        }
                        return;
                    }
                    break;
                // Video: only shareVideoPath is read, and no other message part is set for this
                // type.
                case "shareVideo":
                    //视频路径
                    String SHARE_VIDEO_path = params.get("shareVideoPath");
                    // A null or empty path reports SHARE_SDK_PARAMS_SHARE_VIDEO_PATH_ERROR before
                    // any file access.
                    if (SHARE_VIDEO_path != null && !SHARE_VIDEO_path.equals("")) {
                        //关联视频文件
                        VideoSourceObject videoSourceObject = new VideoSourceObject();
                        //设置分享的内容为视频对象
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //获取文件
                            File file = new File(SHARE_VIDEO_path);
                            // A parent folder that does not exist and cannot be created is only
                            // logged; execution goes on to the FileProvider call, which decides
                            // success.
                            if (!file.getParentFile().exists() && !file.getParentFile().mkdir()) {
                                ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 微博父级文件夹创建失败");
                            }
                            try {
                                // From Android N on, the file is exposed through a FileProvider
                                // with the authority package name + ".zlShareFileProvider".
                                // getUriForFile throws IllegalArgumentException when the file lies
                                // outside the provider's configured paths, which is reported as
                                // SHARE_SDK_PARAMS_VIDEO_PATH_TO_URI_ERROR.
                                videoSourceObject.videoPath = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".zlShareFileProvider", file);
                            } catch (IllegalArgumentException e) {
                                ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 视频类型消息分享消息到微博的 shareVideoPath 转 Uri 出现错误");
                                if (shareSDKListener != null) {
                                    Map<String, String> map = new HashMap<>();
                                    //分享平台
                                    map.put("sharePlatform", "android");
                                    //分享状态
                                    map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                                    //微博错误码
                                    map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_VIDEO_PATH_TO_URI_ERROR.getValue());
                                    shareSDKListener.onListener(map);
                                }
                                return;
                            }
                        } else {
                            videoSourceObject.videoPath = Uri.fromFile(new File(SHARE_VIDEO_path));
                        }
                        // Set only after a Uri was produced on either branch.
                        weiboMessage.videoSourceObject = videoSourceObject;
                    } else {
                        ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 视频类型消息分享消息到微博的 shareVideoPath 参数为空或空字符串");
                        if (shareSDKListener != null) {
                            Map<String, String> map = new HashMap<>();
                            //分享平台
                            map.put("sharePlatform", "android");
                            //分享状态
                            map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                            //微博错误码
                            map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_VIDEO_PATH_ERROR.getValue());
                            shareSDKListener.onListener(map);
                        }
                        return;
                    }
                    break;
                // Image with text: the summary is checked first, so a missing summary is reported
                // even when the image path is also bad; after that the image steps repeat the
                // shareImage case with the same error codes.
                case "shareImageText":
                    //分享摘要
                    String SHARE_IMAGE_TEXT_str = params.get("shareSummary");
                    // Both parts are required: textObject is set here, but the method still
                    // returns without sharing if the image part fails below.
                    if (SHARE_IMAGE_TEXT_str != null && !SHARE_IMAGE_TEXT_str.equals("")) {
                        //文本数据对象
                        TextObject textObject = new TextObject();
                        textObject.text = SHARE_IMAGE_TEXT_str;
                        weiboMessage.textObject = textObject;
                    } else {
                        ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享图文类型消息到微博的 shareSummary 参数为空或空字符串");
                        if (shareSDKListener != null) {
                            Map<String, String> map = new HashMap<>();
                            //分享平台
                            map.put("sharePlatform", "android");
                            //分享状态
                            map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                            //微博错误码
                            map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_SUMMARY_ERROR.getValue());
                            shareSDKListener.onListener(map);
                        }
                        return;
                    }
                    //图片路径
                    String SHARE_IMAGE_TEXT_path = params.get("shareImagePath");
                    //图片数据对象
                    ImageObject imageObject = new ImageObject();
                    // Same path, Uri and Bitmap sequence as in shareImage; on success both
                    // textObject and imageObject are filled on the one message.
                    if (SHARE_IMAGE_TEXT_path != null && !SHARE_IMAGE_TEXT_path.equals("")) {
                        //获取当前分享文件 Uri
                        Uri uri = Util.getShareFileUri("WB", SHARE_IMAGE_TEXT_path, mContext);
                        if (uri == null) {
                            ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享单图类型消息到微博的 shareImagePath 转 Uri 出现错误");
                            if (shareSDKListener != null) {
                                Map<String, String> map = new HashMap<>();
                                //分享平台
                                map.put("sharePlatform", "android");
                                //分享状态
                                map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                                //微博错误码
                                map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_IMAGE_PATH_TO_URI_ERROR.getValue());
                                shareSDKListener.onListener(map);
                            }
                            return;
                        }
                        Bitmap bitmap = null;
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bitmap != null) {
                            imageObject.setImageData(bitmap);
                            weiboMessage.imageObject = imageObject;
                        } else {
                            ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享单图类型消息到微博的 shareImagePath 转 bitmap 出现错误");
                            if (shareSDKListener != null) {
                                Map<String, String> map = new HashMap<>();
                                //分享平台
                                map.put("sharePlatform", "android");
                                //分享状态
                                map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                                //微博错误码
                                map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_IMAGE_PATH_TO_BITMAP_ERROR.getValue());
                                shareSDKListener.onListener(map);
                            }
                            return;
                        }
                    } else {
                        ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享单图类型消息到微博的 shareImagePath 参数为空或空字符串");
                        if (shareSDKListener != null) {
                            Map<String, String> map = new HashMap<>();
                            //分享平台
                            map.put("sharePlatform", "android");
                            //分享状态
                            map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                            //微博错误码
                            map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_IMAGE_PATH_ERROR.getValue());
                            shareSDKListener.onListener(map);
                        }
                        return;
                    }
                    break;
                // Multiple images: shareImagePaths must be a JSON array of file paths, and each
                // path becomes one Uri in imageList, in array order.
                case "shareMultipleImage":
                    //分享多图 url 地址链接
                    String SHARE_MULTIPLE_IMAGE_paths = params.get("shareImagePaths");
                    // Support is checked before the parameter, so an app without multi-image
                    // support reports SHARE_SDK_NOT_SUPPORT_THE_FUNCTION even when shareImagePaths
                    // is empty.
                    if (!mIWBAPI.isWBAppSupportMultipleImage()) {
                        ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 不支持多图分享到微博");
                        if (shareSDKListener != null) {
                            Map<String, String> map = new HashMap<>();
                            //分享平台
                            map.put("sharePlatform", "android");
                            //分享状态
                            map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                            //自定义错误码
                            map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_NOT_SUPPORT_THE_FUNCTION.getValue());
                            shareSDKListener.onListener(map);
                        }
                        return;
                    }
                    // Only null and the empty string are rejected here; "[]" passes, parses, and
                    // produces an empty imageList that is still sent.
                    if (SHARE_MULTIPLE_IMAGE_paths != null && !SHARE_MULTIPLE_IMAGE_paths.equals("")) {
                        //关联多图分享对象
                        MultiImageObject multiImageObject = new MultiImageObject();
                        //图片 Uri 集合
                        ArrayList<Uri> uriArrayList = new ArrayList<>();
                        //转换成多图数据
                        try {
                            // Text that is not a JSON array throws JSONException, which leads to
                            // SHARE_SDK_PARAMS_SHARE_IMAGE_PATHS_ERROR.
                            JSONArray jsonArray = new JSONArray(SHARE_MULTIPLE_IMAGE_paths);
                            // One bad entry aborts the whole list: an exception raised partway
                            // through discards the Uris built so far and no image is shared.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // The version check runs per entry but gives the same result each
                                // time; from Android N on, each path goes through the same
                                // FileProvider authority as the video case.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    //获取文件
                                    File file = new File(jsonArray.getString(i));
                                    uriArrayList.add(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".zlShareFileProvider", file));
                                } else {
                                    uriArrayList.add(Uri.fromFile(new File(jsonArray.getString(i))));
                                }
                            }
                        } catch (JSONException e) {
                            // Raised either by the array parse or by getString on an entry it
                            // cannot return as a string.
                            e.printStackTrace();
                            ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 多图类型分享消息到微博的 shareImagePaths 不为 JSON 数据");
                            if (shareSDKListener != null) {
                                Map<String, String> map = new HashMap<>();
                                //分享平台
                                map.put("sharePlatform", "android");
                                //分享状态
                                map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                                //微博错误码
                                map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_IMAGE_PATHS_ERROR.getValue());
                                shareSDKListener.onListener(map);
                            }
                            return;
                        } catch (IllegalArgumentException e) {
                            // Raised by FileProvider.getUriForFile for a path outside its
                            // configured paths, and reported with the same Uri error code as the
                            // single-image case.
                            ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 多图类型分享消息到微博的 shareImagePaths 转 Uri 出现错误");
                            if (shareSDKListener != null) {
                                Map<String, String> map = new HashMap<>();
                                //分享平台
                                map.put("sharePlatform", "android");
                                //分享状态
                                map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                                //微博错误码
                                map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_IMAGE_PATH_TO_URI_ERROR.getValue());
                                shareSDKListener.onListener(map);
                            }
                            return;
                        }
                        //在 MultiImageObject 中设置要分享的图片
                        multiImageObject.imageList = uriArrayList;
                        // Reached only when every entry converted; the list is attached as built.
                        weiboMessage.multiImageObject = multiImageObject;
                    } else {
                        ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 多图类型分享消息到微博的 shareImagePaths 参数为空或空字符串");
                        if (shareSDKListener != null) {
                            Map<String, String> map = new HashMap<>();
                            //分享平台
                            map.put("sharePlatform", "android");
                            //分享状态
                            map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                            //微博错误码
                            map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_IMAGE_PATHS_ERROR.getValue());
                            shareSDKListener.onListener(map);
                        }
                        return;
                    }
                    break;
                // Any shareType not matched above, including differences in letter case, is
                // rejected as unsupported, and the super-group object built earlier is discarded.
                default:
                    ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享消息到 WB 的 shareType 的分享类型不支持");
                    if (shareSDKListener != null) {
                        Map<String, String> map = new HashMap<>();
                        //分享平台
                        map.put("sharePlatform", "android");
                        //分享状态
                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                        //自定义错误码
                        map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_NOT_SUPPORT_THE_FUNCTION.getValue());
                        shareSDKListener.onListener(map);
                    }
                    return;
            }

            // shareMessage needs an Activity, the caller's current one. Without one, the unknown
            // error code is reported and the built message is dropped.
            if (activity != null) {
                // The message goes out with the caller's Activity, and the result comes back later
                // through onActivityResult rather than as a return value here.
                mIWBAPI.shareMessage(activity, weiboMessage, false);
            } else {
                // A null activity is the only case that reports SHARE_SDK_UNKNOWN_ERROR.
                ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享的上下文不为 Activity");
                if (shareSDKListener != null) {
                    Map<String, String> map = new HashMap<>();
                    //分享平台
                    map.put("sharePlatform", "android");
                    //分享状态
                    map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                    //自定义错误码
                    map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_UNKNOWN_ERROR.getValue());
                    shareSDKListener.onListener(map);
                }
            }
        } else {
            // Reached for a null or empty shareType; because the install check ran first, this
            // error is reported only when the app is installed.
            ZLLog.getInstance().d("WB WBShareManager ——> shareToWB 分享消息到微博的 shareType 参数为空或空字符串");
            if (shareSDKListener != null) {
                Map<String, String> map = new HashMap<>();
                //分享平台
                map.put("sharePlatform", "android");
                //分享状态
                map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                //微博错误码
                map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_TYPE_ERROR.getValue());
                shareSDKListener.onListener(map);
            }
        }
    }
}
