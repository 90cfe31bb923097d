/*
 * Gathers into one class the static calls the SDK makes into the BI library's DaiZong class, so
 * callers such as ZLLog.upload depend only on this utility. Every method is a single pass-through
 * with no checks and no state of its own.
 */
package com.fennolor.log.utils;

import android.content.Context;

import com.fennolor.daizong.DaiZong;

/**
 * Static calls into the BI library. Each one hands its arguments on to the native method of DaiZong
 * with the same name.
 */
public class DaizongUtil {

    public static void setActivity(Context activity) {
        DaiZong.setActivity(activity);
    }

    public static void initZLSDK() {
        DaiZong.initZLSDK();
    }

    public static void dzInit(String configFile, String persistentPath) {
        DaiZong.dzInit(configFile, persistentPath);
    }

    public static void dzSetAdAppId(String adAppId) {
        DaiZong.dzSetAdAppId(adAppId);
    }

    /**
     * The boolean results of this and the other dz*Log* methods come straight from DaiZong,
     * unchanged.
     */
    public static boolean dzLogDeviceActive(String apiKey, String message, String authenKey) {
        return DaiZong.dzLogDeviceActive(apiKey, message, authenKey);
    }

    public static boolean dzLogStepLogReport(String step, String validCode, String msg) {
        return DaiZong.dzLogStepLogReport(step, validCode, msg);
    }

    public static boolean dzLogAdDeviceId(String adDeviceId, String source) {
        return DaiZong.dzLogAdDeviceId(adDeviceId, source);
    }

    public static void dzSetTransactionId(String transactionId) {
        DaiZong.dzSetTransactionId(transactionId);
    }

    public static void dzSetCurrencyType(String currencyType) {
        DaiZong.dzSetCurrencyType(currencyType);
    }

    public static void dzSetCurrencyAmount(String currencyAmount) {
        DaiZong.dzSetCurrencyAmount(currencyAmount);
    }

    /**
     * ZLLog.upload calls this with its event name and one JSON string per entry, and does not look
     * at the returned boolean.
     */
    public static boolean dzLogEvent(String eventName, String value) {
        return DaiZong.dzLogEvent(eventName, value);
    }
}
