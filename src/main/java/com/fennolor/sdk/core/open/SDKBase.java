/*
 * Holds one channel session: bindActivity stores the Activity and the game's ResultCallBack, init
 * reads the channel configuration and starts the channel, and the public entry points forward to
 * the *Impl hooks while the channel's results come back through the callback. Per-instance state
 * covers the account, the init flag, the last order number and the three configuration maps. The
 * device-id listener and the last device-id map are static and shared by every instance.
 * bindActivity must come first, because init passes the Activity to MSAHelper and every result
 * method calls the ResultCallBack without a null check.
 */
package com.fennolor.sdk.core.open;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.listeners.AsyncDeviceInfoBackListener;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.param.Param;
import com.fennolor.sdk.core.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The unisdk core a channel plug-in extends. The game binds its Activity with the callbacks it
 * wants results on, then calls init, login, logout, pay, customAction and the lifecycle methods;
 * the channel implements the *Impl hooks and reports back through onInit, loginSucceed,
 * logoutSucceed, onPay and extCallBackAction.
 */
public abstract class SDKBase {
    private static final String TAG = "SDKBase";

    /**
     * Static and shared by every instance; setting a new listener drops the earlier one, and null
     * turns delivery off.
     */
    private static AsyncDeviceInfoBackListener asyncDeviceInfoBackListener;
    /**
     * The last device information, kept for a listener that is set after it arrived.
     */
    private static HashMap<String, String> deviceInfo;

    private Activity activity;
    private SDKInterface.ResultCallBack resultCallBack;
    /**
     * Turns true only through onInit with flag "0", and never back to false.
     */
    private boolean isInit = false;
    private final Account account = new Account();
    /**
     * The order number of the last pay call, "" until the first one.
     */
    private String commonOrderId = "";
    /**
     * Null until init reads the configuration, and still null if that first read fails.
     */
    private Map<String, Param> initConfig;
    private Map<String, Param> loginConfig;
    private Map<String, Param> payConfig;

    /**
     * The login account as the game receives it.
     */
    public static class Account {
        private String token = "";
        private String userId = "";

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Also publishes the Activity to CInterface.mActivity, so FunctionInterface's handlers work
     * with the same Activity.
     */
    public void bindActivity(Activity activity, SDKInterface.ResultCallBack resultCallBack) {
        this.activity = activity;
        this.resultCallBack = resultCallBack;
        CInterface.mActivity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Reads the channel configuration, runs the channel's init and then asks for the device ids.
     */
    public void init() {
        ConfigReader reader = getConfigReader();
        // A missing asset or bad JSON is only logged: the channel's init still runs, and configs
        // from an earlier successful read are kept.
        try {
            reader.read();
            initConfig = reader.getInitParams();
            loginConfig = reader.getLoginParams();
            payConfig = reader.getPayParams();
        } catch (Exception e) {
            LogUtil.d(TAG, "channel config not read: " + e);
        }
        initImpl();
        new MSAHelper(new MSAHelper.AppIdsListener() {
            @Override
            public void onListener(HashMap<String, String> ids) {
                // Only oaId is passed on, as "" when MSAHelper gave none, so listeners always find
                // the key.
                HashMap<String, String> map = new HashMap<>();
                String oaId = ids.get("oaId");
                map.put("oaId", oaId == null ? "" : oaId);
                deliverDeviceInfo(map);
            }
        }).getDeviceIds(activity);
    }

    public void login() {
        doLoginImpl();
    }

    public void logout() {
        doLogoutImpl();
    }

    /**
     * @param order productId, productName, orderNum, price, serverId, callbackUrl, roleId, ext
     */
    public void pay(HashMap<String, String> order) {
        // commonOrderId is set before the channel sees the order, so doPayImpl and later callbacks
        // can read it through getCommonOrderId; a missing orderNum makes it null.
        OrderParams orderParams = new OrderParams(order);
        commonOrderId = orderParams.getOrderNum();
        doPayImpl(orderParams);
    }

    /**
     * The default for a name no one handles: nothing is done and "" is returned.
     */
    public String customAction(String name, HashMap<String, String> params, SDKInterface.CustomActionCallBack callBack) {
        LogUtil.d(TAG, "customAction not supported: " + name);
        return "";
    }

    /**
     * A listener set after the ids arrived gets the last map at once, on the calling thread; one
     * set before gets it from deliverDeviceInfo.
     */
    public static void setAsyncDeviceInfoBackListener(AsyncDeviceInfoBackListener listener) {
        asyncDeviceInfoBackListener = listener;
        if (listener != null && deviceInfo != null) {
            listener.onListener("onGetOAIDAsync", deviceInfo);
        }
    }

    private static void deliverDeviceInfo(HashMap<String, String> map) {
        // Kept even when no listener is set, for the replay in setAsyncDeviceInfoBackListener; a
        // later delivery replaces it.
        deviceInfo = map;
        if (asyncDeviceInfoBackListener != null) {
            asyncDeviceInfoBackListener.onListener("onGetOAIDAsync", map);
        }
    }

    /**
     * These defaults hold for a channel that overrides none of them.
     */
    public int getChannelId() {
        return 0;
    }

    public String getChannelName() {
        return "";
    }

    protected String getVersion() {
        return "";
    }

    public String getChannelAppid() {
        return "";
    }

    public String getPayInfo(String orderNum) {
        return "";
    }

    protected abstract ConfigReader getConfigReader();

    protected abstract void initImpl();

    /**
     * Empty defaults: a channel that does not override them never reports a result for that call.
     */
    protected void doLoginImpl() {
    }

    protected void doLogoutImpl() {
    }

    protected void doPayImpl(OrderParams orderParams) {
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Only flag "0" counts as success; any other flag, or none, leaves isInit as it was, and the
     * map still goes to the game.
     */
    public void onInit(HashMap<String, String> result) {
        if ("0".equals(result.get("flag"))) {
            isInit = true;
        }
        resultCallBack.onInit(result);
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Sends whatever the channel stored in the Account, so the channel must set userId and token
     * before calling this.
     */
    public void loginSucceed(String msg) {
        resultCallBack.onLoginSuccess(account.getUserId(), account.getToken(), msg);
    }

    public void logoutSucceed() {
        // The account is cleared before the game is told, so the game finds it empty from
        // onLogoutSuccess on.
        account.setToken("");
        account.setUserId("");
        resultCallBack.onLogoutSuccess();
    }

    public void onPay(HashMap<String, String> result) {
        resultCallBack.onPay(result);
    }

    public void extCallBackAction(String name, HashMap<String, String> params) {
        resultCallBack.onExtAction(name, params);
    }

    public String getCommonOrderId() {
        return commonOrderId;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public Map<String, Param> getInitConfig() {
        return initConfig;
    }

    public Map<String, Param> getLoginConfig() {
        return loginConfig;
    }

    public Map<String, Param> getPayConfig() {
        return payConfig;
    }

    /**
     * Each lifecycle default does nothing but report completion, and a null callBack is allowed.
     */
    public void onCreate(Bundle savedInstanceState, SDKInterface.CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onResume(SDKInterface.CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onPause(SDKInterface.CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onDestroy(SDKInterface.CompleteCallBack callBack) {
        complete(callBack);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SDKInterface.CompleteCallBack callBack) {
        complete(callBack);
    }

    /**
     * @return whether the key was handled; the base handles none
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, SDKInterface.CompleteCallBack callBack) {
        complete(callBack);
        return false;
    }

    private static void complete(SDKInterface.CompleteCallBack callBack) {
        if (callBack != null) {
            callBack.onComplete();
        }
    }
}
