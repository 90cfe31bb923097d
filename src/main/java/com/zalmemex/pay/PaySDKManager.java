/*
 * Routes payment requests to up to three channel managers, chosen when the singleton is first
 * created. getInstance stores the result listener in a static field on every successful call, then
 * creates the instance once. The constructor reads the "paySupportType" bitmask from initParams
 * and builds only the managers whose bits are set. pay dispatches on the payType string to the
 * matching manager, and payment outcomes reach the app through getPaySDKCallBackListener, which
 * WXPayCallBackActivity calls.
 */
package com.zalmemex.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.zalmemex.pay.listeners.PaySDKCallBackListener;
import com.zalmemex.pay.managers.AliPayManager;
import com.zalmemex.pay.managers.TenPayManager;
import com.zalmemex.pay.managers.WXPayManager;

import java.util.Map;

/**
 * 支付管理类
 */

public class PaySDKManager {
    //是否支持 QQ 钱包支付
    public final static int IS_SUPPORT_TEN_PAY = 1 << 0;
    //是否支持微信支付
    public final static int IS_SUPPORT_WX_PAY = 1 << 1;
    //是否支持支付宝支付
    public final static int IS_SUPPORT_ALI_PAY = 1 << 2;

    private static final String TAG = "PaySDKManager";

    /**
     * Each manager stays null when its bit is not set, and pay treats null as "not initialised"
     * and returns 1.
     */
    private TenPayManager tenPayManager;
    private WXPayManager wxPayManager;
    private AliPayManager aliPayManager;

    /**
     * Static so callback activities can reach it without the instance. Each getInstance call with
     * a non-null listener replaces it, even after the singleton already exists.
     */
    private static PaySDKCallBackListener mPaySDKCallBackListener;

    private static volatile PaySDKManager single = null;

    private PaySDKManager(Context context, Map<String, String> initParams) {
        // A missing or non-numeric value makes strToInt return 0, which enables no channel. For
        // example, "3" (binary 011) enables ten and wx but not ali, and "6" enables wx and ali.
        int paySupports = strToInt(initParams.get("paySupportType"));
        boolean isSupportTenPay = (paySupports & IS_SUPPORT_TEN_PAY) == IS_SUPPORT_TEN_PAY;
        Log.i(TAG, "PaySDKManager——是否支持 QQ 钱包支付：" + isSupportTenPay);
        if (isSupportTenPay) {
            // The ten and wx channels take their app ids from initParams under "tenAppId" and
            // "wxAppId". The ali channel takes none.
            tenPayManager = TenPayManager.getInstance(context, initParams.get("tenAppId"));
        }

        boolean isSupportWXPay = (paySupports & IS_SUPPORT_WX_PAY) == IS_SUPPORT_WX_PAY;
        Log.i(TAG, "PaySDKManager——是否支持微信支付：" + isSupportWXPay);
        if (isSupportWXPay) {
            wxPayManager = WXPayManager.getInstance(context, initParams.get("wxAppId"));
        }

        boolean isSupportAliPay = (paySupports & IS_SUPPORT_ALI_PAY) == IS_SUPPORT_ALI_PAY;
        Log.i(TAG, "PaySDKManager——是否支持支付宝支付：" + isSupportAliPay);
        if (isSupportAliPay) {
            aliPayManager = AliPayManager.getInstance();
        }
    }

    /**
     * 单例模式，返回支付管理类的实例
     */
    public static PaySDKManager getInstance(Context context, Map<String, String> initParams, PaySDKCallBackListener callBackListener) {
        // A null listener returns null without creating the singleton or replacing the stored
        // listener, so callers must check the result.
        if (callBackListener == null) {
            Log.e(TAG, "getInstance——示例支付 SDK 的回调接口不能为空");
            return null;
        }

        mPaySDKCallBackListener = callBackListener;
        // initParams is read only on first creation, so later calls with a different map do not
        // change which channels are enabled.
        if (single == null) {
            synchronized (PaySDKManager.class) {
                if (single == null) {
                    single = new PaySDKManager(context, initParams);
                }
            }
        }

        return single;
    }

    public static PaySDKCallBackListener getPaySDKCallBackListener() {
        if (mPaySDKCallBackListener != null) {
            return mPaySDKCallBackListener;
        } else {
            Log.e(TAG, "getPaySDKCallBackListener——请先初始化示例支付 SDK 以及对应的支付回调接口");
        }

        return null;
    }

    /**
     * 将 String 转 int
     *
     * @param str 需要转换的值
     * @return int 转换结果，出错返回 0
     */
    private int strToInt(String str) {
        // Integer.parseInt throws NumberFormatException for null as well as for malformed text, so
        // both cases fall back to 0.
        int value = 0;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.e(TAG, "strToInt——String 转 int 数据出错");
        }

        return value;
    }

    /**
     * 支付
     *
     * @return	0 发起成功
     * 			1 发起失败
     * 			2 没有安装或者当前版本不支持
     */
    public int pay(Activity activity, String payType, Map<String, String> payParams) {
        // payType must be non-null, because a switch on a null String throws NullPointerException.
        switch (payType) {
            case "ten_pay_type":
                if (tenPayManager != null) {
                    // Both the install check and the API-support check must pass before the
                    // request is sent. Otherwise pay returns 2 without calling the manager.
                    if (tenPayManager.isMobileQQInstalled() && tenPayManager.isMobileQQSupportApi()) {
                        tenPayManager.pay(payParams);
                    } else {
                        Log.e(TAG, "pay——QQ 未安装或者当前 QQ 版本不支持");
                        return 2;
                    }
                } else {
                    Log.e(TAG, "pay——QQ 钱包支付未初始化，请核查之后重新调用支付接口");
                    return 1;
                }

                break;
            case "wx_pay_type":
                if (wxPayManager != null) {
                    if (wxPayManager.isWXAppInstalled() && wxPayManager.isWXAppSupportApi()) {
                        wxPayManager.pay(payParams);
                    } else {
                        Log.e(TAG, "pay——微信未安装或者当前微信版本不支持");
                        return 2;
                    }
                } else {
                    Log.e(TAG, "pay——微信支付未初始化，请核查之后重新调用支付接口");
                    return 1;
                }

                break;
            case "ali_pay_type":
                // This channel has no installation check, so it never yields 2, and it is the only
                // one that receives the activity.
                if (aliPayManager != null) {
                    aliPayManager.pay(activity, payParams);
                } else {
                    Log.e(TAG, "pay——支付宝支付未初始化，请核查之后重新调用支付接口");
                    return 1;
                }

                break;
            default:
                Log.e(TAG, "pay——未知的支付方式，请联系开发人员接入对应的支付 SDK");
                return 1;
        }

        // 0 means only that the request was handed to a manager. The outcome is reported
        // separately through the listener, for the wx channel by WXPayCallBackActivity.
        return 0;
    }

    public AliPayManager getAliPayManager() { return aliPayManager; }

    public WXPayManager getWxPayManager() { return wxPayManager; }

    public TenPayManager getTenPayManager() { return tenPayManager; }
}
