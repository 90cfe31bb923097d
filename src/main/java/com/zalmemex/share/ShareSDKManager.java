/*
 * Routes share requests, given as a string map, to one of up to four platform share managers that
 * a single process-wide instance builds from the params of the first getInstance call. shareToSDK
 * takes out the platform key, decodes any base64 images into PNG files named by their content,
 * puts the file paths into the map in their place, then dispatches by platform code. A missing
 * platform, an unknown platform, or a platform whose manager was never built is reported through
 * the static listener as a map with a failed state and an error code. Failures reach a caller only
 * if a listener was set before sharing. The host activity has to forward onActivityResult so that
 * the Tencent and Weibo managers receive results.
 */
package com.zalmemex.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.zalmemex.share.listeners.ShareSDKListener;
import com.zalmemex.share.managers.TenShareManager;
import com.zalmemex.share.managers.WBShareManager;
import com.zalmemex.share.managers.WXShareManager;
import com.zalmemex.share.managers.XHSShareManager;
import com.zalmemex.share.utils.ShareLogStep;
import com.zalmemex.share.utils.ShareSDKConstant;
import com.zalmemex.share.utils.Util;
import com.fennolor.log.ZLLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ShareSDKManager {

    /**
     * Created lazily; volatile so the double-checked lock in getInstance hands other threads a
     * fully constructed instance.
     */
    private static volatile ShareSDKManager single = null;
    /**
     * Static, so it is kept apart from the singleton and can be set before or after it exists;
     * while null, failures are only logged.
     */
    private static ShareSDKListener sListener;

    public static final  String TAG = "ShareSDKManager";

    /**
     * Each manager stays null when its key was missing or empty at construction; shareToSDK checks
     * for null to pick the matching not-initialised error code.
     */
    private TenShareManager tenShareManager;
    private WXShareManager wxShareManager;
    private WBShareManager wbShareManager;
    private XHSShareManager xhsShareManager;//小红书分享管理类

    /**
     * A key absent from params reads as null, which leaves that platform unset instead of
     * throwing.
     */
    private ShareSDKManager(Context context, HashMap<String, String> params) {
        String tenAppId = params.get("tenAppId");
        String tenAuthorities = params.get("tenAuthorities");
        String wxAppId = params.get("wxAppId");
        String wbAppKey = params.get("wbAppKey");
        String wbRedirectUrl = params.get("wbRedirectUrl");
        String wbScope = params.get("wbScope");

        String xhsAppKey = params.get("xhsAppKey");
        String xhsEnableLog = params.get("xhsEnableLog");
        String xhsAuthorities = params.get("xhsAuthorities");

        ZLLog.getInstance().d(
                ShareLogStep.STEPCODE_SHARE_INIT,
                "{" +
                        "tenAppId=" + tenAppId +
                        ",tenAuthorities=" + tenAuthorities +
                        ",wxAppId=" + wxAppId +
                        ",wbAppKey=" + wbAppKey +
                        ",wbRedirectUrl=" + wbRedirectUrl +
                        ",wbScope=" + wbScope +
                        ",xhsAppKey=" + xhsAppKey +
                        ",xhsEnableLog=" + xhsEnableLog +
                        ",xhsAuthorities=" + xhsAuthorities +
                        "}"
        );

        Util.deleteShareFiles(context);

        // 初始化腾讯SDK
        if (tenAppId != null && tenAppId.length() > 0) {
            // Only tenAppId is checked; tenAuthorities is passed on as read, possibly null.
            tenShareManager = TenShareManager.getInstance(context, tenAppId, tenAuthorities);
            ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_INIT_TEN_SUCCESS, "");
        } else ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_INIT_TEN_FAIL, "");

        // 初始化微信SDK
        if (wxAppId != null && wxAppId.length() > 0) {
            wxShareManager = WXShareManager.getInstance(context, wxAppId);
            ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_INIT_WX_SUCCESS, "");
        } else ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_INIT_WX_FAIL, "");

        // 初始化新浪微博SDK
        if (wbAppKey != null && wbAppKey.length() > 0) {
            // Only the app key is checked; the redirect URL and scope go through unchecked and may
            // be null.
            wbShareManager = WBShareManager.getInstance(context, wbAppKey, wbRedirectUrl, wbScope);
            ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_INIT_WB_SUCCESS, "");
        } else ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_INIT_WB_FAIL, "");

        //初始化小红书SDK
        if (xhsAppKey != null && xhsAppKey.length() > 0) {
            // Boolean.parseBoolean returns true only for "true" in any letter case, so a missing
            // or other xhsEnableLog value passes false.
            xhsShareManager = XHSShareManager.getInstance(context, xhsAppKey, Boolean.parseBoolean(xhsEnableLog), xhsAuthorities);
            ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_INIT_XHS_SUCCESS, "");
        } else ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_INIT_XHS_FAIL, "");
    }

    /**
     * Params count only on the first call; later calls return the existing instance and ignore
     * both arguments, so settings cannot be changed afterwards.
     */
    public static ShareSDKManager getInstance(Context context, HashMap<String, String> params) {
        if (single == null) {
            synchronized (ShareSDKManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (single == null) {
                    single = new ShareSDKManager(context, params);
                }
            }
        }
        return single;
    }

    /**
     * Changes the caller's map: sharePlatform, shareImage and shareImages are removed, and
     * shareImagePath or shareImagePaths may be added, so the map must be modifiable and its
     * original keys are gone afterwards.
     */
    public void shareToSDK(Activity context, Map<String, String> map) {
        ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE, map.toString());
        String sharePlatform = map.remove("sharePlatform");
        // Returns before any image is decoded, so a request without a platform writes no files.
        if (sharePlatform == null) {
            ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_PLATFORM_NULL, "");
            if (sListener != null) {
                Map<String, String> resultMap = new HashMap<>();
                // Every failure result in this class sets sharePlatform to the literal "android",
                // not the requested platform.
                resultMap.put("sharePlatform", "android");
                resultMap.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                resultMap.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_PLATFORM_ERROR.getValue());
                sListener.onListener(resultMap);
            }
            return;
        }

        // 处理单张图的情况
        String shareImageBase64 = map.remove("shareImage");
        // On a decode or write failure the error is only logged and shareImagePath is left as it
        // was, so the share still goes ahead without the image.
        if (!TextUtils.isEmpty(shareImageBase64)) {
            try {
                String path = saveImageBase64(context, shareImageBase64);
                map.put("shareImagePath", path);
            } catch (IOException | NullPointerException | IllegalArgumentException | NoSuchAlgorithmException e) {
                ZLLog.getInstance().d(e.toString());
            }
        }

        // 处理多张图的情况
        String shareImagesBase64 = map.remove("shareImages");
        if (!TextUtils.isEmpty(shareImagesBase64)) {
            try {
                // shareImages must be a JSON array of base64 strings.
                JSONArray jsonArray = new JSONArray(shareImagesBase64);
                JSONArray imagePaths = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each image has its own try, so a bad entry is dropped and the rest are still
                    // saved; for example three inputs with the second invalid give a two-element
                    // shareImagePaths.
                    try {
                        String path = saveImageBase64(context, jsonArray.getString(i));
                        imagePaths.put(path);
                    } catch (IOException | NullPointerException | IllegalArgumentException | NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
                map.put("shareImagePaths", imagePaths.toString());
            } catch (JSONException e) {
                // JSON that fails to parse leaves shareImagePaths unset, and dispatch still goes
                // ahead.
                ZLLog.getInstance().d(e.toString());
            }
        }

        // Platform codes are case-sensitive; any other value, including an empty string, falls to
        // default and is reported as a platform error.
        switch (sharePlatform) {
            case "qq": // qq设置分享
                if (tenShareManager != null) {
                    ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_QQ, map.toString());
                    tenShareManager.shareToQQ(context, map);
                } else {
                    ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_TEN_NOT_INIT, "");
                    if (sListener != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put("sharePlatform", "android");
                        resultMap.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                        resultMap.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_QQ_SDK_NONE_INIT.getValue());
                        sListener.onListener(resultMap);
                    }
                }
                break;
            case "qz": // qq空间设置分享
                if (tenShareManager != null) {
                    ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_QZ, map.toString());
                    // Only QZone takes the paths out of the map and gets them as a list; the other
                    // platforms receive shareImagePaths as a JSON string inside the map.
                    String shareImagePaths = map.remove("shareImagePaths");
                    ArrayList<String> imageUrls = null;
                    // Without the key, imageUrls stays null rather than an empty list.
                    if (shareImagePaths != null) {
                        imageUrls = new ArrayList<>();
                        try {
                            // When no shareImages was given, this value can come straight from the
                            // caller's map, so parsing can fail; the share is then abandoned with
                            // an image-paths error.
                            JSONArray jsonArray = new JSONArray(shareImagePaths);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                imageUrls.add(jsonArray.getString(i));
                            }
                        } catch (JSONException e) {
                            ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_QZ_EXCEPTION, e);
                            if (sListener != null) {
                                Map<String, String> resultMap = new HashMap<>();
                                resultMap.put("sharePlatform", "android");
                                resultMap.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                                resultMap.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_IMAGE_PATHS_ERROR.getValue());
                                sListener.onListener(resultMap);
                            }
                            return;
                        }
                    }
                    ZLLog.getInstance().d(TAG + " shareToQZone success");
                    tenShareManager.shareToQZone(context, map, imageUrls);
                } else {
                    ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_TEN_NOT_INIT, "");
                    if (sListener != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put("sharePlatform", "android");
                        resultMap.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                        resultMap.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_QZ_SDK_NONE_INIT.getValue());
                        sListener.onListener(resultMap);
                    }
                }
                break;
            case "wx": // 微信设置分享
                if (wxShareManager != null) {
                    ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_WX, map.toString());
                    // Unlike QQ, QZone and Weibo, the WeChat and Xiaohongshu managers are called
                    // without the Activity.
                    wxShareManager.shareToWX(map);
                } else {
                    ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_WX_NOT_INIT, "");
                    if (sListener != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put("sharePlatform", "android");
                        resultMap.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                        resultMap.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_WX_SDK_NONE_INIT.getValue());
                        sListener.onListener(resultMap);
                    }
                }
                break;
            case "wb": // 微博设置分享
                if (wbShareManager != null) {
                    ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_WB, map.toString());
                    wbShareManager.shareToWB(context, map);
                } else {
                    ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_WB_NOT_INIT, "");
                    if (sListener != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put("sharePlatform", "android");
                        resultMap.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                        resultMap.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_WB_SDK_NONE_INIT.getValue());
                        sListener.onListener(resultMap);
                    }
                }
                break;
            case "xhs":
                if (xhsShareManager != null) {
                    ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_XHS, map.toString());
                    xhsShareManager.shareToXHS(map);
                } else {
                    ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_XHS_NOT_INIT, "");
                    if (sListener != null) {
                        Map<String, String> resultMap = new HashMap<>();
                        resultMap.put("sharePlatform", "android");
                        resultMap.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                        resultMap.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_XHS_SDK_NONE_INIT.getValue());
                        sListener.onListener(resultMap);
                    }
                }
                break;
            default:
                // Reached for any unrecognised platform code, which is reported with the same
                // error code as a missing platform.
                ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_NO_EXISTS_SHARE_PLATFORM, "");
                if (sListener != null) {
                    Map<String, String> resultMap = new HashMap<>();
                    resultMap.put("sharePlatform", "android");
                    resultMap.put("shareState", ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                    resultMap.put("errorCode", ShareSDKConstant.ShareSDKErrorCode.SHARE_SDK_PARAMS_SHARE_PLATFORM_ERROR.getValue());
                    sListener.onListener(resultMap);
                }
                break;
        }
    }

    public static ShareSDKListener getShareSDKListener() {
        return sListener;
    }

    /**
     * Null is ignored, so a listener once set cannot be cleared through this method.
     */
    public static void setShareSDKListener(ShareSDKListener listener) {
        ZLLog.getInstance().d(TAG + " setShareSDKListener start");
        if (listener != null) {
            ZLLog.getInstance().d(TAG + " setShareSDKListener success");
            sListener = listener;
        }
    }

    /**
     * Does not filter by requestCode, so every result goes to both the Tencent and Weibo managers
     * when they exist.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ZLLog.getInstance().d(TAG + " onActivityResult start");
        if (tenShareManager != null) {
            ZLLog.getInstance().d(TAG + " tenShareManager onActivityResult success");
            tenShareManager.onActivityResult(requestCode, resultCode, data);
        }
        if (wbShareManager != null) {
            ZLLog.getInstance().d(TAG + " wbShareManager onActivityResult success");
            wbShareManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the absolute path of a PNG in the app's external files directory, named by the hex
     * MD5 of the decoded bytes, so identical images share one file and are written only once.
     * Invalid base64 makes Base64.decode throw IllegalArgumentException, which callers catch along
     * with the declared exceptions.
     */
    public String saveImageBase64(Context context, String imageBase64) throws IOException, NullPointerException, NoSuchAlgorithmException {
        String filePath = null;
        byte binary[] = Base64.decode(imageBase64, Base64.DEFAULT);
        // 以图片内容的MD5作为文件名
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] bytes = md.digest(binary);
        StringBuilder sb = new StringBuilder(2 * bytes.length);
        for (byte value : bytes) {
            // Masking to 0..255 stops negative bytes from turning into ffffff-prefixed hex, and
            // values below 0x10 get a leading zero, so byte 0x0a becomes "0a" and the 16-byte
            // digest always gives 32 characters.
            int b = value & 0xFF;
            if (b < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b));
        }
        String result = sb.toString();

        // The .png extension is used whatever format the decoded bytes are in.
        File outputFile = new File(context.getExternalFilesDir(null), result + ".png");

        // 判断文件是否存在
        if (outputFile.exists()) {
            filePath = outputFile.getAbsolutePath();
        } else {
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                // Writes in 4096-byte chunks: 10000 bytes go out as 4096, 4096, then 1808. Because
                // the test is strictly less-than, 8192 bytes write 4096 in the loop and the last
                // 4096 in the final write, and empty input writes zero bytes.
                int step = 4096;
                int start = 0;
                while (true) {
                    if (start + step < binary.length) {
                        fos.write(binary, start, step);
                        start += step;
                        continue;
                    }
                    fos.write(binary, start, binary.length - start);
                    break;
                }
            } catch (IOException e) {
                // Else the partly written file would be reused by later shares of this image.
                outputFile.delete();
                throw e;
            }
            filePath = outputFile.getAbsolutePath();
        }
        return filePath;
    }
}
