/*
 * Handles the server's reply to a pay-order request made from the pay screen and starts the
 * third-party payment when the reply is complete. The reply is parsed into a string map, the
 * dialog is closed, the pay activity's submit flag is reset, and the code branches on "retcode".
 * On "0" it reads fifteen fields and, if the nine required ones are non-empty, posts a Runnable to
 * the main thread that hands them to the activity's pay SDK manager. It then records "bill_id" in
 * the SDK's current pay-info map. Every failure path fills one per-response resultParams map with
 * orderId, payType and errorCode and reports PAY_FAIL to the SDK's ZLPayCallbackListener. Most
 * paths do this when the error dialog calls back.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.view.activities.ZLPayActivity;

import java.util.HashMap;
import java.util.Map;

public class GetTenPayBindInfoResponse extends HttpResponseListener {
    private static final String TAG = "GetTenPayBindInfoResponse";

    protected Activity mContext;
    /**
     * Source of the orderId placed in every PAY_FAIL result.
     */
    protected ZLPayInfo mZLPayInfo;

    public GetTenPayBindInfoResponse(Activity context, ZLPayInfo zlPayInfo) {
        mContext = context;
        mZLPayInfo = zlPayInfo;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fennolor.sdk.http.HttpResponseListener#onResponse(java.lang.String)
     */
    @Override
    public void onResponse(String responseValue) {
        ZLLog.getInstance().d(TAG + " = " + responseValue);
        Map<String, String> responseMap = JSONUtil.getStringMap(responseValue);

        if (responseMap.size() <= 0) {
            ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION,
                    "{url=" + url + "," + "requestParam=" + requestParam + "}");
        }

        FennoLorSDK.closeDialog();
        // Called on every response before branching, so each outcome, success or failure, resets
        // the submit flag.
        ZLPayActivity.resetCanSubmit();
        // Declared final and created once per response so the anonymous dialog callbacks below can
        // fill it; only one failure path runs per response, so its keys are never mixed.
        final HashMap<String, String> resultParams = new HashMap<>();

        // 获取retCode
        final String retCode = responseMap.get("retcode");
        if (null != retCode && !("".equals(retCode))) {
            if (!retCode.equals("0")) {
                ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE,
                        "{url=" + url + "," + "requestParam=" + requestParam + "," + "responseParam=" + responseValue + "}");
                ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR,
                        "{\"className\":" + "\"" + TAG + "\"" + ",\"retCode\":" + "\"" + retCode + "\"}");

                // When checkErrorType returns true the method returns here, so no dialog appears
                // and the pay listener never gets PAY_FAIL for this order.
                if (FennoLorSDK.checkErrorType(retCode)) {
                    return;
                }

                String errorDesc = "";
                if (responseMap.containsKey("errormsg")) {
                    errorDesc = responseMap.get("errormsg");
                }
                // Message text comes from the retcode plus the server's "errormsg", or an empty
                // description when that key is missing.
                String errorStr = ErrorConstant.GetErrorDesc(retCode, errorDesc);
                FennoLorSDK
                        .showDialogError(
                                errorStr,
                                new ZLCallbackListener() {

                                    @Override
                                    public void onResponse(ZLSDKStatusCode status, String data) {
                                        ZLPayCallbackListener listener = FennoLorSDK.getZLPayCallbackListener();
                                        if (listener != null) {
                                            resultParams.put("orderId", mZLPayInfo.getOrderId());
                                            // Only this path reports payType SERVER and passes the
                                            // server's own retcode as errorCode; the other failure
                                            // paths use ANDROID with a fixed client-side code.
                                            resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.SERVER.getValue());
                                            resultParams.put("errorCode", retCode);
                                            listener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
                                        }
                                    }
                                });

                ZLLog.getInstance().d(TAG + " errorCode: " + retCode);
            } else {
                try {
                    // formatString is applied to every field, and its results are checked with
                    // isEmpty() below, so a key missing from the map is handled the same way as an
                    // empty value.
                    String sig = StringUtil.formatString(responseMap.get("sig"));
                    String nonce = StringUtil.formatString(responseMap.get("nonce"));
                    String appId = StringUtil.formatString(responseMap.get("appId"));
                    String tokenId = StringUtil.formatString(responseMap.get("tokenId"));
                    String pubAcc = StringUtil.formatString(responseMap.get("pubAcc"));
                    String bargainorId = StringUtil.formatString(responseMap.get("bargainorId"));
                    String serialNumber = StringUtil.formatString(responseMap.get("serialNumber"));
                    String timeStamp = StringUtil.formatString(responseMap.get("timeStamp"));
                    String callbackScheme = StringUtil.formatString(responseMap.get("callbackScheme"));
                    String sigType = StringUtil.formatString(responseMap.get("sigType"));
                    String bill_id = StringUtil.formatString(responseMap.get("bill_id"));
                    String order_id = StringUtil.formatString(responseMap.get("order_id"));
                    String product_id = StringUtil.formatString(responseMap.get("product_id"));
                    String amount = StringUtil.formatString(responseMap.get("amount"));
                    String currency = StringUtil.formatString(responseMap.get("currency"));

                    // Holds all fifteen values so either param-null log below records the whole
                    // reply.
                    String error_log_info = "{appId=" + appId + "sign=" + sig + "nonce=" + nonce + "tokenId=" + tokenId + "pubAcc=" + pubAcc
                            + "bargainorId=" + bargainorId + "serialNumber=" + serialNumber + "callbackScheme=" + callbackScheme + "sign_type="
                            + sigType + "timeStamp=" + timeStamp
                            + "bill_id=" + bill_id + "order_id=" + order_id + "product_id=" + product_id + "amount=" + amount + "currency=" + currency + "}";
                    // Nine fields must be non-empty to launch payment; pubAcc and the five bill
                    // fields are not part of this check.
                    if (!sig.isEmpty() && !nonce.isEmpty() && !appId.isEmpty() && !tokenId.isEmpty() && !bargainorId.isEmpty()
                        && !serialNumber.isEmpty() && !timeStamp.isEmpty() && !callbackScheme.isEmpty() && !sigType.isEmpty()) {
                        ZLLog.getInstance().i(LogStep.STEPCODE_PAY_ORDER_SUCCESS, "{payType=qq,billId=" + bill_id + ",orderId=" + order_id + "}");

                        Runnable tenpay = new Runnable() {

                            @Override
                            public void run() {
                                Map<String, String> payParams = new HashMap<String, String>();
                                payParams.put("appId", appId);
                                payParams.put("serialNumber", serialNumber);
                                payParams.put("callbackScheme", callbackScheme);
                                payParams.put("tokenId", tokenId);
                                payParams.put("pubAcc", pubAcc);
                                // The hint is always sent as an empty string; pubAcc itself may
                                // also be empty.
                                payParams.put("pubAccHint", "");
                                payParams.put("nonce", nonce);
                                payParams.put("timeStamp", timeStamp);
                                payParams.put("bargainorId", bargainorId);
                                payParams.put("sig", sig);
                                payParams.put("sigType", sigType);

                                // The payment only starts when the context is a ZLPayActivity; any
                                // other Activity makes the Runnable do nothing and no failure is
                                // reported.
                                if (mContext instanceof ZLPayActivity) {
                                    ((ZLPayActivity) mContext).getPaySDKManager().pay(mContext, "ten_pay_type", payParams);
                                }
                            }
                        };
                        // The payment is posted before the bill fields are checked, so missing
                        // bill_id, order_id, product_id, amount or currency only logs and returns
                        // below while payment still proceeds, with no PAY_FAIL.
                        FennoLorSDK.runOnMainThread(tenpay);
                        Map<String, String> payInfoMap;
                        // All five bill fields must be non-empty and a current pay-info map must
                        // exist before bill_id is recorded.
                        if (FennoLorSDK.get_curPayInfo() != null && !bill_id.equals("") && !order_id.equals("") && !product_id.equals("") && !amount.equals("") && !currency.equals("")) {
                            payInfoMap = FennoLorSDK.get_curPayInfo();
                            String pay_type = payInfoMap.get("pay_type");
                            // bill_id is written into the map returned by get_curPayInfo only when
                            // its "pay_type" matches the value checked here; otherwise nothing is
                            // stored but the method still ends normally.
                            if (null != pay_type && pay_type.equals("tenpay")) {
                                payInfoMap.put("bill_id", bill_id);
                            }
                        } else {
                            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_PARAM_NULL, error_log_info);
                            return;
                        }
                    } else {
                        ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_PARAM_NULL, error_log_info);
                        // Activities are cleared before the error dialog is shown, and PAY_FAIL is
                        // sent only once that dialog calls back.
                        FennoLorSDK.clearActivities();
                        String errorStr = FennoLorSDK.getResourceString("error_pay_server");
                        FennoLorSDK.showDialogError(errorStr, new ZLCallbackListener() {

                            @Override
                            public void onResponse(ZLSDKStatusCode status, String data) {
                                ZLPayCallbackListener zlPayCallbackListener = FennoLorSDK.getZLPayCallbackListener();
                                if (zlPayCallbackListener != null) {
                                    resultParams.put("orderId", mZLPayInfo.getOrderId());
                                    resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                                    resultParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_SERVER_QQ_ORDER_PARAMS_ERROR.getValue());
                                    zlPayCallbackListener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception from reading fields or posting the Runnable ends in the
                    // generic parameter-error dialog, reported with the same errorCode as the
                    // missing-fields path.
                    ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_EXCEPTION, e);
                    FennoLorSDK.showDialogError(FennoLorSDK.getResourceString(
                            "parameter_error"), new ZLCallbackListener() {
                        @Override
                        public void onResponse(ZLSDKStatusCode status, String data) {
                            ZLPayCallbackListener zlPayCallbackListener = FennoLorSDK.getZLPayCallbackListener();
                            if (zlPayCallbackListener != null) {
                                resultParams.put("orderId", mZLPayInfo.getOrderId());
                                resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                                resultParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_SERVER_QQ_ORDER_PARAMS_ERROR.getValue());
                                zlPayCallbackListener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
                            }
                        }
                    });
                }
            }
        } else {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE,
                    "{url=" + url + "," + "requestParam=" + requestParam + "," + "responseParam=" + responseValue + "}");

            // Here retCode is null or empty, so the log shows that value as it stands.
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR,
                    "{\"className\":" + "\"" + TAG + "\"" + ",\"retCode\":" + "\""
                            + retCode
                            + "\"}");
            // With no retcode there is no dialog; PAY_FAIL is reported at once, using the same
            // errorCode as the missing-fields case.
            ZLPayCallbackListener zlPayCallbackListener = FennoLorSDK.getZLPayCallbackListener();
            if (zlPayCallbackListener != null) {
                resultParams.put("orderId", mZLPayInfo.getOrderId());
                resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                resultParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_SERVER_QQ_ORDER_PARAMS_ERROR.getValue());
                zlPayCallbackListener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.fennolor.sdk.http.HttpResponseListener#onError(java.lang.String)
     */
    @Override
    public void onError(String errorMsg) {
        ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR,
                "{\"className\":" + "\"" + TAG + "\"" + ",\"errorCode\":" + "\"" + errorMsg + "\"}");

        // errorMsg is used as a resource key for the dialog text, and the callback is null, so the
        // PAY_FAIL report below does not wait for the dialog.
        FennoLorSDK.showDialogError(FennoLorSDK.getResourceString(errorMsg), null);

        // Resets the submit flag as onResponse does, so a transport failure leaves the pay screen
        // in the same state as a server reply.
        ZLPayActivity.resetCanSubmit();
        ZLPayCallbackListener zlPayCallbackListener = FennoLorSDK.getZLPayCallbackListener();
        if (zlPayCallbackListener != null) {
            final HashMap<String, String> resultParams = new HashMap<>();
            resultParams.put("orderId", mZLPayInfo.getOrderId());
            resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
            // Transport failures are reported with the no-network code, whatever errorMsg
            // contained.
            resultParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_NO_NETWORK_ERROR.getValue());
            zlPayCallbackListener.onResponse(
                    ZLSDKStatusCode.PAY_FAIL, resultParams);
        }
    }
}
