/*
 * Holds two app ID strings in static fields shared across the process; each stays null until its
 * setter runs, and the setters store any value, including null.
 */
package com.zalmemex.pay.utils;

public class PaySDKConfig {
    private static String wxAppId;
    private static String tenAppId;

    public static String getWxAppId() {
        return wxAppId;
    }

    public static void setWxAppId(String wxAppId) {
        PaySDKConfig.wxAppId = wxAppId;
    }

    public static String getTenAppId() {
        return tenAppId;
    }

    public static void setTenAppId(String tenAppId) {
        PaySDKConfig.tenAppId = tenAppId;
    }
}
