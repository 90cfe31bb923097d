/*
 * Handles the server reply to a token login, mirroring the password flow with an optional
 * ZLCallbackListener. On retcode 0 it reports step 1110 and passes the response map and listener
 * to FennoLorSDK.dealPwdLoginSuccess. Non-zero codes report step 1111 and, unless checkErrorType
 * returns true, show an error dialog that carries the listener. Transport errors close the dialog,
 * clear the logged-in flag and show a dialog with the same listener.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.log.utils.DaizongUtil;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;

import java.util.Map;

public class LoginWithTokenResponse extends HttpResponseListener {
	private final static String TAG = LoginWithTokenResponse.class.getSimpleName();
	private final Activity mContext;
	/**
	 * Null when the one-argument constructor is used; it is then passed on as null, as in the
	 * password flow.
	 */
	private ZLCallbackListener mListener;

	public LoginWithTokenResponse(Activity context) {
		mContext = context;
	}

	public LoginWithTokenResponse(Activity context, ZLCallbackListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	public void onResponse(String result) {
		// Writes the raw response to the Android log as well as to ZLLog.
		Log.e(TAG, "onResponse " + result);
		ZLLog.getInstance().d(TAG + " onResponse= " + result);
		Map<String, String> jsonResult = JSONUtil.getStringMap(result);
		// An empty map only produces a warning; a null retcode then leads to the final else
		// branch.
		if (jsonResult.size() <= 0) {
			// 可疑
			ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{url=" + url + ",requestParam=" + requestParam + "}");
		}

		FennoLorSDK.closeDialog();

		String retCode = jsonResult.get("retcode");
		if (retCode != null && !"".equals(retCode)) {
			if (retCode.equals("0")) {
				DaizongUtil.dzLogStepLogReport("1110", "", "Token 登录");
				FennoLorSDK.dealPwdLoginSuccess(mContext, jsonResult, mListener);
			} else {
				DaizongUtil.dzLogStepLogReport("1111", "", "Token 登录");
				ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + result + "}");
				// Returning here means neither a dialog nor mListener is involved for codes that
				// checkErrorType returns true for.
				if (FennoLorSDK.checkErrorType(retCode)) {
					return;
				}
				
				// For 10072 the server's forbid_message is shown when non-empty, otherwise the
				// generic description; mListener goes with both dialogs.
				if ("10072".equals(retCode)) {
					String forbidMessage = jsonResult.get("forbid_message");
					if (forbidMessage == null || "".equals(forbidMessage)) {
						FennoLorSDK.showDialogError(ErrorConstant.GetErrorDesc(retCode, jsonResult.containsKey("errormsg") ? jsonResult.get("errormsg") : ""), mListener);
					}else{
						FennoLorSDK.showDialogError(forbidMessage, mListener);
					}
				} else {
					FennoLorSDK.showDialogError(ErrorConstant.GetErrorDesc(retCode, jsonResult.containsKey("errormsg") ? jsonResult.get("errormsg") : ""), mListener);
					ZLLog.getInstance().d(TAG + " error: " + retCode);
				}
			}
		} else {
			// With no retcode the caller's listener is never handed to a dialog or to the login
			// handler, so it gets no signal from this branch.
			DaizongUtil.dzLogStepLogReport("1111", "", "Token 登录");
			// 可疑
			ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + result + "}");
		}
	}

	@Override
	public void onError(String errorCode) {
		DaizongUtil.dzLogStepLogReport("1111", "", "Token 登录");
		ZLLog.getInstance().d(TAG + " onError= " + errorCode);
		// Unlike the password flow's onError, this closes the loading dialog before showing the
		// error.
		FennoLorSDK.closeDialog();
		FennoLorSDK.mAccountInfo.setIsLogined(false);
		FennoLorSDK.showDialogError(FennoLorSDK.getResourceString(errorCode), mListener);
	}
}
