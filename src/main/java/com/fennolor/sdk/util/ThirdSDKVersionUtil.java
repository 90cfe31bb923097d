package com.fennolor.sdk.util;

/**
 * Each getter returns a fixed literal. Nothing is read at runtime, so the values change only by
 * editing this file.
 */
public class ThirdSDKVersionUtil {


    public static String getTapTapSdkVersion() {
        String sdkVersionString = "3.16.6";
        return sdkVersionString;
    }


    public static String getDYGameSdkVersion() {
        String sdkVersionString = "2.1.8.1";
        return sdkVersionString;
    }


    public static String getTencentHttpDnsVersion() {
        String sdkVersionString = "4.3.0a";
        return sdkVersionString;
    }
}
