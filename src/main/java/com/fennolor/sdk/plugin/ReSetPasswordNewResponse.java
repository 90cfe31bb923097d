/*
 * Handles the server reply to a password reset. It parses the JSON body and closes the loading
 * dialog. On retcode 0 it shows a success toast and finishes the given activity when
 * checkCurContext allows. A non-zero code shows an error dialog unless checkErrorType returns
 * true; a missing retcode is only logged.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;

import java.util.Map;

public class ReSetPasswordNewResponse extends HttpResponseListener {
	protected Activity mContext;
	protected String username;
	protected String password;
	
	public ReSetPasswordNewResponse(Activity context, String username, String password) {
		this.password = password;
		this.username = username;
		this.mContext = context;		
	}

	@Override
	public void onResponse(String result) {
		ZLLog.getInstance().d("ReSetPasswordResponse=" + result);
		Map<String, String> jsonResult = JSONUtil.getStringMap(result);
		// An empty map is only logged; the retcode is then null and the final else branch runs.
		if (jsonResult.size() <= 0){
			// 可疑
			ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{url=" + url + ",requestParam=" + requestParam + "}");
		}

		FennoLorSDK.closeDialog();
		
		String retCode = jsonResult.get("retcode");
		if (retCode != null && !"".equals(retCode)) {
			if (retCode.equals("0")) {
				// success
				try {
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_change_succeed"));
					// The toast is already shown, so a false result leaves the activity open after
					// a successful reset.
					if (!FennoLorSDK.checkCurContext()) {
						return;
					}
					FennoLorSDK.finishActivity(mContext);
				} catch (Exception e) {
					// Any exception from the toast or finish step turns the success into a
					// parameter_error dialog.
					FennoLorSDK.showDialogError(FennoLorSDK.getResourceString("parameter_error"), null);
				}
				
			} else {
				// 可疑
				ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + result + "}");
				// When checkErrorType returns true, no dialog is shown.
				if(FennoLorSDK.checkErrorType(retCode)){
					return ;
				}
				FennoLorSDK.showDialogError(ErrorConstant.GetErrorDesc(retCode, jsonResult.containsKey("errormsg") ? jsonResult.get("errormsg") : ""), null);
				ZLLog.getInstance().d("ReSetPasswordNewResponse error: " + retCode);
			}
		}else {
			// 可疑
			ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + result + "}");
		}
	}

	@Override
	public void onError(String errorCode) {
		// Shows only the dialog named by errorCode; the loading dialog is not closed here.
		FennoLorSDK.showDialogError(FennoLorSDK.getResourceString(errorCode), null);
	}
}
