/*
 * Runs an Alipay payment on a background thread and reports the outcome through the listener held
 * by PaySDKManager. pay chooses the map-returning payV2 call when option "newPay" is "true", and
 * otherwise the string-returning pay call, whose result it parses into a map. Either way the map
 * is posted as a message to the shared handler. The handler reads resultStatus and result, sorts
 * them into success, cancel or failure with the keys the listener documents, and calls
 * onPayResponse. If no listener is registered when the message is handled, the result is dropped.
 */
package com.zalmemex.pay.managers;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.zalmemex.pay.PaySDKManager;
import com.zalmemex.pay.listeners.PaySDKCallBackListener;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 支付宝支付
 */

public class AliPayManager {

    /** 日志 TAG */
    private static final String TAG = "AliPayManager";

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that first calls
     * getInstance, so that thread must have a Looper, and handleMessage and the listener callback
     * run on it.
     */
    private final AliPayHandler mHandler = new AliPayHandler();

    /** 单例实例 */
    private static volatile AliPayManager single = null;

    /**
     * 静态方法：返回唯一的单例
     */
    public static AliPayManager getInstance(){
        // The outer check avoids locking once the instance exists; the inner check, under the
        // class lock, stops two threads that both saw null from each building an instance; the
        // volatile field makes the finished instance visible to other threads.
        if (single == null) {
            synchronized (AliPayManager.class) {
                if (single == null) {
                    single = new AliPayManager();
                }
            }
        }
        return single;
    }

    /**
     * 构造函数私有化，隐藏默认构造函数
     */
    private AliPayManager(){
    }

    /**
     * SDK 支付宝支付版本号
     * @return version 版本号
     */
    public static String getVersion(Activity act) {
        // A new PayTask is built for the given activity on each call, only to read its version.
        PayTask aliPay = new PayTask(act);
        return aliPay.getVersion();
    }

    /**
     * 支付宝支付 SDK 直调支付接口
     * @param options 支付参数
     */
    public void pay(final Activity activity, final Map<String, String> options){
        Log.i(TAG, "pay——支付宝支付接口开始被调用");

        // Only the exact string "true" selects payV2; a missing key or any other value, such as
        // "TRUE", uses the legacy pay call.
        String newPay = options.get("newPay");
        final String orderInfo = options.get("orderInfo");
        Runnable payRunnable = null;
        if (newPay != null && newPay.equals("true")) {
            payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(activity);
                    // 调用新支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    Message msg = new Message();
                    msg.what = AliPayHandler.SDK_PAY_FLAG;
                    msg.obj = result;
                    // The runnable runs on a background thread, so the result map is handed back
                    // through the handler rather than passed to the listener here.
                    mHandler.sendMessage(msg);
                }
            };
        } else {
            payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask payTask = new PayTask(activity);
                    // 调用支付接口，获取支付结果，并将结果封装在 Map 当中
                    String payResult = payTask.pay(orderInfo, true);

                    // The legacy result is a ';'-separated list of key={value} segments; a value may
                    // itself hold '=', so each segment is split at its first '=' only.
                    String[] resultList = payResult.split(";");
                    Map<String, String> result = new HashMap<>();
                    // 将支付宝的回调结果 resultStatus 状态和 result 详细信息封装在 Map 中
                    String[] keyValue;
                    for (String resultKeyValue : resultList) {
                        // Worked example: the segment "resultStatus={9000}" gives key
                        // "resultStatus" and value "{9000}", braces included, which is why the
                        // handler matches statuses with contains rather than equals.
                        keyValue = resultKeyValue.split("=", 2);
                        result.put(keyValue[0], keyValue[1]);
                    }
                    // 封装一个 msg 将支付结果交给 Handler 处理
                    Message msg = new Message();
                    msg.what = AliPayHandler.SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
        }
        // 在新线程中执行支付
        Thread payThread = new Thread(payRunnable);
        // pay returns as soon as the thread starts; the result arrives later through the handler,
        // so the log below does not mean the payment has ended.
        payThread.start();
        Log.i(TAG, "pay——支付宝支付接口结束被调用");
    }


    /** 消息机制：处理支付宝回调 Handler 相关操作 */
    private static class AliPayHandler extends Handler {
        /**
         * Both runnables tag their messages with this value; any other what value goes to the
         * default branch.
         */
        private static final int SDK_PAY_FLAG = 1000;

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i(TAG, "handleMessage——支付宝支付回调函数被调用");
            // The listener is read when the message is handled, not when pay was called, so one
            // registered in between still receives the result.
            PaySDKCallBackListener paySDKCallBackListener = PaySDKManager.getPaySDKCallBackListener();
            if (null == paySDKCallBackListener) {
                return;
            }
            // A new map is built per message and holds only the keys for the chosen outcome.
            Map<String, String> result = new HashMap<>();
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Map<String, String> payResult = (Map<String, String>) msg.obj;
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.get("resultStatus");
                    String resultInfo = payResult.get("result");
                    Log.i(TAG, "handleMessage——支付宝支付回调函数的结果 resultStatus:" + resultStatus);
                    // 判断 resultStatus 为9000则代表支付成功
                    if (resultStatus.contains("9000")) {
                        result.put("result", resultInfo);
                        paySDKCallBackListener.onPayResponse(PaySDKCallBackListener.ALI_PAY_TYPE, PaySDKCallBackListener.PAY_SUCCESS, result);
                    } else if (resultStatus.contains("6001")) {
                        result.put("cancelCode", resultStatus);     // 支付宝 SDK 错误码，用户中途取消直接响应 6001 错误码
                        paySDKCallBackListener.onPayResponse(PaySDKCallBackListener.ALI_PAY_TYPE, PaySDKCallBackListener.PAY_CANCEL, result);
                    } else {
                        result.put("errorCode", resultStatus);      // 支付宝 SDK 错误码
                        result.put("errorMsg", resultInfo);         // 支付宝 SDK 错误详细描述
                        paySDKCallBackListener.onPayResponse(PaySDKCallBackListener.ALI_PAY_TYPE, PaySDKCallBackListener.PAY_FAILED, result);
                    }
                    break;
                }
                default: {
                    // Reached only for an unexpected what value; it reports a failure with a fixed
                    // code and message.
                    result.put("errorCode", "-1000");
                    result.put("errorMsg", "unknown error message");
                    paySDKCallBackListener.onPayResponse(PaySDKCallBackListener.ALI_PAY_TYPE, PaySDKCallBackListener.PAY_FAILED, result);
                }
            }
        }
    }

}
