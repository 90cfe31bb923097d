/*
 * Turns a map of string parameters into a share to the WX app and reports the outcome through the
 * ShareSDKListener fetched from ShareSDKManager. A lazily created singleton holds the application
 * context and a static IWXAPI, which the constructor registers with the app ID and which is
 * registered again whenever the refresh broadcast arrives. shareToWX first checks that the app is
 * installed and that shareType is set, then branches on shareType. The text, image, web page and
 * video branches each build a SendMessageToWX.Req with a transaction tag and a scene, and it is
 * sent once at the end through the shared API. The "shareImageText" branch skips the SDK and
 * starts a WX activity directly with an Intent. Each rejected input returns early after sending a
 * failure map; getIWXAPI returns null until getInstance has run once.
 */
package com.zalmemex.share.managers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXGameVideoFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalmemex.share.ShareSDKManager;
import com.zalmemex.share.listeners.ShareSDKListener;
import com.zalmemex.share.utils.ShareLogStep;
import com.zalmemex.share.utils.ShareSDKConstant;
import com.zalmemex.share.utils.Util;
import com.fennolor.log.ZLLog;

import java.util.HashMap;
import java.util.Map;

/**
 * WX SDK 功能管理类
 */

public class WXShareManager {
    /**
     * Application context taken in the constructor; it lives as long as the singleton and is used
     * to register the receiver, read drawables, build file URIs and start activities.
     */
    private final Context mContext;
    /**
     * volatile is what makes the double-checked locking in getInstance work: a thread that sees a
     * non-null value also sees a fully constructed manager.
     */
    private static volatile WXShareManager single = null;
    /**
     * Written only by the constructor, so it holds the app ID from the first getInstance call for
     * the rest of the process.
     */
    public static String wxAppId;

    /**
     * Shared API handle; it is null until the first getInstance call creates it, and shareToWX,
     * registerApp and checkVersionValid all assume it is set.
     */
    private static IWXAPI mApi = null;

    /**
     * The order matters: mContext and mApi must be assigned before registerApp runs, because
     * registerApp uses both of them.
     */
    private WXShareManager(Context context, String appId) {
        ZLLog.getInstance().d("WX WXShareManager ——> 构造函数被调用 appId: " + appId);
        mContext = context.getApplicationContext();
        WXShareManager.wxAppId = appId;
        // The third argument is the SDK's signature-check switch, which is turned off here.
        mApi = WXAPIFactory.createWXAPI(mContext, appId, false); // API
        registerApp(appId);
    }

    /**
     * 单例模式，获取实例
     *
     * @param context Context 上下文
     * @param appId   WX 应用 ID
     * @return 分享管理类
     */
    public static WXShareManager getInstance(Context context, String appId) {
        ZLLog.getInstance().d("WX WXShareManager ——> getInstance 接口被调用");
        // Double-checked locking: the lock is taken only while no instance exists. Later calls
        // ignore their arguments, so getInstance(ctx, "A") followed by getInstance(ctx, "B") still
        // returns the manager registered with "A".
        if (single == null) {
            synchronized (WXShareManager.class) {
                if (single == null) {
                    single = new WXShareManager(context, appId);
                }
            }
        }
        return single;
    }

    /**
     * 给外部一个操纵 IWXAPI 的接口
     * @return IWXAPI
     */
    public static IWXAPI getIWXAPI() {
        // Returns null when called before any getInstance call.
        return mApi;
    }

    /**
     * Thumbnails are scaled to exactly 150 by 150 pixels without keeping the aspect ratio, so a
     * 1200x800 image is squeezed to a square.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Registers the app ID once now and puts a receiver on the application context. The receiver
     * stays registered for the life of the process, because the constructor that calls this runs
     * only once.
     */
    private void registerApp(final String appId) {
        mApi.registerApp(appId);
        // 收到微信刷新广播时重新注册
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Uses the appId captured when the receiver was created, not the current value of
                // wxAppId.
                mApi.registerApp(appId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * 分享信息到微信
     *
     * @param params 分享参数
     */
    public void shareToWX(final Map<String, String> params) {
        // params must not be null; a null map throws NullPointerException at the toString call
        // below, before any listener is told.
        ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 接口被调用");
        ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享参数 params: " + params.toString());

        // Only the text, image, web page and video branches assign this. Every early return, the
        // image-text branch and the default branch leave it null, so the final sendReq does not
        // run for them.
        SendMessageToWX.Req req = null;

        // 获取分享参数
        String shareType = params.get("shareType"); // 分享类型
        // In the SDK branches "1" selects Timeline, "2" selects Favorite, and any other value,
        // including null, selects Session. The image-text branch looks only at "1".
        String shareScene = params.get("shareScene"); // 分享到
        // The listener may be absent; every report below is guarded, so failures are then only
        // logged.
        ShareSDKListener shareSDKListener = ShareSDKManager.getShareSDKListener();

        // This check runs before shareType is validated, so when the app is missing even an
        // unknown shareType is reported as not installed. Failure maps carry sharePlatform
        // "android", while the single success report uses "wx".
        if (!mApi.isWXAppInstalled()) { // 如果未安装微信也就不能分享
                ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 未安装 WX 应用");
            if (shareSDKListener != null) {
                Map<String, String> map = new HashMap<>();
                map.put("sharePlatform", "android"); // 平台标识
                map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_NO_INSTALL_THE_APP.getValue()); // 错误码
                shareSDKListener.onListener(map);
            }
            return;
        }

        // 判断分享类型是否为空
        if (shareType == null || shareType.equals("")) {
            ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享消息到微信的 shareType 参数为空或空字符串");

            if (shareSDKListener != null) {
                Map<String, String> map = new HashMap<>();
                map.put("sharePlatform", "android"); // 平台标识
                map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_TYPE_ERROR.getValue()); // 错误码
                shareSDKListener.onListener(map);
            }
            return;
        }

        // Matching is exact and case-sensitive; "ShareText" falls through to the unsupported-type
        // default.
        switch (shareType) {
            case "shareText": // 分享文本
                // 判断文本是否为空
                String shareText = params.get("shareSummary");
                if (shareText == null || shareText.equals("")) {
                    ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享文本类型消息到微信的 shareSummary 参数为空或空字符串");

                    if (shareSDKListener != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("sharePlatform", "android"); // 平台标识
                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                        map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_SUMMARY_ERROR.getValue()); // 错误码
                        shareSDKListener.onListener(map);
                    }
                    return;
                }

                // 初始化一个 WXTextObject 对象，填写分享的文本内容
                WXTextObject textObj = new WXTextObject();
                textObj.text = shareText;

                // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                msg.description = shareText;

                // The title is optional; an empty string is treated the same as an absent key.
                String shareTextTitle = params.get("shareTitle"); // 分享标题
                // 判断标题是否为空
                if (shareTextTitle != null && !shareTextTitle.equals("")) {
                    msg.title = shareTextTitle;
                }

                // 构造一个 Req
                req = new SendMessageToWX.Req();
                // transaction 字段用于唯一标识一个请求
                req.transaction = buildTransaction("text");
                req.message = msg;
                // SendMessageToWX.Req.WXSceneSession  聊天界面
                // SendMessageToWX.Req.WXSceneTimeline 朋友圈
                // SendMessageToWX.Req.WXSceneFavorite 收藏夹
                if (shareScene != null && shareScene.equals("1")) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else if (shareScene != null && shareScene.equals("2")) {
                    req.scene = SendMessageToWX.Req.WXSceneFavorite;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }
                break;

            case "shareImage": // 分享图片
                // Required; the same key is also read by the image-text branch.
                String shareImagePath = params.get("shareImagePath"); // 分享图片

                // 判断图片路径是否为空
                if (shareImagePath == null || shareImagePath.equals("")) {
                    ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享图片类型消息到微信的 shareImagePath 参数为空或空字符串");

                    if (shareSDKListener != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("sharePlatform", "android"); // 平台标识
                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                        map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_IMAGE_PATH_ERROR.getValue()); // 错误码
                        shareSDKListener.onListener(map);
                    }
                    return;
                }

                WXImageObject imgObj;

                // 将图片转换为 Bitmap 对象
                Bitmap bmp = BitmapFactory.decodeFile(shareImagePath);

                // The file path is passed as a URI only when the installed app reports an SDK
                // level at or above the threshold and the device runs API 24 or later. Otherwise
                // the decoded bitmap itself is embedded in the image object.
                if (checkVersionValid() && checkAndroidNotBelowN()) { // 如果微信 SDK 支持且系统支持 N
                    // 通过 Uri 传递图片路径
                    Uri wxShareImageUri = Util.getShareFileUri("WX_Normal", shareImagePath, mContext);

                    // A null URI from Util.getShareFileUri ends the share with the path-to-URI
                    // error code.
                    if (wxShareImageUri == null) {
                        ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享图片类型消息到微信的 shareImagePath 转 Uri 出现错误");

                        if (shareSDKListener != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("sharePlatform", "android"); // 平台标识
                            map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                            map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_IMAGE_PATH_TO_URI_ERROR.getValue()); // 错误码
                            shareSDKListener.onListener(map);
                        }
                        return;
                    }

                    String shareImagePathUriStr = wxShareImageUri.toString();
                    imgObj = new WXImageObject();
                    imgObj.setImagePath(shareImagePathUriStr);

                } else { // 不支持则传递 Bitmap
                    // bmp may be null here; that case is caught by the check below before any
                    // request is built.
                    imgObj = new WXImageObject(bmp);
                }

                WXMediaMessage wxMediaMessage = new WXMediaMessage(imgObj);

                // This check runs after the image object is chosen, so an undecodable file fails
                // the share on the URI path too, even though only the URI would have been sent.
                if (bmp == null) {
                    ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享图片类型消息到微信的 shareImagePath 转 bitmap 出现错误");

                    if (shareSDKListener != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("sharePlatform", "android"); // 平台标识
                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                        map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_IMAGE_PATH_TO_BITMAP_ERROR.getValue()); // 错误码
                        shareSDKListener.onListener(map);
                    }
                    return;
                }

                // 设置缩略图
                Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();
                wxMediaMessage.thumbData = Util.bmpToByteArray(thumb, true);

                // 构造一个 Req
                req = new SendMessageToWX.Req();
                // transaction 字段用于唯一标识一个请求
                req.transaction = buildTransaction("img");
                req.message = wxMediaMessage;
                // SendMessageToWX.Req.WXSceneSession  聊天界面
                // SendMessageToWX.Req.WXSceneTimeline 朋友圈
                // SendMessageToWX.Req.WXSceneFavorite 收藏夹
                if (shareScene != null && shareScene.equals("1")) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else if (shareScene != null && shareScene.equals("2")) {
                    req.scene = SendMessageToWX.Req.WXSceneFavorite;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }
                break;

            case "shareWeb": // 分享网页
                // 判断网页链接是否为空
                String shareWebPageUrl = params.get("shareWebPageUrl"); // 分享网页链接地址
                if (shareWebPageUrl == null || shareWebPageUrl.equals("")) {
                    ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享网页类型消息到微信的 shareWebPageUrl 参数为空或空字符串");

                    if (shareSDKListener != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("sharePlatform", "android"); // 平台标识
                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                        map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_WEB_PAGE_URL_ERROR.getValue()); // 错误码
                        shareSDKListener.onListener(map);
                    }
                    return;
                }

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareWebPageUrl;
                WXMediaMessage webpageMsg = new WXMediaMessage(webpage);

                String shareTitle = params.get("shareTitle"); // 分享标题
                if (shareTitle != null && !shareTitle.equals("")) {
                    webpageMsg.title = shareTitle;
                }

                String shareSummary = params.get("shareSummary"); // 分享描述
                if (shareSummary != null && !shareSummary.equals("")) {
                    webpageMsg.description = shareSummary;
                }

                // 获取分享图片资源名称
                String shareThumbDataResName = params.get("shareThumbDataResName");
                if (shareThumbDataResName != null && !shareThumbDataResName.equals("")) {
                    // 获取图片资源
                    Bitmap resBmp = BitmapFactory.decodeResource(mContext.getResources(),
                            mContext.getResources().getIdentifier(shareThumbDataResName, "drawable", mContext.getPackageName())
                    );
                    if (resBmp == null) {
                        ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享网页类型消息到微信的 shareThumbDataResName 转 bitmap 出现错误");

                        if (shareSDKListener != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("sharePlatform", "android"); // 平台标识
                            map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                            map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_THUMB_DATA_RES_NAME_ERROR.getValue()); // 错误码
                            shareSDKListener.onListener(map);
                        }
                        return;
                    }
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(resBmp, THUMB_SIZE, THUMB_SIZE, true);
                    resBmp.recycle();

                    webpageMsg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                }

                req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = webpageMsg;
                // SendMessageToWX.Req.WXSceneSession  聊天界面
                // SendMessageToWX.Req.WXSceneTimeline 朋友圈
                // SendMessageToWX.Req.WXSceneFavorite 收藏夹
                if (shareScene != null && shareScene.equals("1")) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else if (shareScene != null && shareScene.equals("2")) {
                    req.scene = SendMessageToWX.Req.WXSceneFavorite;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }
                break;

            case "shareVideo": // 分享视频
                // WXVideoObject 需要填写 videoUrl 或 videoLowBandUrl
                // WXGameVideoFileObject 需要填写 filePath
                String shareVideoUrl = params.get("shareVideoUrl"); // 视频网络地址
                String shareVideoLowBandUrl = params.get("shareVideoLowBandUrl"); // 视频低带宽网络地址
                String shareVideoPath = params.get("shareVideoPath"); // 视频本地地址

                // Stays null on the local-file path; the tag choice further down uses this to tell
                // the two kinds apart.
                WXVideoObject video = null;
                WXMediaMessage videoMsg;

                if (shareVideoUrl != null && !shareVideoUrl.equals("")) { // 是网络视频地址
                    video = new WXVideoObject();
                    video.videoUrl = shareVideoUrl;
                    videoMsg = new WXMediaMessage(video);

                } else if (shareVideoLowBandUrl != null && !shareVideoLowBandUrl.equals("")) { // 低带宽网络地址
                    video = new WXVideoObject();
                    video.videoLowBandUrl = shareVideoLowBandUrl;
                    videoMsg = new WXMediaMessage(video);

                } else if (shareVideoPath != null && !shareVideoPath.equals("")) { // 是本地视频地址
                    // A local file is sent as a game-video file object, not as a WXVideoObject.
                    WXGameVideoFileObject gameVideo = new WXGameVideoFileObject();

                    // This uses the same gate as the image branch. When it passes, the raw path is
                    // replaced by the URI string. When it fails, the raw file path is passed
                    // unchanged.
                    if (checkVersionValid() && checkAndroidNotBelowN()) {
                        Uri wxShareVideoUri = Util.getShareFileUri("WX_Normal", shareVideoPath, mContext);

                        if (wxShareVideoUri == null) {
                            ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享视频类型消息到微信的 shareVideoPath 转 Uri 出现错误");

                            if (shareSDKListener != null) {
                                Map<String, String> map = new HashMap<>();
                                map.put("sharePlatform", "android"); // 平台标识
                                map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                                map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_VIDEO_PATH_TO_URI_ERROR.getValue()); // 错误码
                                shareSDKListener.onListener(map);
                            }
                            return;
                        }

                        shareVideoPath = wxShareVideoUri.toString();
                    }

                    gameVideo.filePath = shareVideoPath;
                    videoMsg = new WXMediaMessage(gameVideo);

                } else { // 视频网址不对，返回错误
                    ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享视频类型消息到微信的 shareVideoUrl 或 shareVideoLowBandUrl 或 shareVideoPath 参数为空或空字符串");

                    if (shareSDKListener != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("sharePlatform", "android"); // 平台标识
                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                        map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_VIDEO_PATH_ERROR.getValue()); // 错误码
                        shareSDKListener.onListener(map);
                    }
                    return;
                }

                // 视频标题
                String shareVideoTitle = params.get("shareTitle");
                if (shareVideoTitle != null && !shareVideoTitle.equals("")) {
                    videoMsg.title = shareVideoTitle;
                }

                String shareVideoSummary = params.get("shareSummary"); // 视频描述
                if (shareVideoSummary != null && !shareVideoSummary.equals("")) {
                    videoMsg.description = shareVideoSummary;
                }

                // mediaTagName and messageAction come straight from the map with no further
                // checks.
                String shareMediaTagName = params.get("shareMediaTagName");
                if (shareMediaTagName != null && !shareMediaTagName.equals("")) {
                    videoMsg.mediaTagName = shareMediaTagName;
                }

                String shareMessageAction = params.get("shareMessageAction");
                if (shareMessageAction != null && !shareMessageAction.equals("")) {
                    videoMsg.messageAction = shareMessageAction;
                }

                // 获取分享图片资源名称
                String shareVideoThumbDataResName = params.get("shareThumbDataResName");
                if (shareVideoThumbDataResName != null && !shareVideoThumbDataResName.equals("")) {
                    // 获取图片资源
                    Bitmap resBmp = BitmapFactory.decodeResource(mContext.getResources(),
                            mContext.getResources().getIdentifier(shareVideoThumbDataResName, "drawable", mContext.getPackageName())
                    );
                    if (resBmp == null) {
                        ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享视频类型消息到微信的 shareThumbDataResName 转 bitmap 出现错误");

                        if (shareSDKListener != null) {
                            Map<String, String> map = new HashMap<>();
                            map.put("sharePlatform", "android"); // 平台标识
                            map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                            map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_THUMB_DATA_RES_NAME_ERROR.getValue()); // 错误码
                            shareSDKListener.onListener(map);
                        }
                        return;
                    }
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(resBmp, THUMB_SIZE, THUMB_SIZE, true);
                    resBmp.recycle();

                    videoMsg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                }

                req = new SendMessageToWX.Req();
                // URL-based videos are tagged "video" and local files "appdata", so a local file
                // shared at 500 ms gets "appdata500".
                if (video != null) {
                    req.transaction = buildTransaction("video");
                } else {
                    req.transaction = buildTransaction("appdata");
                }
                req.message = videoMsg;
                // SendMessageToWX.Req.WXSceneSession  聊天界面
                // SendMessageToWX.Req.WXSceneTimeline 朋友圈
                // SendMessageToWX.Req.WXSceneFavorite 收藏夹
                if (shareScene != null && shareScene.equals("1")) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else if (shareScene != null && shareScene.equals("2")) {
                    req.scene = SendMessageToWX.Req.WXSceneFavorite;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }
                break;

            // Instead of an SDK request, this branch sends an ACTION_SEND Intent to a named WX
            // activity, so the scene mapping and sendReq above do not apply to it.
            case "shareImageText": // 分享图文
                String shareImageTextImagePath = params.get("shareImagePath"); // 图

                // TextUtils.isEmpty treats null and "" the same way, which matches the explicit
                // checks used elsewhere.
                if (TextUtils.isEmpty(shareImageTextImagePath)) {
                    ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享图文类型消息到微信的 shareImagePath 参数为空或空字符串");

                    if (shareSDKListener != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("sharePlatform", "android"); // 平台标识
                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                        map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_IMAGE_PATH_ERROR.getValue()); // 错误码
                        shareSDKListener.onListener(map);
                    }
                    return;
                }

                // 判断是否安装微信
                if (!Util.isInstallApp(mContext, "com.tencent.mm")) {
                    ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享图文类型消息到微信未安装微信应用，无法分享");

                    if (shareSDKListener != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("sharePlatform", "android"); // 平台标识
                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                        map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_NO_INSTALL_THE_APP.getValue()); // 错误码
                        shareSDKListener.onListener(map);
                    }
                    return;
                }

                // Uses the "WX_No_Normal" tag, and unlike the image and video branches the URI is
                // built whatever the installed SDK level or device API level.
                Uri imgUri = Util.getShareFileUri("WX_No_Normal", shareImageTextImagePath, mContext);

                if (imgUri == null) {
                    ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享图文类型消息到微信的 shareImagePath 转 Uri 出现错误");

                    if (shareSDKListener != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("sharePlatform", "android"); // 平台标识
                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                        map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_IMAGE_PATH_TO_URI_ERROR.getValue()); // 错误码
                        shareSDKListener.onListener(map);
                    }
                    return;
                }

                // The summary is required here and travels as the "Kdescription" extra on the
                // Intent.
                String shareImageTextSummary = params.get("shareSummary");
                if (shareImageTextSummary == null || shareImageTextSummary.equals("")) {
                    ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享图文类型消息到微信的 shareSummary 参数为空或空字符串");

                    if (shareSDKListener != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("sharePlatform", "android"); // 平台标识
                        map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                        map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_SUMMARY_ERROR.getValue()); // 错误码
                        shareSDKListener.onListener(map);
                    }
                    return;
                }

                Intent wechatIntent = new Intent();
                // "1" 为朋友圈，其余为好友
                ComponentName componentName = (shareScene != null && shareScene.equals("1"))
                        ? new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI")
                        : new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");

                wechatIntent.setComponent(componentName);
                wechatIntent.setAction(Intent.ACTION_SEND);
                wechatIntent.setType("image/*");
                // FLAG_ACTIVITY_NEW_TASK is required because mContext is the application context,
                // which cannot start an activity without a new task.
                wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                wechatIntent.putExtra("Kdescription", shareImageTextSummary); // 描述

                // 微信版本号高于 1380 时才附带图片
                if (Util.getVersionCode(mContext, "com.tencent.mm") > Util.VERSION_CODE_FOR_WEI_XIN_VER7) {
                    wechatIntent.setAction(Intent.ACTION_SEND);
                    wechatIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                }

                // startActivity throws ActivityNotFoundException when the named component cannot
                // be resolved; nothing here catches it, so it reaches the caller and no listener
                // report is made.
                mContext.startActivity(wechatIntent);

                // Success is reported as soon as the activity is launched; nothing here waits for
                // a result from WX. The return skips the final sendReq.
                ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_WX_SUCCESS, "");
                if (shareSDKListener != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("sharePlatform", "wx"); // 平台标识
                    map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_SUCCESS.getValue()); // 分享状态
                    shareSDKListener.onListener(map);
                }
                return;

            // Any unrecognised shareType ends with the not-supported error code. The break leaves
            // req null, so nothing is sent.
            default:
                ZLLog.getInstance().d("WX WXShareManager ——> shareToWX 分享消息到 WX 的 shareType 的分享类型不支持");

                if (shareSDKListener != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put("sharePlatform", "android"); // 平台标识
                    map.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue()); // 分享状态
                    map.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_NOT_SUPPORT_THE_FUNCTION.getValue()); // 错误码
                    shareSDKListener.onListener(map);
                }
                break;
        }

        // Only the four SDK branches that reach their break with a built request get here with req
        // set.
        if (req != null) {
            // 调用 api 接口，发送数据到微信
            mApi.sendReq(req);
        }
    }

    /**
     * Appends the current millisecond time to the type, so "img" at 1234 ms becomes "img1234"; a
     * null type gives just "1234". Two calls with the same type in the same millisecond produce
     * the same tag.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 判断 WXSDK 是否支持当前环境
     *
     * @return true：支持 false：不支持
     */
    private boolean checkVersionValid() {
        // Compares the support level reported by the installed app against a fixed threshold. A
        // lower value, or the level reported when no app is present, sends the image and video
        // branches to their bitmap and raw-path fallbacks.
        return mApi.getWXAppSupportAPI() >= 654314752;
    }

    /**
     * 判断当前系统是否不低于 Android N
     *
     * @return true：不低于 Android N false：低于 Android N
     */
    private boolean checkAndroidNotBelowN() {
        // Build.VERSION_CODES.N is API level 24; both this check and checkVersionValid must pass
        // before file paths are handed over as URIs.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Returns a fixed string; nothing else in this class reads or derives it.
     */
    public static String getVersion() {
        return "android 6.8.0";
    }
}
