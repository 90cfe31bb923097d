/*
 * Handles the server reply to a real-name verification request. A zero retcode shows a success
 * toast, notifies the caller, removes the current account's stored type, and then runs the
 * password-login success handling with the reply's fields. A non-zero retcode shows an error
 * dialog that includes the remaining attempt count. The caller is notified only for retcode 10130,
 * and that case is still reported as a success status. A missing retcode, a code claimed by
 * checkErrorType and a network error leave mZLCallbackListener uncalled. Step report 1120 is sent
 * on the success path and 1121 on every failure path.
 */
package com.fennolor.sdk.presenter;

import android.app.Activity;
import android.content.Context;

import com.fennolor.log.ZLLog;
import com.fennolor.log.utils.DaizongUtil;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;

import java.util.Map;

public class RealNameAuthResponse extends HttpResponseListener {

    private static final String TAG = RealNameAuthResponse.class.getSimpleName();

    /**
     * Cast to Activity for the login step, so passing any other Context makes that cast throw, and
     * the catch block below only logs it.
     */
    private final Context mContext;
    private final ZLCallbackListener mZLCallbackListener;

    public RealNameAuthResponse(Context context, ZLCallbackListener zlCallbackListener) {
        this.mContext = context;
        this.mZLCallbackListener = zlCallbackListener;
    }

    @Override
    public void onResponse(String response) {

        ZLLog.getInstance().d("RealNameAuthResponse= " + response);

        // Closed before parsing, so the dialog is gone even when the method returns early.
        FennoLorSDK.closeDialog();

        final Map<String, String> stringMap = JSONUtil.getStringMap(response);
        if(stringMap.size() <= 0){
            ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION,
                    "{url=" + url + ",requestParam=" + requestParam + "}");
        }

        final String retCode = stringMap.get("retcode");
        // A missing or empty retcode returns after logging, with no dialog and no callback.
        if(retCode == null || retCode.equals("")){
            DaizongUtil.dzLogStepLogReport("1121", "", "");
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE,
                    "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + response + "}");
            return;
        }

        if(!retCode.equals("0")) // 请求失败
        {
            DaizongUtil.dzLogStepLogReport("1121", "", "");
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE,
                    "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + response + "}");

            if(FennoLorSDK.checkErrorType(retCode)){
                return;
            }

            // The verification-specific description takes priority; the generic description built
            // from retCode and errormsg is used only when it is null.
            String description = ErrorConstant.GetRealNameErrorDesc(retCode);
            if (description == null){
                String msg = "";
                if (stringMap.containsKey("errormsg")) {
                    msg = stringMap.get("errormsg");
                }
                description = ErrorConstant.GetErrorDesc(retCode, msg);
            }

            // The remaining count is maxAuthCount minus authCount, with 3 and 0 as defaults when
            // absent; max 3 and count 1 give 2. A non-numeric value leaves 0 through the empty
            // catch, and a count above the maximum is clamped to 0 below.
            int remainAuthCount = 0;
            try {
                String authCountStr = stringMap.get("authCount") != null ? stringMap.get("authCount") : "0";
                String maxAuthCountStr = stringMap.get("maxAuthCount") != null ? stringMap.get("maxAuthCount") : "3";
                remainAuthCount = Integer.parseInt(maxAuthCountStr) - Integer.parseInt(authCountStr);
            } catch (Exception e) {

            }
            if (remainAuthCount < 0) {
                remainAuthCount = 0;
            }
            // Every %s in the resource text is replaced with the count, and the result is appended
            // to the description in the dialog.
            String remainAuthCountStr = FennoLorSDK.getResourceString("zl_common_sdk_real_name_auth_remain_auth_times").replace("%s", String.valueOf(remainAuthCount));

            FennoLorSDK.showDialogError(description + "（" + remainAuthCountStr + ")", null);

            // Code 10130 still reports SDK_SELF_LOGIC_EXECUTE_SUCCESS to the caller, after the
            // error dialog has been shown.
            if (retCode.equals("10130")) {
                mZLCallbackListener.onResponse(ZLSDKStatusCode.SDK_SELF_LOGIC_EXECUTE_SUCCESS, "已经实名认证");
            }

            ZLLog.getInstance().d(TAG + " error: " + retCode);
            return;
        }

        try {
            DaizongUtil.dzLogStepLogReport("1120", "", "");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("zl_common_sdk_real_name_auth_success_tip"));
            // The caller is notified before the account and login steps, so a later exception,
            // which the catch only logs, does not undo this success report.
            mZLCallbackListener.onResponse(ZLSDKStatusCode.SDK_SELF_LOGIC_EXECUTE_SUCCESS, "实名认证成功");
            AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
            if (key != null) {
                FennoLorSDK.getAccountInfo().removeAccountType(key);
            }
            // 登录成功
            FennoLorSDK.dealPwdLoginSuccess((Activity) mContext, stringMap, null);
        } catch (Exception ex){
            ZLLog.getInstance().d("RealNameAuthResponse exists exception");
        }


    }

    /**
     * On a network failure, errorKey is used as the resource key for the dialog text, and
     * mZLCallbackListener is not called.
     */
    @Override
    public void onError(String errorKey) {
        DaizongUtil.dzLogStepLogReport("1121", "", "");
        // Closes the loading dialog before the error dialog, as onResponse does.
        FennoLorSDK.closeDialog();
        FennoLorSDK.showDialogError(FennoLorSDK.getResourceString(errorKey), null);
    }
}
