/*
 * Handles the server reply to an account-cancellation undo request and turns it into a status on
 * the caller's listener. A retcode of "0" reports SDK_SELF_USE_DIALOG_CONFIRM. A non-zero code
 * also reports that confirm status when FennoLorSDK.checkErrorType accepts it; otherwise it shows
 * an error dialog whose dismissal reports SDK_SELF_USE_DIALOG_CANCEL. Transport failures go
 * through onError, which also ends in a dialog and a cancel status.
 */
package com.fennolor.sdk.plugin;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;

import java.util.Map;

public class AccountCancelDeleteResponse extends HttpResponseListener {
    private static final String TAG = AccountCancelDeleteResponse.class.getSimpleName();
    /**
     * Receives every outcome except a reply without retcode, which goes to the SDK-wide
     * FennoLorSDK.mListener instead.
     */
    private final ZLCallbackListener mLoginCallListener;

    public AccountCancelDeleteResponse(ZLCallbackListener callListener) {
        this.mLoginCallListener = callListener;

    }

    @Override
    public void onResponse(String responseString) {
        ZLLog.getInstance().d(TAG + " = " + responseString);
        // 回应内容
        Map<String, String> responseMap = JSONUtil.getStringMap(responseString);

        // An empty map only logs a warning with the inherited url and requestParam; processing
        // goes on and lands in the missing-retcode branch, since the lookup below then yields
        // null.
        if (responseMap.size() <= 0) {
            ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{" + "url="
                    + url + ",requestParam=" + requestParam + "}");
        }

        // Closed before any branch, so every outcome of a parsed reply leaves no loading dialog
        // behind.
        FennoLorSDK.closeDialog();
        String retCode = responseMap.get("retcode");
        if (retCode == null || "".equals(retCode)) {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam="
                    + requestParam + ",responseParam=" + responseString + "}");
            // If the global listener is unset, a reply without retcode produces only the log line.
            if (FennoLorSDK.mListener != null) {
                FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "account cancel delete call back error!");
            }
            return;
        }

        if (retCode.equals("0")) {
            // 成功
            ZLLog.getInstance().d(TAG + " success");
            mLoginCallListener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM,"");
        }

        else {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam="
                    + requestParam + ",responseParam=" + responseString + "}");
            // When this check returns true, the code is reported as a confirm, exactly like
            // success, and no dialog appears.
            if (FennoLorSDK.checkErrorType(retCode)) {
                mLoginCallListener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM, "");
                return;
            }
            // An absent errormsg key becomes an empty description for GetErrorDesc.
            String errorDesc = responseMap.containsKey("errormsg") ? responseMap
                    .get("errormsg") : "";
            String errorString = ErrorConstant.GetErrorDesc(retCode, errorDesc);
            FennoLorSDK.showDialogError(errorString, new ZLCallbackListener() {
                /**
                 *
                 * @param statusCode
                 *            错误码
                 * @param errorMsg
                 *            错误信息
                 */
                @Override
                public void onResponse(ZLSDKStatusCode statusCode, String errorMsg) {
                    mLoginCallListener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CANCEL,"");

                }
            });
            ZLLog.getInstance().d(TAG + " retcode: " + retCode);

        }
    }

    @Override
    public void onError(String errorMsg) {
        ZLLog.getInstance().d(TAG + " errorCode: " + errorMsg);
        // errorMsg is used as a resource key, so the dialog text comes from the app's string
        // resources rather than the raw error.
        String errorString = FennoLorSDK.getResourceString(errorMsg);
        FennoLorSDK.showDialogError(errorString, new ZLCallbackListener() {
            /**
             *
             * @param statusCode
             *            错误码
             * @param errorMsg2
             *            错误信息
             */
            @Override
            public void onResponse(ZLSDKStatusCode statusCode, String errorMsg2) {
                mLoginCallListener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CANCEL,"");

            }
        });
    }
}
