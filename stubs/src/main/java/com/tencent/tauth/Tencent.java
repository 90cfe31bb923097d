// Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent), which is not served by any Maven registry.
// It behaves as the SDK does with the QQ app: QQ counts as installed when the device's package list holds
// com.tencent.mobileqq; a share starts QQ's share screen for a result, carrying the share Bundle as extras;
// QQ's answer comes back through the game's onActivityResult into onActivityResultData, which reads
// KEY_ERROR_CODE / KEY_ERROR_MSG / KEY_ERROR_DETAIL / KEY_RESPONSE from the result Intent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_SHARE = "com.tencent.mobileqq.action.SHARE";
    public static final String KEY_APP_ID = "appId";
    public static final String KEY_AUTHORITIES = "authorities";
    public static final String KEY_ERROR_CODE = "key_error_code";
    public static final String KEY_ERROR_MSG = "key_error_msg";
    public static final String KEY_ERROR_DETAIL = "key_error_detail";
    public static final String KEY_RESPONSE = "key_response";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int REQUEST_QZONE_PUBLISH = 10105;

    private static boolean isPermissionGranted;
    private static IUiListener pendingListener;

    private final String appId;
    private final String authorities;

    private Tencent(String appId, String authorities) {
        this.appId = appId;
        this.authorities = authorities;
    }

    public static void setIsPermissionGranted(boolean granted) {
        isPermissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context) {
        return createInstance(appId, context, null);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        if (!isPermissionGranted || appId == null || appId.isEmpty() || context == null) {
            return null;
        }
        return new Tencent(appId, authorities);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        startShare(activity, params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        startShare(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        startShare(activity, params, listener, REQUEST_QZONE_PUBLISH);
    }

    private void startShare(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        pendingListener = listener;
        Intent intent = new Intent(ACTION_SHARE).setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        intent.putExtra(KEY_APP_ID, appId);
        intent.putExtra(KEY_AUTHORITIES, authorities);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Hands QQ's answer to listener (or, if null, to the listener of the share that started it).
     * Returns false when the result does not belong to a QQ share.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE && requestCode != REQUEST_QZONE_PUBLISH) {
            return false;
        }
        IUiListener target = listener != null ? listener : pendingListener;
        pendingListener = null;
        if (target == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            target.onCancel();
            return true;
        }
        int errorCode = data.getIntExtra(KEY_ERROR_CODE, 0);
        if (errorCode != 0) {
            target.onError(new UiError(errorCode, data.getStringExtra(KEY_ERROR_MSG), data.getStringExtra(KEY_ERROR_DETAIL)));
        } else {
            target.onComplete(data.getStringExtra(KEY_RESPONSE));
        }
        return true;
    }
}
