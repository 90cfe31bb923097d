/*
 * Declares the callback through which payment results reach the app, together with the map keys
 * used in resultInfo. Two enums hold the error code and payment type values stored under those
 * keys. Both enums return their value as a String from getValue, so it can go straight into the
 * HashMap<String, String>.
 */
package com.fennolor.sdk.http;

import java.util.HashMap;

/**
 * 支付消费回调
 */
public interface ZLPayCallbackListener {
    /**
     * 支付回调的错误码key
     */
    String PAY_ERROR_CODE_TAG = "errorCode";

    /**
     * 支付回调的订单ID key
     */
    String PAY_ORDER_ID = "orderId";
    /**
     * 支付类型
     */
    String PAY_TYPE_TAG = "payType";


    /**
     * 支付 返回状态 errorCode （错误详情参照enum中的错误码）
     *
     * @param statusCode 请参照ZLSDKStatusCode
     * @param resultInfo {errorCode="错误码",orderId="订单ＩＤ",payType="支付类型"}
     */
    void onResponse(ZLSDKStatusCode statusCode, HashMap<String, String> resultInfo);

    /**
     * 支付错误信息错误code
     */
    enum PayErrorCodeEnum {
        /**
         * context错误
         */
        PAY_CONTEXT_ERROR(1),
        /**
         * 用户未登录
         */
        PAY_USER_NOT_LOGIN(2),
        /**
         * 充值参数错误
         */
        PAY_PARAMS_ERROR(3),
        /**
         * 参数中 通行证 长度数据错误
         */
        PAY_PARAMS_PASS_ERROR(4),
        /**
         * 网络错误
         */
        PAY_NO_NETWORK_ERROR(5),
        /**
         * 支付宝为服务器生成订单号返回参数错误
         */
        PAY_SERVER_ALI_ORDER_PARAMS_ERROR(6),
        /**
         * 微信为服务器生成订单号返回参数错误
         */
        PAY_SERVER_WX_ORDER_PARAMS_ERROR(7),
        /**
         * QQ为服务器生成订单号返回参数错误
         */
        PAY_SERVER_QQ_ORDER_PARAMS_ERROR(8),
        /**
         * 未知错误
         */
        PAY_UNKNOWN_ERROR(9),
        /**
         * 头条为服务器生成订单号返回参数错误
         */
        PAY_SERVER_DY_ORDER_PARAMS_ERROR(10),

        /**
         *未获取到头条openid错误
         */
        PAY_NO_GET_DY_SDK_OPEN_ID_ERROR(11),
        /**
         * 服务器支付参数错误 -  service提供
         */
        PAY_SERVER_PARAMS_ERROR(12),;

        /**
         * Numeric codes 1 to 12, one per constant. getValue turns them into strings, so
         * PAY_PARAMS_ERROR gives "3".
         */
        private final int value;

        PayErrorCodeEnum(int value) {
            this.value = value;
        }

        public String getValue() {
            return String.valueOf(value);
        }
    }


    /**
     * 支付类型
     */
    enum PayTypeEnum {
        /**
         * 直接使用android 的购买
         */
        ANDROID("android"),
        /**
         * 走服务器的支付
         */
        SERVER("server"),
        /**
         * 走微信
         */
        WX("wx"),
        /**
         * 走支付宝
         */
        ALI("ali"),
        /**
         * 走ＱＱ
         */
        QQ("qq"),
        /**
         * 走头条
         */
        DY("dy");

        /**
         * The lowercase channel name stored under payType. For example, WX gives "wx" and DY gives
         * "dy".
         */
        private final String value;

        PayTypeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
