/*
 * Receives the WX SDK's response to a payment started through WXPayManager, turns it into a
 * listener call and closes itself. On creation, or when a new intent arrives, it hands the intent
 * to the IWXAPI held by WXPayManager, which calls back onReq or onResp on this activity. onResp
 * maps the response to PAY_SUCCESS, PAY_CANCEL or PAY_FAILED with a small string map and passes it
 * to the listener stored in PaySDKManager.
 */
package com.zalmemex.pay.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zalmemex.pay.PaySDKManager;
import com.zalmemex.pay.listeners.PaySDKCallBackListener;
import com.zalmemex.pay.managers.WXPayManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付用的以回调结果显示的空 Activity
 */
public class WXPayCallBackActivity extends Activity implements IWXAPIEventHandler {
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If WXPayManager is not initialised in this process (a fresh one), no payment waits for
        // the result and the activity just closes.
        IWXAPI wxapi = WXPayManager.getIWXAPI();
        if (null == wxapi) {
            finish();
            return;
        }
        // handleIntent parses the intent and calls onReq or onResp on this handler.
        wxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see this intent rather than the one that first launched
        // the activity.
        setIntent(intent);

        IWXAPI wxapi = WXPayManager.getIWXAPI();
        if (null == wxapi) {
            finish();
            return;
        }
        wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // 微信没有任何请求要接受，所以只记录日志。
        Log.i(TAG, "onReq——微信支付请求的 openId 值：" + baseReq.openId);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // A null response is logged and dropped, and it returns before finish(), so the activity
        // stays open.
        if (null == baseResp) {
            Log.e(TAG, "onResp——微信支付响应的数据为空");
            return;
        }

        Log.i(TAG, "onResp——微信支付响应的 openId 值：" + baseResp.openId);
        PaySDKCallBackListener paySDKCallBackListener = PaySDKManager.getPaySDKCallBackListener();
        // As with a null response, this return skips finish().
        if (null == paySDKCallBackListener) {
            // 错误也已经在 PaySDKManager 中提示过了，所以此处不再重复提示
            return;
        }

        Map<String, String> resultMap = new HashMap<>();

        // 类型 5 为微信支付的响应
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 reports success with openId and transaction, and -2 reports a cancel. Any
            // other code reports failure with the code and errStr, so errCode -1 gives PAY_FAILED
            // with errorCode "-1".
            if(baseResp.errCode == 0) {
                resultMap.put("openId", baseResp.openId);
                resultMap.put("transaction", baseResp.transaction);
                paySDKCallBackListener.onPayResponse(PaySDKCallBackListener.WX_PAY_TYPE, PaySDKCallBackListener.PAY_SUCCESS, resultMap);
            } else if (baseResp.errCode == -2) {
                resultMap.put("cancelCode", String.valueOf(baseResp.errCode));
                paySDKCallBackListener.onPayResponse(PaySDKCallBackListener.WX_PAY_TYPE, PaySDKCallBackListener.PAY_CANCEL, resultMap);
            } else {
                resultMap.put("errorCode", String.valueOf(baseResp.errCode));
                resultMap.put("errorMsg", baseResp.errStr);
                paySDKCallBackListener.onPayResponse(PaySDKCallBackListener.WX_PAY_TYPE, PaySDKCallBackListener.PAY_FAILED, resultMap);
            }
        } else {
            // Responses of any other command type are still reported on the wx channel, as
            // failures with the fixed code "-1000".
            resultMap.put("errorCode", "-1000");
            resultMap.put("errorMsg", "unknown error message");
            paySDKCallBackListener.onPayResponse(PaySDKCallBackListener.WX_PAY_TYPE, PaySDKCallBackListener.PAY_FAILED, resultMap);
        }

        // The activity closes only after the listener has been called.
        finish();
    }
}
