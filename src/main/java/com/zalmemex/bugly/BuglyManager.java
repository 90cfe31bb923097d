/*
 * Wraps the Bugly crash-reporting SDK behind a lazily created singleton. The first getInstance
 * call reads the app's resources, fills a CrashReport.UserStrategy and initialises Bugly, and
 * every later call returns that same instance. The other methods forward straight to static
 * CrashReport calls, and most log their values through ZLLog first. Instance methods are reached
 * only through getInstance, whose first call needs a non-null Activity. BuglyLogUpload and
 * getVersion are static and work without the singleton.
 */
package com.zalmemex.bugly;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fennolor.log.ZLLog;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

/**
 * <p>
 * 描述：BuglyManager单例，初始化并提供相关接口
 * <p>
 * The settings come from the resources zl_bugly_app_id, zl_bugly_app_version, zl_bugly_app_channel
 * (strings) and zl_bugly_enable_debug_model (bool). A missing app version or channel leaves
 * Bugly's own value (the package's); a missing app id leaves Bugly uninitialised, and Bugly then
 * ignores every call made through this class.
 */
public class BuglyManager {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile BuglyManager single = null;

    /**
     * 日志写入Bugly系统
     */
    public static class BuglyLogUpload {
        public static void v(String tag, String msg) { BuglyLog.v(tag, msg); }
        public static void d(String tag, String msg) { BuglyLog.d(tag, msg); }
        public static void i(String tag, String msg) { BuglyLog.i(tag, msg); }
        public static void w(String tag, String msg) { BuglyLog.w(tag, msg); }
        public static void e(String tag, String msg) { BuglyLog.e(tag, msg); }
    }

    /**
     * A null strategy is built here from the resources; a null callback leaves Bugly's default.
     */
    private BuglyManager(Activity activity, CrashReport.UserStrategy userStrategy,
                         CrashReport.CrashHandleCallback crashHandleCallback) {
        // All lookups below go through the application context; a null activity fails here with a
        // NullPointerException.
        Context context = activity.getApplicationContext();
        String appId = getResString(context, "zl_bugly_app_id");
        String appVersion = getResString(context, "zl_bugly_app_version");
        String appChannel = getResString(context, "zl_bugly_app_channel");
        boolean isDebug = false;
        try {
            // getIdentifier returns 0 for a missing bool, getBoolean(0) then throws, and the catch
            // leaves isDebug false.
            int debugModeResId = context.getResources().getIdentifier("zl_bugly_enable_debug_model", "bool", context.getPackageName());
            isDebug = context.getResources().getBoolean(debugModeResId);
        } catch (Exception ex) {
            ZLLog.getInstance().d("no setting bugly debug mode, use default value");
        }

        // A caller's strategy is changed in place, so non-empty resource values override any
        // version or channel the caller set on it.
        if (userStrategy == null) {
            userStrategy = new CrashReport.UserStrategy(context);
        }
        if (!TextUtils.isEmpty(appVersion)) {
            userStrategy.setAppVersion(appVersion);
        }
        if (!TextUtils.isEmpty(appChannel)) {
            userStrategy.setAppChannel(appChannel);
        }
        // A non-null callback replaces any callback already set on a caller's strategy.
        if (crashHandleCallback != null) {
            userStrategy.setCrashHandleCallback(crashHandleCallback);
        }

        // The strategy is already built at this point, but with no app id initCrashReport is
        // skipped and the singleton still gets created.
        if (TextUtils.isEmpty(appId)) {
            ZLLog.getInstance().d("bugly app id zl_bugly_app_id is empty, bugly is not initialised");
            return;
        }
        ZLLog.getInstance().d("bugly init appId=" + appId + ",appVersion=" + appVersion + ",appChannel=" + appChannel);
        CrashReport.initCrashReport(context, appId, isDebug, userStrategy);
    }

    /**
     * BuglyManager单例; once the instance exists, later arguments are ignored.
     */
    public static BuglyManager getInstance(Activity activity, CrashReport.UserStrategy userStrategy,
                                           CrashReport.CrashHandleCallback crashHandleCallback) {
        // The outer check skips locking once the instance exists; the inner one, under the lock,
        // stops two threads that both saw null from building two instances.
        if (null == single) {
            synchronized (BuglyManager.class) {
                if (null == single) {
                    single = new BuglyManager(activity, userStrategy, crashHandleCallback);
                }
            }
        }
        return single;
    }

    /**
     * 获取Bugly版本号
     */
    public static String getVersion(Context context) { return CrashReport.getBuglyVersion(context); }

    public void setDeviceId(Context context, String deviceId) {
        ZLLog.getInstance().d("bugly setDeviceId " + deviceId);
        CrashReport.setDeviceId(context, deviceId);
    }

    public void setDeviceModel(Context context, String deviceModel) {
        ZLLog.getInstance().d("bugly setDeviceModel " + deviceModel);
        CrashReport.setDeviceModel(context, deviceModel);
    }

    /**
     * Overrides at runtime the channel the constructor may have taken from zl_bugly_app_channel.
     */
    public void setAppChannel(Context context, String appChannel) {
        ZLLog.getInstance().d("bugly setAppChannel " + appChannel);
        CrashReport.setAppChannel(context, appChannel);
    }

    /**
     * Overrides at runtime the version the constructor may have taken from zl_bugly_app_version.
     */
    public void setAppVersion(Context context, String appVersion) {
        ZLLog.getInstance().d("bugly setAppVersion " + appVersion);
        CrashReport.setAppVersion(context, appVersion);
    }

    public void setAppPackage(Context context, String appPackage) {
        ZLLog.getInstance().d("bugly setAppPackage " + appPackage);
        CrashReport.setAppPackage(context, appPackage);
    }

    /**
     * 设置用户标识
     */
    public void setUserSceneTag(Context context, int tag) {
        ZLLog.getInstance().d("bugly setUserSceneTag {tag=" + tag + "}");
        CrashReport.setUserSceneTag(context, tag);
    }

    /**
     * 设置用户数据
     */
    public void putUserData(Context context, String key, String value) {
        // The key and value go into the ZLLog debug output as plain text before Bugly gets them.
        ZLLog.getInstance().d("bugly putUserData userkey=" + key + ",uservalue=" + value);
        CrashReport.putUserData(context, key, value);
    }

    /**
     * 设置用户id
     */
    public void setUserId(String userId) {
        ZLLog.getInstance().d("bugly setUserId {userid=" + userId + "}");
        CrashReport.setUserId(userId);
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
        // Forwards directly with no ZLLog line, unlike the setters.
        CrashReport.postException(category, errorType, errorMessage, stackTrace, extraMessage);
    }

    /**
     * 测试Native崩溃
     */
    public void testNativeCrash() {
        // Triggers a real crash through Bugly, so it belongs only in integration testing.
        CrashReport.testNativeCrash();
    }

    /**
     * 测试ANR崩溃
     */
    public void testANRCrash() {
        CrashReport.testANRCrash();
    }

    /**
     * "" when the string resource is missing.
     */
    private static String getResString(Context context, String name) {
        // getIdentifier answers 0 for an unknown name; mapping that to "" lets callers test with
        // TextUtils.isEmpty.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
