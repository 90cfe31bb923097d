/*
 * Handles the server reply to a username and password login. It parses the JSON body and closes
 * the loading dialog. On retcode 0 it reports step 1110 and passes the whole response map to
 * FennoLorSDK.dealPwdLoginSuccess with no listener. Other outcomes report step 1111 and, unless
 * checkErrorType returns true, show an error dialog. onError also clears the logged-in flag.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.log.utils.DaizongUtil;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;

import java.util.Map;

public class LoginWithPwdResponse extends HttpResponseListener {
	protected Activity mContext;
	public static final String TAG = LoginWithPwdResponse.class.getSimpleName();

	public LoginWithPwdResponse(Activity context) {
		mContext = context;
	}

	@Override
	public void onResponse(String result) {
		ZLLog.getInstance().d("LoginWithPwdResponse=" + result);
		Map<String, String> jsonResult = JSONUtil.getStringMap(result);
		// An empty map is only logged; the retcode lookup then returns null and the last else
		// branch runs.
		if (jsonResult.size() <= 0) {
			// 可疑
			ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{url=" + url + ",requestParam=" + requestParam + "}");
		}

		FennoLorSDK.closeDialog();

		String retCode = jsonResult.get("retcode");
		if (retCode != null && !"".equals(retCode)) {
			if (retCode.equals("0")) {
				DaizongUtil.dzLogStepLogReport("1110", "", "密码登录");
				FennoLorSDK.dealPwdLoginSuccess(mContext, jsonResult, null);
			} else {
				DaizongUtil.dzLogStepLogReport("1111", "", "密码登录");
				ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + result + "}");
				// A true result ends handling without showing any dialog.
				if (FennoLorSDK.checkErrorType(retCode)) {
					return;
				}
				
				// For 10072 the server's forbid_message is preferred; a null or empty one falls
				// back to the generic description from GetErrorDesc.
				if ("10072".equals(retCode)) {
					String forbidMessage = jsonResult.get("forbid_message");
					if (forbidMessage == null || "".equals(forbidMessage)) {
						FennoLorSDK.showDialogError(ErrorConstant.GetErrorDesc(retCode, jsonResult.containsKey("errormsg") ? jsonResult.get("errormsg") : ""), null);
					} else {
						FennoLorSDK.showDialogError(forbidMessage, null);
					}
				} else {
					FennoLorSDK.showDialogError(ErrorConstant.GetErrorDesc(retCode, jsonResult.containsKey("errormsg") ? jsonResult.get("errormsg") : ""), null);
					ZLLog.getInstance().d("LoginWithPwdResponse error: " + retCode);
				}
			}
		} else {
			// A missing or empty retcode is only reported and logged; the user sees no dialog.
			DaizongUtil.dzLogStepLogReport("1111", "", "密码登录");
			// 可疑
			ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + result + "}");
		}
	}

	@Override
	public void onError(String errorCode) {
		DaizongUtil.dzLogStepLogReport("1111", "", "密码登录");
		// Only transport errors reset the logged-in flag; the server-error branches of onResponse
		// leave it unchanged.
		FennoLorSDK.mAccountInfo.setIsLogined(false);
		FennoLorSDK.showDialogError(FennoLorSDK.getResourceString(errorCode), null);
	}
}
