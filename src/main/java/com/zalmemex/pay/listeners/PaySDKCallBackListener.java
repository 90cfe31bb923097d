package com.zalmemex.pay.listeners;

import java.util.Map;

/**
 * 支付 SDK 回调接口
 *
 * onPayResponse—— SDK 支付完成以后会回调此函数，你可以根据 payType 判断是是什么平台的支付回调，然后根据 resultCode 状态做相应的回调处理，更多支付回调信息都包含在 resultMap 中。
 */
public interface PaySDKCallBackListener {

    /**
     * 支付回调 status code —— 这是支付成功的回调状态码
     */
    int PAY_SUCCESS = 1000;

    /**
     * 支付回调 status code —— 这是支付失败的回调状态码
     */
    int PAY_FAILED = 1001;

    /**
     * 支付回调 status code —— 这是支付取消的回调状态码
     */
    int PAY_CANCEL = 1002;

    /**
     * 支付回调 type identifier —— 这是微信支付渠道的回调标识
     */
    String WX_PAY_TYPE = "wx_pay_type";

    /**
     * 支付回调 type identifier —— 这即支付宝支付渠道的回调标识
     */
    String ALI_PAY_TYPE = "ali_pay_type";

    /**
     * 支付回调 type identifier —— 这即QQ钱包支付渠道的回调标识
     */
    String TEN_PAY_TYPE = "ten_pay_type";


    /**
     * 支付 SDK 回调接口
     * @param payType    支付类型，WX_PAY_TYPE、ALI_PAY_TYPE 或 TEN_PAY_TYPE；
     * @param resultCode 支付的执行结果状态码 1000: PAY_SUCCESS--支付成功回调，1001: PAY_FAILED--支付失败回调，1002: PAY_CANCEL--支付取消回调；
     * @param resultMap  支付回调返回的数据集合，不同渠道返回的数据参数可能不一致，请根据不同的 payType 的类型从 resultMap 中取出相应 key 的值；
     *
     * 支付宝支付：
     *      key            value
     *   result      支付成功时支付宝 SDK 返回的 result
     *   cancelCode  支付取消时支付宝 SDK 返回的 resultStatus
     *   errorCode   支付失败时支付宝 SDK 返回的 resultStatus，或 -1000（未知错误）
     *   errorMsg    支付失败时支付宝 SDK 返回的 result，或 unknown error message
     */
    void onPayResponse(final String payType, int resultCode, final Map<String, String> resultMap);
}
