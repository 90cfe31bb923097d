/*
 * Wraps the QQ wallet open API. The first getInstance call stores appId in PaySDKConfig and
 * creates a static IOpenApi that the check methods and pay then use. Later calls return the same
 * instance and ignore their arguments, so if the first call had a null context or empty appId the
 * API stays null and both check methods return false. pay copies option strings into a PayApi,
 * converts timeStamp to a number, and sends the request only when checkParams passes.
 */
package com.zalmemex.pay.managers;

import android.content.Context;
import android.util.Log;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.zalmemex.pay.utils.PaySDKConfig;

import java.util.Date;
import java.util.Map;

/**
 * SDK QQ 钱包支付
 */
public class TenPayManager {

    /** 日志 TAG */
    private static final String TAG = "TenPayManager";

    /** 单例实例 */
    private static volatile TenPayManager single = null;

    /**
     * Static so that getIOpenApi can hand it out without an instance.
     */
    private static IOpenApi mIOpenApi;

    /**
     * 静态方法：返回唯一的单例
     */
    public static TenPayManager getInstance(Context context, String appId){
        if (single == null) {
            synchronized (TenPayManager.class) {
                if (single == null) {
                    single = new TenPayManager(context, appId);
                }
            }
        }
        return single;
    }

    /**
     * 构造函数私有化，隐藏默认构造函数
     */
    private TenPayManager(Context context, String appId){
        if (context == null || appId == null || appId.equals("")) {
            Log.e(TAG, "TenPayManager——QQ 钱包支付 SDK 初始化失败，上下文为空或者 appId 为空");
            return;
        }
        PaySDKConfig.setTenAppId(appId);
        mIOpenApi = OpenApiFactory.getInstance(context, appId);
    }

    /**
     * 获取 QQ 钱包支付 IOpenApi 接口
     */
    public static IOpenApi getIOpenApi(){
        return mIOpenApi;
    }

    /**
     * QQ钱包支付 SDK 判断手机 QQ 是否已安装
     */
    public boolean isMobileQQInstalled(){
        if (mIOpenApi == null) {
            Log.e(TAG, "isMobileQQInstalled——调用 isMobileQQInstalled 接口时 QQ 钱包支付 SDK 未初始化");
            return false;
        }else {
            return mIOpenApi.isMobileQQInstalled();
        }
    }

    /**
     * QQ钱包支付 SDK 判断手机 QQ 版本是否支持该 API
     */
    public boolean isMobileQQSupportApi(){
        if (mIOpenApi == null) {
            Log.e(TAG, "isMobileQQSupportApi——调用 isMobileQQSupportApi 接口时 QQ 钱包支付 SDK 未初始化");
            return false;
        }else {
            // Asks whether the installed QQ supports the "pay" API specifically.
            return mIOpenApi.isMobileQQSupportApi("pay");
        }
    }

    /**
     * 获取 QQ 钱包支付 SDK 版本号
     */
    public static String getVersion(){
        // A fixed string, not read from the SDK.
        return "1.1.0";
    }

    /**
     * QQ 钱包支付 SDK 直调支付接口
     * @param options 支付参数
     */
    public void pay(Map<String, String> options){

        Log.i(TAG, "pay——QQ 钱包支付接口开始被调用");
        PayApi payApi = new PayApi();
        // Missing keys leave fields null; checkParams below decides whether the request can go
        // out.
        payApi.appId    = options.get("appId");
        payApi.serialNumber = options.get("serialNumber");
        payApi.callbackScheme = options.get("callbackScheme");
        payApi.tokenId      = options.get("tokenId");
        payApi.pubAcc       = options.get("pubAcc");
        payApi.pubAccHint   = options.get("pubAccHint");
        payApi.nonce        = options.get("nonce");
        // Long.parseLong throws NumberFormatException for null as well as for bad text, so "123"
        // becomes 123, while a missing or non-numeric value becomes the current time in
        // milliseconds.
        payApi.timeStamp    = strToLong(options.get("timeStamp"));
        payApi.bargainorId  = options.get("bargainorId");
        payApi.sig          = options.get("sig");
        payApi.sigType      = options.get("sigType");
        // If the checks fail, nothing is sent and no callback is made here; only the end log
        // follows.
        if(payApi.checkParams()) {
            mIOpenApi.execApi(payApi);
        }
        Log.i(TAG, "pay——QQ 钱包支付接口结束被调用");
    }

    /**
     * 字符串类型转长整型，出错时返回当前时间戳
     */
    private Long strToLong(String param){
        try {
            return Long.parseLong(param);
        }catch (NumberFormatException e){
            e.printStackTrace();
            Log.e(TAG, "strToLong——时间戳 String 转 Long 数据出错");
            return new Date().getTime();
        }
    }
}
