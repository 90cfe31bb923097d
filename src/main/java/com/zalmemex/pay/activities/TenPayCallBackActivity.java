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
        iOpenApi.handleIntent(intent, this);
    }

    @Override
    public void onOpenResponse(BaseResponse response) {
        if (null == response) {
            Log.e(TAG, "onOpenResponse——QQ 钱包支付回调接口中返回参数为 null");
            return;
        }

        Log.i(TAG, "onOpenResponse——QQ 钱包支付回调接口中返回参数的 retCode:" + response.retCode);
        PaySDKCallBackListener paySDKCallBackListener = PaySDKManager.getPaySDKCallBackListener();
        if (null != paySDKCallBackListener) {
            // 0 成功，-1 取消，其余为失败
            if (response.retCode == 0) {
                Map<String, String> payResultMeters = new HashMap<>();
                // Only a PayResponse carries the order fields. Any other response type reports
                // just apiName, apiMark and retMsg.
                if (response instanceof PayResponse) {
                    PayResponse payResp = (PayResponse) response;
                    payResultMeters.put("apiName", payResp.apiName);
                    payResultMeters.put("apiMark", String.valueOf(payResp.apiMark));
                    payResultMeters.put("callbackUrl", payResp.callbackUrl);
                    payResultMeters.put("payTime", payResp.payTime);
                    payResultMeters.put("retMsg", payResp.retMsg);
                    payResultMeters.put("serialNumber", payResp.serialNumber);
                    payResultMeters.put("spData", payResp.spData);
                    payResultMeters.put("totalFee", payResp.totalFee);
                    payResultMeters.put("transactionId", payResp.transactionId);
                } else {
                    payResultMeters.put("apiName", response.apiName);
                    payResultMeters.put("apiMark", String.valueOf(response.apiMark));
                    payResultMeters.put("retMsg", response.retMsg);
                }

                paySDKCallBackListener.onPayResponse("ten_pay_type", 1000, payResultMeters);
            } else if (response.retCode == -1) {
                Map<String, String> payResultMeters = new HashMap<>();
                payResultMeters.put("cancelCode", String.valueOf(response.retCode));
                paySDKCallBackListener.onPayResponse("ten_pay_type", 1002, payResultMeters);
            } else {
                Map<String, String> payResultMeters = new HashMap<>();
                payResultMeters.put("errorCode", String.valueOf(response.retCode));
                payResultMeters.put("errorMsg", response.retMsg);

                paySDKCallBackListener.onPayResponse("ten_pay_type", 1001, payResultMeters);
            }
        }

        // Reached for every non-null response, whether or not a listener is registered.
        finish();
    }
}
