/*
 * Handles the server's reply to an Alipay order request and either starts the payment or reports
 * failure. Each parsed reply first closes the loading dialog and calls
 * ZLPayActivity.resetCanSubmit. A retcode of "0" with notify info and signature posts a Runnable
 * to the main thread that hands the assembled order string to the activity's pay-SDK manager, then
 * stores the bill id in FennoLorSDK's current pay info when that info is for alipay. Failure paths
 * report PAY_FAIL with orderId, payType and errorCode to the SDK's pay listener, mostly after the
 * user dismisses an error dialog; onError reports transport failures at once.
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

public class GetAliPayBindInfoResponse extends HttpResponseListener {

    private static final String TAG = GetAliPayBindInfoResponse.class.getSimpleName();

    /**
     * Must be a ZLPayActivity for the payment to start; any other Activity makes the main-thread
     * Runnable do nothing.
     */
    protected Activity mContext;
    /**
     * Supplies the orderId placed in each failure report, including the one built by onError.
     */
    protected ZLPayInfo mZLPayInfo;

    public GetAliPayBindInfoResponse(Activity context, ZLPayInfo zlPayInfo) {
        super();
        mContext = context;
        mZLPayInfo = zlPayInfo;

    }

    @Override
    public void onResponse(String responseString) {
        ZLLog.getInstance().d(TAG + " = " + responseString);
        // 回应内容
        Map<String, String> responseMap = JSONUtil.getStringMap(responseString);

        if (responseMap.size() <= 0) {
            ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{" + "url="
                    + url + ",requestParam=" + requestParam + "}");
        }

        FennoLorSDK.closeDialog();
        ZLPayActivity.resetCanSubmit();
        // Shared by the dialog callbacks below, which fill it only when they fire; it is final so
        // the anonymous classes can capture it.
        final HashMap<String, String> resultParams = new HashMap<String, String>();
        final String retCode = responseMap.get("retcode");
        // A reply without retcode reports PAY_SERVER_ALI_ORDER_PARAMS_ERROR straight away, with no
        // dialog.
        if (retCode == null || "".equals(retCode)) {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam="
                    + requestParam + ",responseParam=" + responseString + "}");

            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR, "{\"className\":\"" + TAG + "\",\"retCode\":\"" + retCode + "\"}");
            // 发送申请充值失败的回调
            ZLPayCallbackListener listener = FennoLorSDK.getZLPayCallbackListener();
            if (listener != null) {
                resultParams.put("orderId", mZLPayInfo.getOrderId());
                resultParams.put("payType",
                        ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                resultParams.put("errorCode",
                        ZLPayCallbackListener.PayErrorCodeEnum.PAY_SERVER_ALI_ORDER_PARAMS_ERROR.getValue());
                listener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
            }
            return;

        }

        if (retCode.equals("0")) {
            try {
                // 成功,获取信息
                String sign = StringUtil.formatString(responseMap.get("sign"));
                String notifyInfo = StringUtil.formatString(responseMap.get("notifyinfo"));
                String signType = StringUtil.formatString(responseMap.get("sign_type"));
                String billId = StringUtil.formatString(responseMap.get("bill_id"));
                String orderId = StringUtil.formatString(responseMap.get("order_id"));
                String productId = StringUtil.formatString(responseMap.get("product_id"));
                String amount = StringUtil.formatString(responseMap.get("amount"));
                String currency = StringUtil.formatString(responseMap.get("currency"));
                // Gathers all extracted fields into one log string used by both missing-data
                // checks below.
                final String errorInfo = "{notifyInfo=" + notifyInfo + "sign=" + sign
                        + "sign_type=" + signType + "bill_id=" + billId + "order_id=" + orderId
                        + "product_id=" + productId + "amount=" + amount + "currency=" + currency
                        + "}";

                // Only these three fields are needed to build the payment request; if any is empty
                // the pay activities are cleared and the failure is reported once the error dialog
                // closes.
                if (notifyInfo.equals("") || sign.equals("") || signType.equals("")) {
                    // 回应中缺少支付信息
                    ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_PARAM_NULL, errorInfo);
                    FennoLorSDK.clearActivities();
                    String errorString = FennoLorSDK.getResourceString("error_pay_server");
                    FennoLorSDK.showDialogError(errorString, new ZLCallbackListener() {
                        @Override
                        public void onResponse(ZLSDKStatusCode statusCode, String errorMsg) {
                            ZLPayCallbackListener listener = FennoLorSDK
                                    .getZLPayCallbackListener();
                            if (listener != null) {
                                resultParams.put("orderId", mZLPayInfo.getOrderId());
                                resultParams.put("payType",
                                        ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                                resultParams.put("errorCode",
                                        ZLPayCallbackListener.PayErrorCodeEnum.PAY_SERVER_ALI_ORDER_PARAMS_ERROR
                                                .getValue());
                                listener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
                            }
                        }

                    });

                    return;
                }

                ZLLog.getInstance().i(LogStep.STEPCODE_PAY_ORDER_SUCCESS,
                        "{payType=ali,billId=" + billId + ",orderId=" + orderId + "}");

                // The order string appends the signature fields to notifyInfo, so notifyInfo a=1
                // with sign S and sign_type RSA becomes a=1&sign="S"&sign_type="RSA".
                FennoLorSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        String orderInfo;
                        orderInfo = notifyInfo + "&sign=\"" + sign + "\"&sign_type=\"" + signType
                                + "\"";
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("orderInfo", orderInfo);
                        if (mContext instanceof ZLPayActivity) {
                            ZLPayActivity zlPayActivity = (ZLPayActivity) mContext;
                            zlPayActivity.getPaySDKManager().pay(mContext, "ali_pay_type", params);
                        }
                    }

                });

                // This check comes after the payment Runnable has been posted, so missing bill or
                // order fields only produce a log entry; they neither stop the payment nor notify
                // the listener.
                if (FennoLorSDK.get_curPayInfo() == null || billId.equals("") || orderId.equals("")
                        || productId.equals("") || amount.equals("") || currency.equals("")) {
                    // 回应中缺少订单信息
                    ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_PARAM_NULL, errorInfo);
                    return;
                }

                // bill_id is stored only when the current pay info has pay_type "alipay"; other
                // pay types leave it untouched.
                String payType = FennoLorSDK.get_curPayInfo().get("pay_type");
                if (payType == null || !payType.equals("alipay")) {
                    return;
                }

                FennoLorSDK.get_curPayInfo().put("bill_id", billId);
            } catch (Exception ex) {
                // Any exception in the success block, including one from the current pay info, is
                // shown as a parameter error and reported as PAY_SERVER_ALI_ORDER_PARAMS_ERROR
                // after the dialog closes.
                ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_EXCEPTION, ex);
                String errorString = FennoLorSDK.getResourceString("parameter_error");
                FennoLorSDK.showDialogError(errorString, new ZLCallbackListener() {
                    @Override
                    public void onResponse(ZLSDKStatusCode statusCode, String errorMsg) {
                        ZLPayCallbackListener listener = FennoLorSDK
                                .getZLPayCallbackListener();
                        if (listener != null) {
                            resultParams.put("orderId", mZLPayInfo.getOrderId());
                            resultParams.put("payType",
                                    ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                            resultParams.put("errorCode",
                                    ZLPayCallbackListener.PayErrorCodeEnum.PAY_SERVER_ALI_ORDER_PARAMS_ERROR.getValue());
                            listener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
                        }
                    }

                });
            }

        }
        else {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam="
                    + requestParam + ",responseParam=" + responseString + "}");

            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR, "{\"className\":\"" + TAG + "\",\"retCode\":\"" + retCode + "\"}");
            // When checkErrorType returns true the reply ends here with no dialog and no PAY_FAIL
            // report.
            if (FennoLorSDK.checkErrorType(retCode)) {
                return;
            }
            String errorDesc = responseMap.containsKey("errormsg") ? responseMap.get("errormsg") : "";
            String errorString = ErrorConstant.GetErrorDesc(retCode, errorDesc);
            // Unlike the other failure paths, this report uses PayTypeEnum.SERVER and passes the
            // server's raw retcode as errorCode; a retcode of "7" is sent as "7" rather than as an
            // SDK enum value.
            FennoLorSDK.showDialogError(errorString, new ZLCallbackListener() {
                @Override
                public void onResponse(ZLSDKStatusCode statusCode, String errorMsg) {
                    // 发送申请充值失败的回调
                    ZLPayCallbackListener listener = FennoLorSDK.getZLPayCallbackListener();
                    if (listener != null) {
                        resultParams.put("orderId", mZLPayInfo.getOrderId());
                        resultParams.put("payType",
                                ZLPayCallbackListener.PayTypeEnum.SERVER.getValue());
                        resultParams.put("errorCode", retCode);
                        listener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
                    }
                }
            });
            ZLLog.getInstance().d(TAG + " errorCode: " + retCode);
        }
    }

    @Override
    public void onError(String errorCode) {
        // Transport failures show a dialog built from errorCode as a resource key but report
        // PAY_NO_NETWORK_ERROR at once, without waiting for the dialog; a fresh map is built
        // because no response map exists here.
        ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR,
                "{\"className\":\"" + TAG + "\",\"errorCode\":\"" + errorCode + "\"}");
        String networkErrorDesc = FennoLorSDK.getResourceString(errorCode);
        FennoLorSDK.showDialogError(networkErrorDesc, null);
        ZLPayActivity.resetCanSubmit();

        // 发送申请充值失败的回调
        ZLPayCallbackListener listener = FennoLorSDK.getZLPayCallbackListener();
        if (listener != null) {
            HashMap<String, String> resultParams = new HashMap<String, String>();
            resultParams.put("orderId", mZLPayInfo.getOrderId());
            resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
            resultParams.put("errorCode",
                    ZLPayCallbackListener.PayErrorCodeEnum.PAY_NO_NETWORK_ERROR.getValue());
            listener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
        }
    }
}
