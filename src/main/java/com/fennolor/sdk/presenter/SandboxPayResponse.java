/*
 * Interprets the server's reply to a sandbox payment and reports the result to the listener given
 * at construction. Retcode "0" is reported at once as PAY_SUCCESS, with no third-party pay step. A
 * missing retcode and a network error report PAY_FAIL immediately. A non-zero retcode reports only
 * once its error dialog calls back, and a code claimed by checkErrorType reports nothing. Every
 * report is skipped when the listener is null.
 */
package com.fennolor.sdk.presenter;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;

import java.util.HashMap;
import java.util.Map;

public class SandboxPayResponse extends HttpResponseListener {

    private static final String TAG = SandboxPayResponse.class.getSimpleName();

    final private ZLPayInfo mZLPayInfo;
    /**
     * Fixed at construction, unlike GetDYPayBindInfoResponse, which looks up the listener at each
     * report; it may be null, and each report checks for that.
     */
    final private ZLPayCallbackListener mListener;

    public SandboxPayResponse(ZLPayInfo zlPayInfo, ZLPayCallbackListener listener) {
        this.mZLPayInfo = zlPayInfo;
        this.mListener = listener;
    }

    @Override
    public void onResponse(String response) {
        ZLLog.getInstance().d(TAG + " = " +response);

        final Map<String, String> stringMap = JSONUtil.getStringMap(response);

        // An empty map only logs a warning, and the missing retcode then takes the failure branch
        // below.
        if(stringMap.size() <= 0){
            ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION,
                    "{url=" + url + ",requestParam=" + requestParam + "}");
        }

        // The loading dialog is closed before any branch, so it is gone on every path.
        FennoLorSDK.closeDialog();

        // Created once per response and captured by the dialog callback below; only the branch
        // that runs fills it.
        final HashMap<String, String> resultParams = new HashMap<>();
        final String retCode = stringMap.get("retcode");     // 返回码

        // Reports at once, without a dialog, using the generic server-params error code and the
        // ANDROID pay type.
        if(retCode == null || "".equals(retCode)){
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE,
                    "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + response + "}");
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR, "{\"className\":\"" + TAG + "\",\"retCode\":\"" + retCode +"\"}");

            if (mListener != null) {
                resultParams.put("orderId", this.mZLPayInfo.getOrderId());
                resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                resultParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_SERVER_PARAMS_ERROR.getValue());
                mListener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
            }

            return;
        }

        if(!retCode.equals("0")) // 请求失败
        {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE,
                    "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + response + "}");
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR, "{\"className\":\"" + TAG + "\",\"retCode\":\"" + retCode +"\"}");

            // When checkErrorType returns true, the method returns with no dialog from this class
            // and no report to mListener.
            if(FennoLorSDK.checkErrorType(retCode)){
                return;
            }

            String msg = "";
            if (stringMap.containsKey("errormsg")) {
                msg = stringMap.get("errormsg");
            }

            // The PAY_FAIL report waits for the dialog callback and carries the SERVER pay type
            // with the raw retCode as errorCode.
            FennoLorSDK.showDialogError(ErrorConstant.GetErrorDesc(retCode, msg), new ZLCallbackListener() {
                @Override
                public void onResponse(ZLSDKStatusCode statusCode, String data) {
                    final ZLPayCallbackListener listener = SandboxPayResponse.this.mListener;
                    if(listener != null) {
                        resultParams.put("orderId", mZLPayInfo.getOrderId());
                        resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.SERVER.getValue());
                        resultParams.put("errorCode", retCode);
                        listener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
                    }
                }
            });

            ZLLog.getInstance().d(TAG + " errorCode: " + retCode);
            return;
        }

        // A success report carries only mZLPayInfo's orderId and the ANDROID pay type; no fields
        // from the server reply are passed on.
        if (mListener != null) {
            resultParams.put("orderId", mZLPayInfo.getOrderId());
            resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
            mListener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, resultParams);
        }
    }

    @Override
    public void onError(String errorKey) {
        ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR, "{\"className\":\"" + TAG + "\",\"errorCode\":\"" + errorKey +"\"}");

        // closeDialog is not called here, unlike in onResponse.
        FennoLorSDK.showDialogError(FennoLorSDK.getResourceString(errorKey), null);

        // Reports immediately with the no-network code, without waiting for the dialog.
        if (mListener != null) {
            final HashMap<String, String> resultParams = new HashMap<>();
            resultParams.put("orderId", this.mZLPayInfo.getOrderId());
            resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
            resultParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_NO_NETWORK_ERROR.getValue());
            mListener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
        }
    }

}
