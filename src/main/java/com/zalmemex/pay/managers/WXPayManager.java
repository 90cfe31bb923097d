/*
 * Wraps the WeChat open SDK for payment. The first getInstance call stores appId in PaySDKConfig,
 * creates a static IWXAPI, registers the app, and listens for a refresh broadcast that registers
 * it again. Later calls return the same instance and ignore their arguments. The check methods
 * return false when the API was never created; pay builds a PayReq from option strings and sends
 * it, and its outcome is not returned here.
 */
package com.zalmemex.pay.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalmemex.pay.utils.PaySDKConfig;

import java.util.Map;

/**
 * SDK 微信支付
 */
public class WXPayManager {

    /** 日志 TAG */
    private static final String TAG = "WXPayManager";

    /** 单例实例 */
    private static volatile WXPayManager single   = null;
    /**
     * Static and shared with getIWXAPI and the broadcast receiver.
     */
    private static IWXAPI  iwxapi;

    /**
     * 静态方法：返回唯一的单例
     */
    public static WXPayManager getInstance(Context context, String appId){
        if (single == null) {
            synchronized (WXPayManager.class) {
                if (single == null) {
                    single = new WXPayManager(context, appId);
                }
            }
        }
        return single;
    }

    /**
     * 构造函数私有化，隐藏默认构造函数
     */
    private WXPayManager(Context context, String appId){
        if (context == null || appId == null || appId.equals("")) {
            Log.e(TAG, "WXPayManager——微信支付 SDK 初始化失败，上下文为空或者 appId 为空");
            return;
        }
        PaySDKConfig.setWxAppId(appId);
        iwxapi = WXAPIFactory.createWXAPI(context, appId);
        // Must run after createWXAPI, since registerApp uses iwxapi.
        registerApp(context, appId);
    }

    /**
     * 获取微信支付 IWXAPI 接口
     */
    public static IWXAPI getIWXAPI(){
        return iwxapi;
    }

    /**
     * 注册微信支付 SDK，并在收到微信刷新广播时重新注册
     */
    private void registerApp(Context context, String appId){
        iwxapi.registerApp(appId);
        // Each time the refresh broadcast arrives, the captured appId is registered again with the
        // shared iwxapi.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该 appId 注册到微信
                iwxapi.registerApp(appId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * 微信支付 SDK 判断手机是否已安装微信
     */
    public boolean isWXAppInstalled(){
        if (iwxapi == null) {
            Log.e(TAG, "isWXAppInstalled——调用 isWXAppInstalled 接口时微信支付 SDK 未初始化");
            return false;
        }else {
            return iwxapi.isWXAppInstalled();
        }
    }

    /**
     * 微信支付 SDK 判断微信版本是否支持微信支付 api
     */
    public boolean isWXAppSupportApi(){
        if (iwxapi == null) {
            Log.e(TAG, "isWXAppSupportApi——调用 isWXAppSupportApi 接口时微信支付 SDK 未初始化");
            return false;
        }else {
            // A supported level equal to Build.PAY_SUPPORTED_SDK_INT counts as supported.
            if(iwxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT)
                return true;
            else
                return false;
        }
    }

    /**
     * 获取微信支付 SDK 版本号
     */
    public static String getVersion(){
        // A fixed string, not read from the SDK.
        return "android 6.8.0";
    }

    /**
     * 微信支付 SDK 直调支付接口
     * @param options 支付参数
     */
    public void pay(Map<String, String> options){
        Log.i(TAG, "pay——微信支付接口开始被调用");
        PayReq req = new PayReq();
        // Missing keys leave fields null, and timeStamp stays a string here, unlike the QQ path,
        // which parses it.
        req.appId       = options.get("appId");
        req.partnerId   = options.get("partnerId");
        req.prepayId    = options.get("prepayId");
        req.nonceStr    = options.get("nonceStr");
        req.timeStamp   = options.get("timeStamp");
        req.packageValue= options.get("packageValue");
        req.sign        = options.get("sign");
        // sendReq's return value is ignored, so a rejected request is not reported by this method.
        iwxapi.sendReq(req);
        Log.i(TAG, "pay——微信支付接口结束被调用");
    }
}
