/*
 * Receives the QQ wallet payment result that the Tencent open pay API sends back to the app and
 * passes it to the listener stored by PaySDKManager. Both onCreate and onNewIntent hand the
 * current intent to the IOpenApi held by TenPayManager, with this activity as the IOpenApiListener
 * that receives onOpenResponse. onOpenResponse sorts retCode into success, cancel or failure,
 * builds a string map for that case, reports it under TEN_PAY_TYPE, then closes the activity. The
 * API object and the listener are both read from static state, so TenPayManager and PaySDKManager
 * must already be set up in this process.
 */
package com.zalmemex.pay.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;
import com.zalmemex.pay.PaySDKManager;
import com.zalmemex.pay.listeners.PaySDKCallBackListener;
import com.zalmemex.pay.managers.TenPayManager;

import java.util.HashMap;
import java.util.Map;

/**
 * QQ 钱包支付回调使用的 Activity
 */

public class TenPayCallBackActivity extends Activity implements IOpenApiListener{
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If TenPayManager is not initialised in this process (a fresh one), no payment waits for
        // the result and the activity just closes.
        IOpenApi iOpenApi = TenPayManager.getIOpenApi();
        if (null == iOpenApi) {
            finish();
            return;
        }
        // Registers this activity as the listener, so the parsed result arrives through
        // onOpenResponse.
        iOpenApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivery while this activity is reused.
        setIntent(intent);

        IOpenApi iOpenApi = TenPayManager.getIOpenApi();
        if (null == iOpenApi) {
            finish();
            return;
        }
        // Same dispatch as onCreate, for a result delivered to an activity that already exists.
        iOpenApi.handleIntent(intent, this);
    }

    @Override
    public void onOpenResponse(BaseResponse response) {
        // A null response returns before finish, so the activity is not closed on this path.
        if (null == response) {
            Log.e(TAG, "onOpenResponse——QQ 钱包支付回调接口中返回参数为 null");
            return;
        }

        Log.i(TAG, "onOpenResponse——QQ 钱包支付回调接口中返回参数的 retCode:" + response.retCode);
        // Returns null when PaySDKManager has no listener and logs that error there, so no result
        // is reported.
        PaySDKCallBackListener paySDKCallBackListener = PaySDKManager.getPaySDKCallBackListener();
        if (null != paySDKCallBackListener) {
            // 0 成功，-1 取消，其余为失败
            if (response.retCode == 0) {
                Map<String, String> resultMap = new HashMap<>();
                // Only a PayResponse carries the order fields. Any other response type reports
                // just apiName, apiMark and retMsg.
                if (response instanceof PayResponse) {
                    PayResponse payResp = (PayResponse) response;
                    resultMap.put("apiName", payResp.apiName);
                    // apiMark is numeric and goes through String.valueOf, so every value in the
                    // map is a String.
                    resultMap.put("apiMark", String.valueOf(payResp.apiMark));
                    resultMap.put("callbackUrl", payResp.callbackUrl);
                    resultMap.put("payTime", payResp.payTime);
                    resultMap.put("retMsg", payResp.retMsg);
                    resultMap.put("serialNumber", payResp.serialNumber);
                    resultMap.put("spData", payResp.spData);
                    resultMap.put("totalFee", payResp.totalFee);
                    resultMap.put("transactionId", payResp.transactionId);
                } else {
                    resultMap.put("apiName", response.apiName);
                    resultMap.put("apiMark", String.valueOf(response.apiMark));
                    resultMap.put("retMsg", response.retMsg);
                }

                paySDKCallBackListener.onPayResponse(PaySDKCallBackListener.TEN_PAY_TYPE, PaySDKCallBackListener.PAY_SUCCESS, resultMap);
            } else if (response.retCode == -1) {
                Map<String, String> resultMap = new HashMap<>();
                // The cancel map holds only cancelCode, always "-1" here; for example retCode -1
                // yields {cancelCode=-1} with PAY_CANCEL.
                resultMap.put("cancelCode", String.valueOf(response.retCode));
                paySDKCallBackListener.onPayResponse(PaySDKCallBackListener.TEN_PAY_TYPE, PaySDKCallBackListener.PAY_CANCEL, resultMap);
            } else {
                Map<String, String> resultMap = new HashMap<>();
                // Any other code counts as a failure: for example retCode 5 yields errorCode "5"
                // and errorMsg taken from retMsg.
                resultMap.put("errorCode", String.valueOf(response.retCode));
                resultMap.put("errorMsg", response.retMsg);

                paySDKCallBackListener.onPayResponse(PaySDKCallBackListener.TEN_PAY_TYPE, PaySDKCallBackListener.PAY_FAILED, resultMap);
            }
        }

        // Reached for every non-null response, whether or not a listener is registered.
        finish();
    }
}
