// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk.core.XhsShareSdk), not served by any Maven
// registry. It behaves as the SDK does with the Xiaohongshu app: shareNote opens the app's note editor
// (package com.xingin.xhs) with the note as extras, local files passed as content Uris of the configured
// FileProvider authority with read access granted; the app answers with the ACTION_SHARE_RESULT broadcast
// (EXTRA_SESSION_ID, EXTRA_NEW_ERROR_CODE, EXTRA_OLD_ERROR_CODE, EXTRA_ERROR_MESSAGE; codes 0 = shared),
// which reaches the XhsShareCallback set by setShareCallback.
package com.xingin.xhssharesdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class XhsShareSdk {
    private static final String TAG = "XhsShareSdk";
    public static final String ACTION_SHARE_NOTE = "com.xingin.xhs.action.SHARE_NOTE";
    public static final String ACTION_SHARE_RESULT = "com.xingin.xhssharesdk.action.SHARE_RESULT";
    public static final String EXTRA_APP_KEY = "appKey";
    public static final String EXTRA_SESSION_ID = "sessionId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_VIDEO = "video";
    public static final String EXTRA_COVER = "cover";
    public static final String EXTRA_NEW_ERROR_CODE = "newErrorCode";
    public static final String EXTRA_OLD_ERROR_CODE = "oldErrorCode";
    public static final String EXTRA_ERROR_MESSAGE = "errorMessage";
    public static final int ERROR_NOT_REGISTERED = -1;

    private static String sAppKey;
    private static XhsShareGlobalConfig sConfig;
    private static XhsShareCallback sShareCallback;
    private static BroadcastReceiver sResultReceiver;

    public static void registerApp(Context context, String appKey, XhsShareGlobalConfig config, XhsShareRegisterCallback callback) {
        if (appKey == null || appKey.isEmpty()) {
            callback.onError(ERROR_NOT_REGISTERED, "appKey is empty", null);
            return;
        }
        sAppKey = appKey;
        sConfig = config;
        if (sResultReceiver == null) {
            sResultReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onShareResult(intent);
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_SHARE_RESULT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(sResultReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(sResultReceiver, filter);
            }
        }
        log("registered " + appKey);
        callback.onSuccess();
    }

    public static void setShareCallback(XhsShareCallback callback) {
        sShareCallback = callback;
    }

    public static String shareNote(Context context, XhsNote note) {
        String sessionId = UUID.randomUUID().toString();
        if (sAppKey == null) {
            fail(sessionId, ERROR_NOT_REGISTERED, "registerApp was not called");
            return sessionId;
        }
        Intent intent = new Intent(ACTION_SHARE_NOTE).setPackage(XhsShareSdkTools.XHS_PACKAGE);
        intent.putExtra(EXTRA_APP_KEY, sAppKey);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_TITLE, note.getTitle());
        intent.putExtra(EXTRA_CONTENT, note.getContent());
        if (note.getImageInfo() != null) {
            ArrayList<String> images = new ArrayList<>();
            for (XhsImageResourceBean image : note.getImageInfo().images) {
                images.add(toSharedUrl(context, image.url));
            }
            intent.putStringArrayListExtra(EXTRA_IMAGES, images);
        }
        if (note.getVideoInfo() != null) {
            intent.putExtra(EXTRA_VIDEO, toSharedUrl(context, note.getVideoInfo().video.url));
            if (note.getVideoInfo().cover != null) {
                intent.putExtra(EXTRA_COVER, toSharedUrl(context, note.getVideoInfo().cover.url));
            }
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        log("shareNote " + sessionId);
        context.startActivity(intent);
        return sessionId;
    }

    /** A local file becomes a content Uri of the configured authority; anything else is passed as given. */
    private static String toSharedUrl(Context context, String url) {
        File file = new File(url);
        if (!file.isFile() || sConfig.getFileProviderAuthority() == null) {
            return url;
        }
        Uri uri = FileProvider.getUriForFile(context, sConfig.getFileProviderAuthority(), file);
        context.grantUriPermission(XhsShareSdkTools.XHS_PACKAGE, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri.toString();
    }

    private static void onShareResult(Intent intent) {
        String sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
        int newErrorCode = intent.getIntExtra(EXTRA_NEW_ERROR_CODE, 0);
        int oldErrorCode = intent.getIntExtra(EXTRA_OLD_ERROR_CODE, 0);
        log("share result " + sessionId + " " + newErrorCode + "/" + oldErrorCode);
        if (sShareCallback == null) {
            return;
        }
        if (newErrorCode == 0 && oldErrorCode == 0) {
            sShareCallback.onSuccess(sessionId);
        } else {
            String message = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
            sShareCallback.onError(sessionId, oldErrorCode, message, null);
            sShareCallback.onError2(sessionId, newErrorCode, oldErrorCode, message, null);
        }
    }

    private static void fail(String sessionId, int errorCode, String message) {
        if (sShareCallback != null) {
            sShareCallback.onError(sessionId, errorCode, message, null);
            sShareCallback.onError2(sessionId, errorCode, errorCode, message, null);
        }
    }

    private static void log(String message) {
        if (sConfig != null && sConfig.isEnableLog()) {
            Log.d(TAG, message);
        }
    }
}
