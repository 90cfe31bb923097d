/*
 * Loads the native library "daizong" when the class is first used, then exposes static native
 * methods that send event logs, step reports, device and ad identifiers, and per-field settings to
 * that library. All state lives on the native side, and the Java class keeps none. The logging and
 * report calls return a boolean result, and the ping call returns an int. The setters and reset
 * methods return nothing, so callers get no confirmation from them.
 */
package com.fennolor.daizong;

import android.content.Context;
import android.util.Log;

public class DaiZong {
    public static final int DEFAULT_VALUE = 0x00000000;
    static {
        // Library loading sits in the static initializer, so it runs before any native method of
        // this class can be reached.
        try {
            System.loadLibrary("daizong");
        } catch (Exception e) {
            Log.w("daizong", e.toString());
        }
    }

    public native static boolean dzLogEvent(String eventName, String value);

    public native static boolean dzLogDeviceActive(String apiKey, String message, String authenKey);

    public native static boolean dzLogZLSDKStepLogReport(String channelID, String validCode, String step, String msg);

    public native static boolean dzLogStepLogReport(String step, String validCode, String msg);

    public native static boolean dzLogAdDeviceId(String adDeviceId, String source);

    /**
     * Takes a URL and a timeout. Unlike the boolean logging calls, it returns an int from the
     * native side.
     */
    public native static int dzLogPing(String url,int timeout); //url ping检测

    /**
     * Takes the config file and the persistent path. The per-field setters below hand single values
     * to the native side.
     */
    public native static void dzInit(String configFile, String persistentPath);

    /**
     * The parameter is a plain Context, although the method name and parameter name refer to an
     * activity.
     */
    public native static void setActivity(Context activity);

    public native static void dzSetChannelString(String channelString);

    public native static void dzSetSubChannelString(String subChannelString);

    public native static void dzSetChannel(int channel);

    public native static void dzSetSubChannel(int subChannel);

    public native static void dzSetRoleId(String roleId);

    public native static void dzSetUserId(String userId);

    public native static void dzSetCurrencyAmount(String currencyAmount);

    public native static void dzSetCurrencyType(String currencyType);

    public native static void dzSetTransactionId(String transactionId);

    public native static void dzSetRoleLevel(int roleLevel);

    public native static void dzSetAdAppId(String adAppId);

    /**
     * Returns a boolean from the native side, unlike the void per-field setters around it.
     */
    public native static boolean dzZLSetSdkParams(String appId, String appKey, String channelId, String subChannelId);

    public native static void initZLSDK();

    public native static void dzSetPCAdId(String adId);

    public native static void dzSetCAID(String caid, String ad);

    /**
     * The reset methods below each replace one identifier value on the native side.
     */
    public native static void reSetDeviceId(String deviceId , String source);

    public native static void reSetAdjustId(String uid , String adid);

    public native static void reSetGoogleAdId(String googleAdId);

    public native static void reSetOAID(String oaid);

    public native static void dzSetCTVPlatform(String ctvPlatform);

    public native static void reSetGpuType(String gpu);
}
