/*
 * Wraps the CrashSight crash-reporting SDK in a lazily created singleton. The first getInstance
 * call builds a UserStrategy that carries the app version from the package manager. It then queues
 * SDK initialisation on the activity's UI thread, picking the report server from the oversea flag
 * and reading the app id and an optional debug flag from resources looked up by name. Later
 * getInstance calls return the same instance and ignore their arguments. The other instance
 * methods log through ZLLog and pass their arguments on to static CrashReport calls, and the
 * nested class forwards log lines to CrashSightLog.
 */
package com.zalmemex.crashsight;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.uqm.crashsight.crashreport.CrashReport;
import com.uqm.crashsight.crashreport.CrashSightLog;
import com.fennolor.log.ZLLog;

import java.util.Map;

/**
 * <p>
 * 描述：CrashSightManager单例，初始化并提供相关接口
 * <p>
 */
public class CrashSightManager {
    /**
     * Built once in the constructor and handed to initCrashReport so the SDK starts with the app
     * version already set.
     */
    private CrashReport.UserStrategy mUserStrategy = null;
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile CrashSightManager single = null;

    /**
     * 日志写入CrashSight系统
     */
    public static class CrashSightLogUpload {
        /**
         * Each method passes tag and message unchanged to the CrashSightLog call of the same
         * level.
         */
        public static void v(String tag, String msg) { CrashSightLog.v(tag, msg); }
        public static void d(String tag, String msg) {
            CrashSightLog.d(tag, msg);
        }
        public  static void i(String tag, String msg) { CrashSightLog.i(tag, msg); }
        public static void w(String tag, String msg) {
            CrashSightLog.w(tag, msg);
        }
        public static void e(String tag, String msg) { CrashSightLog.e(tag, msg); }
    }

    private CrashSightManager(Activity activity, final boolean oversea) {
        // The queued initialisation and the SDK receive the application context, not the activity.
        // It is final so the anonymous Runnable below can capture it.
        final Context context = activity.getApplicationContext();
        ZLLog.getInstance().i("12000001", "");

        if (mUserStrategy == null) {
            mUserStrategy = new CrashReport.UserStrategy(context);
            String appVersionString = getAppVersion(context);
            ZLLog.getInstance().d("12000006", appVersionString);
            mUserStrategy.setAppVersion(appVersionString);
        }

        // runOnUiThread runs the task at once when already on the UI thread and otherwise posts
        // it. From a background thread the constructor can therefore return before CrashReport is
        // initialised.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The server URL is set before initCrashReport below, so the chosen endpoint is in
                // place when the SDK starts.
                if (oversea) {
                    CrashReport.setServerUrl("https://android.crashsight.wetest.net/rqd/pb/async");
                } else {
                    CrashReport.setServerUrl("https://android.crashsight.qq.com/rqd/pb/async");
                }
                boolean isDebug = false;
                // CS_APPID is resolved by name at runtime, so the app's package must define it as
                // a string resource.
                int appIdResId = context.getResources().getIdentifier("CS_APPID", "string", context.getPackageName());
                String csAppId = context.getString(appIdResId);

                // CS_DEBUG_MODE is optional. If the bool lookup fails, the exception is caught and
                // isDebug stays false.
                try {
                    int debugModeResId = context.getResources().getIdentifier("CS_DEBUG_MODE", "bool", context.getPackageName());
                    isDebug = context.getResources().getBoolean(debugModeResId);
                } catch (Exception ex) {
                    ZLLog.getInstance().d("no setting crashSight debug mode, use default value");
                }

                // mUserStrategy is assigned earlier in this constructor, so the overload with the
                // strategy is the one normally taken. The three-argument call covers a null
                // strategy.
                if (null == mUserStrategy) {
                    CrashReport.initCrashReport(context, csAppId, isDebug);
                } else {
                    CrashReport.initCrashReport(context, csAppId, isDebug, mUserStrategy);
                }
            }
        });
    }
    /**
     * CrashSightManager单例
     */
    public static CrashSightManager getInstance(Activity activity, boolean oversea) {
        // The unsynchronised first check skips the lock once the instance exists. The second check
        // inside the lock stops two threads from both constructing it.
        if (null == single) {
            synchronized (CrashSightManager.class) {
                if (null == single) {
                    single = new CrashSightManager(activity, oversea);
                }
            }
        }
        return single;
    }

    /**
     * 获取CrashSight版本号
     */
    public static String getVersion(Context context) { return CrashReport.getCrashSightVersion(context); }

    /**
     * 设置App版本
     * @param appVersion App版本
     */
    public void setAppVersion(String appVersion) {
        // Logged under the same code as the constructor's version log, then passed to the SDK
        // after initialisation.
        ZLLog.getInstance().d("12000006", appVersion);
        CrashReport.setAppVersion(appVersion);
    }

    /**
     * 设置用户标识
     * @param context 上下文
     * @param tag 用户标识
     */
    public void setUserSceneTag(Context context, int tag) {
        ZLLog.getInstance().d("12000002", "{tag="+ tag + "}");
        CrashReport.setUserSceneTag(context, tag);
    }

    /**
     * 设置用户数据
     * @param context 上下文
     * @param key 键
     * @param value 值
     */
    public void putUserData(Context context, String key, String value) {
        ZLLog.getInstance().d("12000003", "userkey=" + key + ",uservalue=" + value);
        CrashReport.putUserData(context, key, value);
    }

    /**
     * 设置是否为开发设备
     * @param context 上下文
     * @param isDevelopmentDevice 是否为开发设备
     */
    public void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
        ZLLog.getInstance().d("12000004", "{isdevelopmentdevice=" + isDevelopmentDevice + "}");
        CrashReport.setIsDevelopmentDevice(context, isDevelopmentDevice);
    }

    /**
     * 设置用户id
     * @param userId 用户id
     */
    public void setUserId(String userId) {
        ZLLog.getInstance().d("12000005", "{userid=" + userId + "}");
        CrashReport.setUserId(userId);
    }

    /**
     * 上传catch住的crash
     * @param e 异常信息
     */
    public void postCatchedException(Throwable e) {
        CrashReport.postCatchedException(e);
    }

    /**
     * 上传catch住的crash
     * @param category Crash类别
     * @param errorType Crash类型
     * @param errorMessage Crash错误信息
     * @param stackTrace Crash栈
     * @param extraMessage 上报Crash时关联的附件信息
     */
    public void postException(int category, String errorType, String errorMessage, String stackTrace, Map<String, String> extraMessage) {
        CrashReport.postException(category, errorType, errorMessage, stackTrace, extraMessage);
    }

    /**
     * 测试Java崩溃
     */
    public void testJavaCrash() {
        CrashReport.testJavaCrash();
    }

    /**
     * 测试ANR崩溃
     */
    public void testANRCrash() {
        CrashReport.testANRCrash();
    }

    /**
     * 测试Native崩溃
     */
    public void testNativeCrash() {
        CrashReport.testNativeCrash(false, true, false);
    }

    /**
     * 设置日志路径，null 时使用空字符串
     */
    public void setLogPath(String logPath) {
        if (logPath == null) {
            logPath = "";
        }
        CrashReport.setLogPath(logPath);
    }

    /**
     * 获取apk版本号
     */
    private String getAppVersion(Context context) {
        // Any failure, such as the package name not being found, is logged and turned into an
        // empty version string, so construction still continues.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName + "." + packageInfo.versionCode;
        } catch (Exception e) {
            Log.e("CrashSightManager", "getAppVersion exception.", e);
        }
        return "";
    }
}
