/*
 * Reads the server's bind reply for a DY order and, when the reply has a non-empty sdk_param,
 * passes a PayInfo to the union pay service on the main thread. The service's callback then
 * reports success or failure. When a listener is registered, a missing retcode, an empty sdk_param
 * or an exception while reading fields ends in a PAY_FAIL report. So does a non-zero retcode,
 * unless checkErrorType claims it. Most of these reports wait for the error dialog to call back.
 * One resultParams map per response is shared by whichever branch runs, and that branch fills
 * orderId, payType and, on failure, errorCode before calling the listener.
 */
package com.fennolor.sdk.presenter;

import android.app.Activity;
import android.util.Log;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.optional.union.api.IUnionService;
import com.bytedance.ttgame.tob.optional.union.api.pay.IPayCallback;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayInfo;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayResult;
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
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the server reply that binds a game order to a DY payment, then starts the union SDK pay
 * flow. Each outcome is reported to the ZLPayCallbackListener that FennoLorSDK returns at the moment
 * of reporting, not one fixed at construction.
 */
public class GetDYPayBindInfoResponse extends HttpResponseListener {

    private static final String TAG = GetDYPayBindInfoResponse.class.getSimpleName();

    /**
     * The Activity handed to the union pay service when the payment is started.
     */
    private final Activity mContext;

    /**
     * Supplies the client orderId for failure reports made before the server's order_id is used,
     * plus the amount and product name sent to the pay service.
     */
    final private ZLPayInfo mZLPayInfo;

    public GetDYPayBindInfoResponse(Activity context, ZLPayInfo zlPayInfo){
        mContext = context;
        mZLPayInfo = zlPayInfo;
    }

    @Override
    public void onResponse(String response) {
        ZLLog.getInstance().d(TAG  + " = " +response);
        // An empty map only logs a warning and processing continues, so the absent retcode then
        // takes the failure branch below.
        final Map<String, String> stringMap = JSONUtil.getStringMap(response);

        if(stringMap.size() <= 0){
            ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION,
                    "{url=" + url + ",requestParam=" + requestParam + "}");
        }

        // The loading dialog is closed before any branch, so it is gone on every path, including
        // the early returns.
        FennoLorSDK.closeDialog();

        // Created once per response and captured by the anonymous callbacks below; only the branch
        // that actually runs writes into it.
        final HashMap<String, String> resultParams = new HashMap<>();
        final String retCode = stringMap.get("retcode");     // 返回码

        // A missing or empty retcode reports at once, without a dialog, using the DY order-params
        // error code and the ANDROID pay type.
        if(retCode == null || "".equals(retCode)){
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE,
                    "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + response + "}");
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR, "{\"className\":\"" + TAG + "\",\"retCode\":\"" + retCode +"\"}");

            // The listener is looked up at report time; if none is registered, the failure is only
            // logged.
            ZLPayCallbackListener listener = FennoLorSDK.getZLPayCallbackListener();
            if (listener != null) {
                resultParams.put("orderId", this.mZLPayInfo.getOrderId());
                resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                resultParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_SERVER_DY_ORDER_PARAMS_ERROR.getValue());
                listener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
            }

            return;
        }

        if(!retCode.equals("0")) // 请求失败
        {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE,
                    "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + response + "}");
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR, "{\"className\":\"" + TAG + "\",\"retCode\":\"" + retCode +"\"}");

            // When checkErrorType returns true, the method returns here, so this class shows no
            // error dialog and reports no pay result for this response.
            if(FennoLorSDK.checkErrorType(retCode)){
                return;
            }

            // errormsg is optional; when it is absent an empty string is passed, and GetErrorDesc
            // builds the dialog text from it and retCode.
            String msg = "";
            if (stringMap.containsKey("errormsg")) {
                msg = stringMap.get("errormsg");
            }

            // The PAY_FAIL report is sent only when the dialog invokes this callback, not at the
            // moment the dialog is shown.
            FennoLorSDK.showDialogError(ErrorConstant.GetErrorDesc(retCode, msg), new ZLCallbackListener() {
                @Override
                public void onResponse(ZLSDKStatusCode statusCode, String data) {
                    ZLPayCallbackListener listener = FennoLorSDK.getZLPayCallbackListener();
                    if (listener != null) {
                        resultParams.put("orderId", mZLPayInfo.getOrderId());
                        // Unlike the other failure paths, this one reports the SERVER pay type and
                        // passes the server's raw retCode as errorCode.
                        resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.SERVER.getValue());
                        resultParams.put("errorCode", retCode);
                        listener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
                    }
                }
            });

            ZLLog.getInstance().d(TAG + " errorCode: " + retCode);
            return;
        }


        // 请求成功

        try
        {
            // Every field goes through formatString, but sdk_param is the only one checked for
            // emptiness; the others are used as returned.
            final String sdk_param = StringUtil.formatString(stringMap.get("sdk_param"));

            final String bill_id = StringUtil.formatString(stringMap.get("bill_id"));

            final String order_id = StringUtil.formatString(stringMap.get("order_id"));

            final String product_id = StringUtil.formatString(stringMap.get("product_id"));

            // The server's amount and currency appear only in the log text; the amount charged
            // comes from mZLPayInfo further down.
            String amount = StringUtil.formatString(stringMap.get("amount"));

            String currency = StringUtil.formatString(stringMap.get("currency"));

            String errorInfo = "{sdk_param=" + sdk_param + "bill_id=" + bill_id + "order_id=" + order_id + "product_id=" + product_id +
                    "amount=" + amount + "currency=" + currency + "}";
            // An empty sdk_param stops the flow before the pay service is reached: activities are
            // cleared and the failure is reported through the dialog callback with the DY
            // order-params code.
            if (sdk_param.equals("")) {
                ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_PARAM_NULL, errorInfo);
                // SDK参数有问题
                FennoLorSDK.clearActivities();
                FennoLorSDK.showDialogError(FennoLorSDK.getResourceString("error_pay_server"),
                        new ZLCallbackListener() {
                            @Override
                            public void onResponse(ZLSDKStatusCode statusCode, String data) {
                                final ZLPayCallbackListener listener = FennoLorSDK.getZLPayCallbackListener();
                                if(listener != null) {
                                    resultParams.put("orderId", mZLPayInfo.getOrderId());
                                    resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                                    resultParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_SERVER_DY_ORDER_PARAMS_ERROR.getValue());
                                    listener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
                                }
                            }
                        });
            } else {
                ZLLog.getInstance().i(LogStep.STEPCODE_PAY_ORDER_SUCCESS, "{payType=dy,billId=" + bill_id + ",orderId=" + order_id + "}");

                // The PayInfo is built and the union pay call is made inside this Runnable on the
                // main thread; its results arrive through the IPayCallback below.
                FennoLorSDK.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        PayInfo payInfo = new PayInfo();
                        payInfo.setCpOrderId(order_id);
                        // The amount sent is mZLPayInfo's amount parsed as whole cents, so "600"
                        // becomes 600; a string that is not an integer makes parseInt throw a
                        // NumberFormatException.
                        payInfo.setAmountInCent(Integer.parseInt(mZLPayInfo.getAmount()));
                        payInfo.setProductId(product_id);
                        payInfo.setProductName(mZLPayInfo.getProduct_name());
                        payInfo.setSdkParam(sdk_param);
                        IUnionService service = (IUnionService) GBCommonSDK.getService(IUnionService.class);
                        service.pay(mContext, payInfo, new IPayCallback<PayResult>() {
                            @Override
                            public void onSuccess(PayResult payResult) {
                                Log.e(TAG, "onPayResponse dy pay success");

                                ZLLog.getInstance().i(LogStep.STEPCODE_PAY_SUCCESS, "{payType=dy,orderId=" + order_id + "}");
                                // Success reports carry the server's order_id and the DY pay type,
                                // with no errorCode entry.
                                final ZLPayCallbackListener listener = FennoLorSDK.getZLPayCallbackListener();
                                if (listener != null) {
                                    resultParams.put("orderId", order_id);
                                    resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.DY.getValue());
                                    listener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, resultParams);
                                }

                            }

                            @Override
                            public void onFailed(PayResult payResult) {


                                Log.e(TAG, "onPayResponse dy pay failed");
                                // If payResult is null, errorCodeStr stays an empty string and the
                                // report still goes out with that empty code.
                                String errorCodeStr = "";
                                if(payResult != null){
                                    errorCodeStr = String.valueOf(payResult.getSdkCode());
                                }
                                ZLLog.getInstance().i(LogStep.STEPCODE_PAY_FAIL, "{payType=dy,errorCode=" + errorCodeStr + "}");
                                final ZLPayCallbackListener listener = FennoLorSDK.getZLPayCallbackListener();
                                if(listener != null){
                                    resultParams.put("orderId", order_id);
                                    resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.DY.getValue());
                                    resultParams.put("errorCode", errorCodeStr);
                                    listener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
                                }

                                // The third-party error notice is sent whether or not a listener
                                // was registered, and only after any listener has been called.
                                FennoLorSDK.thirdSDKCallbackPayErrorNotify("tiktok", errorCodeStr);
                            }
                        });

                    }
                });

            }
        }
        catch (Exception e)
        {
            // The catch covers reading the fields and handing the Runnable to runOnMainThread; its
            // report waits for the dialog callback and uses the client's orderId.
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_EXCEPTION, e);

            FennoLorSDK.showDialogError(FennoLorSDK.getResourceString("parameter_error"),
                    new ZLCallbackListener() {
                        @Override
                        public void onResponse(ZLSDKStatusCode statusCode, String data) {
                            final ZLPayCallbackListener listener = FennoLorSDK.getZLPayCallbackListener();
                            if(listener != null){
                                resultParams.put("orderId", mZLPayInfo.getOrderId());
                                resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                                resultParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_SERVER_DY_ORDER_PARAMS_ERROR.getValue());
                                listener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
                            }
                        }
                    });
        }
    }

    /**
     * On a transport failure, errorKey is both logged and used as the resource key for the dialog text.
     * The order fails at once with the no-network code, without waiting for the dialog.
     */
    @Override
    public void onError(String errorKey) {
        ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR, "{\"className\":\"" + TAG + "\",\"errorCode\":\"" + errorKey +"\"}");

        // Unlike onResponse, closeDialog is not called here before the error dialog is shown.
        FennoLorSDK.showDialogError(FennoLorSDK.getResourceString(errorKey), null);

        ZLPayCallbackListener listener = FennoLorSDK.getZLPayCallbackListener();

        if (listener != null) {
            final HashMap<String, String> resultParams = new HashMap<>();
            resultParams.put("orderId", this.mZLPayInfo.getOrderId());
            resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
            resultParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_NO_NETWORK_ERROR.getValue());
            listener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
        }
    }
}
