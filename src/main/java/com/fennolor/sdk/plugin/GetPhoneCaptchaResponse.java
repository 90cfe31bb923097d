/*
 * Handles the reply to the verification-code request issued by GetCaptchaRandKeyResponse. On
 * retcode "0" it shows a success toast, then either reports SDK_SELF_LOGIC_EXECUTE_SUCCESS to the
 * completion callback or starts a 60-second countdown on the get-code button, depending on which
 * constructor built it. Non-zero codes show an error dialog unless FennoLorSDK.checkErrorType
 * returns true for them, and transport errors show a dialog from resource strings.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.widget.TextView;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;

import java.util.Map;

public class GetPhoneCaptchaResponse extends HttpResponseListener {

    private final Activity mContext;
    private final String accountType;
    /**
     * Only one of complete_callback and mGetCaptchaBtn is set, each by its own constructor;
     * onResponse tests the callback first.
     */
    private ZLCallbackListener complete_callback;
    private TextView mGetCaptchaBtn;

    public GetPhoneCaptchaResponse(Activity context, String accountType, ZLCallbackListener callback) {
        super();
        mContext = context;
        this.accountType = accountType;
        this.complete_callback = callback;
    }
    public GetPhoneCaptchaResponse(Activity context, String accountType, TextView button) {
        super();
        mContext = context;
        this.accountType = accountType;
        mGetCaptchaBtn = button;
    }

    @Override
    public void onResponse(String responseString) {
        ZLLog.getInstance().d("GetPhoneCaptchaResponse=" + responseString);
        // 回应内容
        Map<String, String> responseMap = JSONUtil.getStringMap(responseString);

        if (responseMap.size() <= 0) {
            ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{" + "url="
                    + url + ",requestParam=" + requestParam + "}");
        }

        FennoLorSDK.closeDialog();
        String retCode = responseMap.get("retcode");
        // A missing retcode is only logged; neither the callback nor the button is touched.
        if (retCode == null || "".equals(retCode)) {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam="
                    + requestParam + ",responseParam=" + responseString + "}");

            return;
        }

        if (retCode.equals("0")) {
            // 成功
            try {
                // Any account type other than "cellphone" gets the email success message.
                if (accountType.equals("cellphone")) {
                    FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("get_phone_verification_code_success"));
                } else {
                    FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("get_email_verification_code_success"));
                }

                if(complete_callback != null) {
                    // The server's errormsg is passed along as the message; it is null when the
                    // reply has no such key.
                    complete_callback.onResponse(ZLSDKStatusCode.SDK_SELF_LOGIC_EXECUTE_SUCCESS, responseMap.get("errormsg"));
                } else {
                    // 启动计时器
                    int idSignVerified = mContext.getResources().getIdentifier("zl_sdk_first_sign_get_verified_text", "string", mContext.getPackageName());
                    // If the zl_sdk_first_sign_get_verified_text resource is missing,
                    // getIdentifier returns 0 and getString throws, which the catch turns into a
                    // parameter error dialog.
                    ButtonTimerUtil.startTimer(mGetCaptchaBtn, 60, "", mContext.getString(idSignVerified));
                }

            } catch (Exception ex) {
                String errorDesc = FennoLorSDK.getResourceString("parameter_error");
                FennoLorSDK.showDialogError(errorDesc, null);
            }
        }
        else {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam="
                    + requestParam + ",responseParam=" + responseString + "}");
            // When this returns true, no dialog is shown.
            if (FennoLorSDK.checkErrorType(retCode)) {
                return;
            }
            String errorDesc = "";
            if (responseMap.containsKey("errormsg")) {
                errorDesc = responseMap.get("errormsg");
            }
            String errorString = ErrorConstant.GetErrorDesc(retCode, errorDesc);
            FennoLorSDK.showDialogError(errorString, null);
            ZLLog.getInstance().d("GetPhoneCaptchaResponse" + " error: " + retCode);

        }
    }

    @Override
    public void onError(String errorCode) {
        // errorCode doubles as a resource key; the callback and button are not notified on
        // transport failure.
        String networkErrorDesc = FennoLorSDK.getResourceString(errorCode);
        FennoLorSDK.showDialogError(networkErrorDesc, null);
    }
}
