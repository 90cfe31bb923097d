/*
 * Holds two static view helpers: one blocks repeat clicks on a view for one second, the other,
 * once a caller's click count reaches a threshold, fetches the device ID, copies it to the
 * clipboard and shows it in a dialog. The device ID arrives through an asynchronous callback, so
 * the UI work is posted to the activity's UI thread, and the boolean result only says whether the
 * request was started.
 */
package com.fennolor.sdk.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.view.dialogs.ZLUniversalDialog;

/********************************************************************
 * DESCRIPTION：<p>描述：实现对view的一些公共处理</p>
 ********************************************************************/
public class ViewUtil {

	//显示设备ID所需的最少点击次数
	private final static int CLICK_MAX_COUNT = 10;

	/**
	 * 描述：设置按钮不可再次点击,1s后可调用
	 */
	public static void setButtonCoolImpress(Context context, final View v) {
		v.setClickable(false);
		(new Handler(context.getMainLooper())).postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setClickable(true);
			}
		}, 1000);
	}

	public static boolean showAndCopyDeviceId(final Activity act, int count){
		if(act == null) {
			return false;
		}

		// Callers pass their running click count: 9 returns false, while 10 or more requests the
		// ID and returns true.
		if(count < CLICK_MAX_COUNT){
			return false;
		}

		DeviceUtil.getDeviceId(new ZLCallbackListener() {
			@Override
			public void onResponse(ZLSDKStatusCode statusCode, final String deviceId) {
				// Any other status code shows nothing and leaves the clipboard unchanged.
				if(statusCode == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//复制device id到粘贴板
							ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setPrimaryClip(ClipData.newPlainText("Label", deviceId));
							final ZLUniversalDialog dialog = new ZLUniversalDialog(act, null, deviceId + "\n(" + FennoLorSDK.getResourceString("zl_sdk_info_text_copied") + ")" + "\nSVN:" + FennoLorSDK.getSdkSvnVersion(act), null, FennoLorSDK.getResourceString("zl_sdk_universal_content_confirm_text"));
							dialog.setConfirmListener(new ZLUniversalDialog.ConfirmListener() {
								@Override
								public void onListener() {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					});
				}
			}
		});
		return true;
	}

}
