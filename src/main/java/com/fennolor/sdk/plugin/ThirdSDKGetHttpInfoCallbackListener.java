/*
 * Starts a third-party account login once its onResponse is called. It shows a loading dialog,
 * fetches the device id asynchronously, and inside that callback gathers device and network
 * details. It then builds the request table from the app id, the platform, auth code and token
 * given at construction, the device fields and the local signature. Finally it posts the table to
 * the server's thirdaccountlogin endpoint, with a ThirdSDKLoginResponse for the given activity
 * handling the reply.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

public class ThirdSDKGetHttpInfoCallbackListener implements ZLGetHttpInfoCallbackListener {
	private Activity activity;
	private String code;
	private String token;
	private String platform;

	public ThirdSDKGetHttpInfoCallbackListener(Activity activity, String code, String token, String platform) {
		this.code = code;
		this.token = token;
		this.activity = activity;
		this.platform = platform;
	}

	@Override
	public void onResponse() {
		// The loading dialog is attached to FennoLorSDK.mContext, not to the activity passed to
		// the constructor.
		FennoLorSDK.showDialogLoading(FennoLorSDK.mContext);

		DeviceUtil.getDeviceId(new ZLCallbackListener() {
			@Override
			public void onResponse(ZLSDKStatusCode statusCode, String responseParam) {
				// The status code is ignored, so whatever string the device id lookup returns is
				// sent as device_uuid.
				String deviceId = responseParam;

				// 设备运行内存
				String system_memory = DeviceUtil.getSystemMemory(FennoLorSDK.mContext);

				// 网络接入方式
				String network_access = DeviceUtil.getNetworkAccess(FennoLorSDK.mContext);

				// Memory, network access and an empty idfa are nested as a JSON string inside the
				// single extend_info parameter.
				String extend_info = JSONUtil.toJsonString(StringUtil.ofTable(
						"memory", system_memory,
						"network_access", network_access,
						"idfa", ""
					));	

				// A null extend_info is sent as "" so the table never holds a null value.
				Hashtable<String, String> paramTable = StringUtil.ofTable(
					"appid", HttpConstant.getZlAppId(),
					"third_plat", platform,
					"third_authcode",code,
					"third_token",token,
					"device_uuid", deviceId,
					"device_type", DeviceUtil.getDeviceType(activity),
					"device_model", DeviceUtil.getDeviceModel(),
					"device_sys", DeviceUtil.getAndroidSysVersion(),
					"device_carrier", DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext),
					"extend_info", extend_info == null ? "" : extend_info,
					"sig", FennoLorSDK.getLocalSignature()
				);

				// The constructor's activity is used for the response and the device type, while
				// FennoLorSDK.mContext supplies the other device fields.
				ThirdSDKLoginResponse loginResponse = new ThirdSDKLoginResponse(activity);
				// The endpoint is the configured server base URL with /api/thirdaccountlogin
				// appended, posted asynchronously.
				HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()+"/api/thirdaccountlogin", paramTable, loginResponse);
			}
		});		
	}
}
