/*
 * Error codes held as negative numeric strings, one per failure kind, so callers compare strings
 * rather than ints; -1000 sits apart from the -1 to -4 range.
 */
package com.fennolor.sdk.presenter.constant;

public class CustomActionErrorCode {

    /**
     * 未知错误
     */
    public static final String UNKNOWN_ERROR = "-1000";

    /**
     * 网络错误
     */
    public static final String NETWORK_ERROR = "-1";

    /**
     * 网络超时
     */
    public static final String NETWORK_TIME_OUT = "-2";

    /**
     * 接口参数不正确
     */
    public static final String INTERFACE_PARAMS_INCORRECT = "-3";

    /**
     * 未登录
     */
    public static final String USER_NOT_LOGIN = "-4";
}
