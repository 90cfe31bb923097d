/*
 * Lists the status codes passed to SDK callbacks, grouped into init, SDK dialog and logic results,
 * login, account refresh, device ID, payment, account write-off and network state. Codes are
 * reused across groups: INIT_SUCCESS, LOGIN_SUCCESS and PAY_SUCCESS are all 0. So getCode alone
 * does not identify a constant, and callers compare the enum constants themselves.
 * HTTP_CONNECT_STATE is the code the HTTPS request tasks use when they report connection state.
 */
package com.fennolor.sdk.http;

/**
 * sdk 回调状态码
 *
 */
public enum ZLSDKStatusCode {
    /**
     * 初始化成功
     */
    INIT_SUCCESS(0),

    /**
     * 初始化参数错误
     */
    INIT_PARAMETER_ERROR(1),

    /**
     * 初始化时没有网络连接
     */
    INIT_NO_NETWORK(2),
    /**
     * 获取签名异常
     */
    INIT_GET_SIG_ERROR(3),

    /**
     * 重复初始化异常
     */
    INIT_INITING(4),
    /**
     * httpDns获取ip异常
     */
    INIT_HTTP_DNS_ERROR(5),

    /**
     * 未初始化异常
     */
    INIT_UNINIT(6),

    SDK_SELF_USE_DIALOG_CONFIRM(0),
    SDK_SELF_USE_DIALOG_CANCEL(1),
    SDK_SELF_LOGIC_EXECUTE_SUCCESS(0),
    SDK_SELF_LOGIC_EXECUTE_FAILED(1),

    /**
     * 登录成功
     */
    LOGIN_SUCCESS(0),
    /**
     * 登录的窗口被关闭;接入方应当继续处于未登录状态
     */
    LOGIN_WINDOWS_CLOSE(1),
    /**
     * 登录失败，context错误
     */
    LOGIN_FAIL_CONTEXT_ERROR(2),

    /**
     * 刷新账号信息成功
     */
    REFRESH_ACCOUNT_INFO(0),

    GET_DEVICE_ID_SUCCESS(0),

    /**
     * 支付成功，发货成功
     */
    PAY_SUCCESS(0),
    /**
     * 已支付且发货成功,没有未发货的订单
     */
    CONSUME_SUCCESS(1),

    /**
     * 支付取消
     */
    PAY_CANCEL(2),

    /**
     * 支付失败
     */
    PAY_FAIL(3),

    /**
     * 消费订单失败
     */
    CONSUME_FAILED(4),

    /**
     * 注销账号
     */
    ACCOUNT_WRITE_OFF(20),


    /**
     * context错误
     */
    CONTEXT_ERROR(-100),

    /**
     * 此JSONObject的状态包含外网访问状态
     */
    HTTP_CONNECT_STATE(30000);
    /**
     * The number returned by getCode for each constant. It is not unique across the enum, for
     * example CONSUME_SUCCESS and INIT_PARAMETER_ERROR are both 1.
     */
    private final int code;

    ZLSDKStatusCode(int value) {
        this.code = value;
    }

    public int getCode() {
        return code;
    }

}
