// Stand-in for the CrashSight Android SDK (Tencent WeTest crash reporting, class
// com.uqm.crashsight.crashreport.CrashReport), which is not served by any registry here.
// Only the members CrashSightManager calls. Nothing is uploaded: every call is logged and
// recorded in order ("name: arguments"), readable through recorded().
package com.uqm.crashsight.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashSight";
    private static final String VERSION = "4.3.0";
    private static final List<String> RECORDS = new ArrayList<>();

    public static class UserStrategy {
        private String appVersion = "";

        public UserStrategy(Context context) {
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }
    }

    /** The calls received so far, oldest first. */
    public static synchronized List<String> recorded() {
        return new ArrayList<>(RECORDS);
    }

    static synchronized void record(String call) {
        Log.i(TAG, call);
        RECORDS.add(call);
    }

    public static void setServerUrl(String url) {
        record("setServerUrl: " + url);
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        record("initCrashReport: appId=" + appId + ",debug=" + isDebug);
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        record("initCrashReport: appId=" + appId + ",debug=" + isDebug + ",appVersion=" + strategy.appVersion);
    }

    public static String getCrashSightVersion(Context context) {
        return VERSION;
    }

    public static void setAppVersion(String appVersion) {
        record("setAppVersion: " + appVersion);
    }

    public static void setUserSceneTag(Context context, int tag) {
        record("setUserSceneTag: " + tag);
    }

    public static void putUserData(Context context, String key, String value) {
        record("putUserData: " + key + "=" + value);
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
        record("setIsDevelopmentDevice: " + isDevelopmentDevice);
    }

    public static void setUserId(String userId) {
        record("setUserId: " + userId);
    }

    public static void postCatchedException(Throwable e) {
        record("postCatchedException: " + Log.getStackTraceString(e));
    }

    public static void postException(int category, String errorType, String errorMessage, String stackTrace,
                                     Map<String, String> extraMessage) {
        record("postException: category=" + category + ",type=" + errorType + ",message=" + errorMessage
                + ",stack=" + stackTrace + ",extras=" + extraMessage);
    }

    /** As the SDK's test: throws on the calling thread. */
    public static void testJavaCrash() {
        record("testJavaCrash");
        throw new RuntimeException("This is a CrashSight test java crash");
    }

    /** No ANR is provoked here; the request is recorded. */
    public static void testANRCrash() {
        record("testANRCrash");
    }

    /** No native crash is provoked here; the request is recorded. */
    public static void testNativeCrash(boolean a, boolean b, boolean c) {
        record("testNativeCrash: " + a + "," + b + "," + c);
    }

    public static void setLogPath(String logPath) {
        record("setLogPath: " + logPath);
    }
}
