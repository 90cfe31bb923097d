/*
 * Returns fixed, hard-coded version strings for three third-party SDKs, one per static method,
 * with no lookup at runtime.
 */
package com.fennolor.sdk.util;

public class ThirdSDKVersionUtil {


    public static String getTapTapSdkVersion() {
        return "3.16.6";
    }


    public static String getDYGameSdkVersion() {
        return "2.1.8.1";
    }


    public static String getTencentHttpDnsVersion() {
        return "4.3.0a";
    }
}
