/*
 * Bridges the FennoLorSDK account and payment SDK into the SDKBase contract. initImpl reads string
 * and bool resources, configures logging and the optional modules, then starts FennoLorSDK with
 * one ZLCallbackListener whose status codes drive onInit, login success, token refresh and account
 * write-off callbacks. doLoginImpl, doLogoutImpl and doPayImpl forward to FennoLorSDK, and payment
 * results reach onPay either through payListener or through failure maps built locally.
 * customAction dispatches on a function name, mostly gated by FennolorAbroadThirdPlatformConfig
 * flags, and hands unmatched names to UnisdkInterfacePlugin and then SDKBase. Optional modules
 * start once per process behind the static mIsInitThird flag.
 */
package com.fennolor.unisdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.loong.push.ZLNotificationCheckManager;
import com.loong.push.listeners.ZLNotificationCheckListener;
import com.loong.push.listeners.ZLNotificationSetListener;
import com.zalmemex.bugly.BuglyManager;
import com.zalmemex.crashsight.CrashSightManager;
import com.zalmemex.pay.managers.AliPayManager;
import com.zalmemex.pay.managers.TenPayManager;
import com.zalmemex.pay.managers.WXPayManager;
import com.zalmemex.protocol.ZLUserProtocolManager;
import com.zalmemex.protocol.listeners.ZLUserProtocolListener;
import com.zalmemex.protocol.utils.ZLUserProtocolUtil;
import com.zalmemex.rangersapplog.RangersAppLogManager;
import com.zalmemex.share.ShareSDKManager;
import com.zalmemex.share.listeners.ShareSDKListener;
import com.zalmemex.share.managers.TenShareManager;
import com.zalmemex.share.managers.WBShareManager;
import com.zalmemex.share.managers.WXShareManager;
import com.zalmemex.tpns.TPNSManager;
import com.zalmemex.tpns.listeners.TPNSCallbackListener;
import com.zalmemex.tpns.listeners.TPNSLogCallbackListener;
import com.zalmemex.tpns.listeners.TPNSReceiverCallbackListener;
import com.zalmemex.trackingio.ReYunTrackingIOManager;
import com.fennolor.browser.ZLBrowser;
import com.fennolor.log.ZLLog;
import com.fennolor.log.constants.LogLevel;
import com.fennolor.log.utils.DaizongUtil;
import com.fennolor.pangolin.PangolinAdsManager;
import com.fennolor.pangolin.listeners.ZLPangolinAdsListener;
import com.fennolor.sdk.core.action.UnisdkInterfacePlugin;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.listeners.AsyncDeviceInfoBackListener;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.param.OrderParams;
import com.fennolor.sdk.core.util.LogUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.presenter.listeners.CustomActionListener;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.unisdk.configs.FennolorAbroadThirdPlatformConfig;
import com.fennolor.unisdk.utils.ZLAbroadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道 SDK 接入：初始化、登录、支付及自定义接口
 */
public final class FennolorSDK extends SDKBase {

    /**
     * Returned by getVersion; it is a plain constant, so it changes only when this source changes.
     */
    public static final String VERSION = "4.1.0";
    /**
     * Used as the logcat tag and also as the SharedPreferences file name in isInstallApp, so
     * renaming the class moves the stored first-install flag to a new file and makes the next
     * launch count as a first install again.
     */
    private static final String TAG = FennolorSDK.class.getSimpleName();
    /**
     * Static and shared by all instances. It starts as "" and is overwritten from the "oaId" entry
     * of the async device-info callback in initDaizong; if that map lacks the key it becomes null.
     * The five-second ReYun task in reYunInit embeds it in a JSON string, so if that task runs
     * before the callback it sends the initial empty value.
     */
    private static String oaid = "";
    /**
     * Assigned only by tpnsInit when the "TPNS" flag is on. All eight TPNS branches in
     * customAction check it for null, so TPNS calls made before third-party init, or with the flag
     * off at init time, do nothing.
     */
    private TPNSManager mTPNSManager = null;
    /**
     * Assigned only by shareSDKInit; shareToSDK and onActivityResult both skip the share manager
     * while it is still null.
     */
    private ShareSDKManager mShareSDKManager = null;
    /**
     * Assigned only by rangersAppLogInit; setUserUniqueID and uploadEvent do nothing while it is
     * null.
     */
    private RangersAppLogManager mRangersAppLogManager = null;
    /**
     * Wall-clock milliseconds at which reYunInit ran, or 0 if it never ran. customAction uses it
     * to hold ReYun calls until 5000 ms after init; with 0 the elapsed time is huge and the delay
     * drops to 0.
     */
    public static long reYunInitTime = 0L;
    /**
     * Passed as the second argument to every CrashSightManager.getInstance call in this class, so
     * all of them request the instance with the same value.
     */
    private static final boolean CRASH_SIGHT_IS_OVERSEA = false;

    /**
     * Static, so it guards Daizong and third-party init once per process across all instances,
     * whether initImpl or the "initDaizongAndThirdSDK" custom action gets there first. It is set
     * before the init calls run, so a nested call during init also returns early.
     */
    private static boolean mIsInitThird = false;
    /**
     * Checked and set both in the OAID callback and in the five-second fallback inside
     * initDaizong, so once one of them has logged event "1000" the other skips it.
     */
    static private boolean mIsLogStartDaizong = false;

    /**
     * Returned by getChannelId; the channel name constant below is returned by getChannelName.
     */
    private static final int CHANNEL_ID = 203;
    private static final String CHANNEL_NAME = "Acme";

    /**
     * 支付完成后返回通道支付结果的回调
     */
    private final ZLPayCallbackListener payListener = new ZLPayCallbackListener() {

        // Shared by every doPayImpl call. It writes into the map it receives, adding "flag" with
        // the numeric status code, the same key doPayImpl uses in its locally built failure maps,
        // so onPay reads one shape for both paths.
        @Override
        public void onResponse(ZLSDKStatusCode status, HashMap<String, String> resultInfo) {
            resultInfo.put("flag", String.valueOf(status.getCode()));
            onPay(resultInfo);
        }
    };

    /**
     * 获取渠道值
     */
    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    /**
     * 获取渠道名称
     */
    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    /**
     * 获取SDK版本号
     */
    protected String getVersion() {
        return VERSION;
    }

    /**
     * 获取渠道 AppId
     */
    public String getChannelAppid() {
        // Falls back to the placeholder default only when no string resource with that name
        // exists; see getResStringByName.
        return getResStringByName("zl_sdk_app_id", "your_sdk_app_id");
    }

    /**
     * 获取支付信息，当前返回空串
     */
    public String getPayInfo(String _orderNum) {
        return "";
    }

    /**
     * 【必须】获取配置信息 默认ConfigReader改写
     */
    protected ConfigReader getConfigReader() {
        // Builds a new FennolorConfigReader bound to the current activity on every call rather
        // than caching one.
        return new FennolorConfigReader(getActivity());
    }

    /**
     * 【必须】初始化SDK
     */
    protected void initImpl() {
        // The crash reporters are created first in initImpl, before the logging setup and the
        // FennoLorSDK init below run. Each is created only when its platform flag is on.
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Bugly")) {
            BuglyManager.getInstance(getActivity(), null, null);
        }

        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight")) {
            CrashSightManager.getInstance(getActivity(), CRASH_SIGHT_IS_OVERSEA);
        }

        // 设置debug开关
        LogUtil.setLOG(getResBooleanByName("zl_sdk_debug_model", true));
        //设置ZLLog SDK的Log开关信息
        logSetting(getResStringByName("zl_sdk_client_log_print", "1"),
                getResStringByName("zl_sdk_client_log_upload", "1"),
                getResStringByName("zl_sdk_client_log_save", "1"),
                getResStringByName("zl_sdk_client_log_level", "debug"));
        // Logged after logSetting so this line already follows the print, save, upload and level
        // settings just applied.
        ZLLog.getInstance().d("sdk initImpl is called!");

        // Runs synchronously on the thread that called initImpl. Because of mIsInitThird, a later
        // "initDaizongAndThirdSDK" custom action finds the work done and returns without doing
        // anything.
        initDaizongAndThirdSDK();
        // 【必须】设置SDK登录初始化回调
        ZLLog.getInstance().d("sdk init start!");

        // Both lists hold the oauth entry first and the back entry second, and each entry falls
        // back to its own default when its resource is missing, so the two lists keep the same
        // order and length of two.
        ArrayList<String> urlArr = new ArrayList<>();
        urlArr.add(getResStringByName("zl_sdk_server_oauth_url", "https://sdkserver-test.example:3443"));
        urlArr.add(getResStringByName("zl_sdk_server_back_url", "https://sdkback-test.example:3443"));
        ArrayList<String> hostArr = new ArrayList<>();
        hostArr.add(getResStringByName("zl_sdk_server_host_oauth_domain_name", "sdkserver-test.example"));
        hostArr.add(getResStringByName("zl_sdk_server_host_back_domain_name", "sdkback-test.example"));
        // One listener serves the whole session: FennoLorSDK reports init, login, window close,
        // write-off and token refresh through it, not only the init result.
        ZLCallbackListener listener = new ZLCallbackListener() {
            @Override
            public void onResponse(ZLSDKStatusCode code,
                                   String paramStr) {
                ZLLog.getInstance().d("sdk listener code = " + code.getCode() + ", paramString = " + paramStr);
                // INIT_SUCCESS has no break, so it falls through into the init failure cases and
                // onInit is reported for success too, with "flag" holding the success code. Codes
                // not listed in the switch are only logged by the line above.
                switch (code) {
                    case INIT_SUCCESS: {
                        // 初始化成功，判断是否已经初始化防止重复调用
                        if (!isInit()) {
                            ZLLog.getInstance().i(LogStep.STEPCODE_INIT_THIRD_VERSION, getThirdVersions());
                            // The config data is fetched on a new thread and is only logged; it is
                            // not passed to the game here.
                            new Thread() {
                                @Override
                                public void run() {
                                    JSONObject configData = ZLAbroadUtils.getConfigData(getActivity());
                                    ZLLog.getInstance().d(configData.toString());
                                }
                            }.start();
                        }
                    }
                    // 初始化参数错误
                    case INIT_PARAMETER_ERROR:
                        // 无网络
                    case INIT_NO_NETWORK:
                        // 获取sig验签信息失败
                    case INIT_GET_SIG_ERROR:
                        // 用户多次初始化处理
                    case INIT_INITING:
                        // 未初始化操作
                    case INIT_UNINIT:
                        //HTTPDns失败
                    case INIT_HTTP_DNS_ERROR:

                        // 防止重复调用 onInit()
                        if (!isInit()) {
                            // isInit() turns true once the base class has recorded init, so a
                            // repeated INIT_* code after success, for example INIT_INITING, is
                            // dropped instead of reaching onInit a second time.
                            Log.d(TAG, "init onResponse code: " + code.getCode() + " paramString: " + paramStr);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("flag", String.valueOf(code.getCode()));
                            onInit(map);
                        }
                        break;
                    // 登录
                    case LOGIN_SUCCESS:
                        // The login payload is parsed in onLoginSuccess; if parsing fails there,
                        // loginSucceed is never called and the game gets no login result.
                        onLoginSuccess(paramStr);
                        break;
                    case LOGIN_WINDOWS_CLOSE:
                        // Forwarded as the "onEndSDKView" extension callback with a null map.
                        extCallBackAction("onEndSDKView", null);
                        break;
                    case LOGIN_FAIL_CONTEXT_ERROR:
                        // Only logged; nothing is reported to the game, which has to call login
                        // again itself.
                        ZLLog.getInstance().d("FennolorSDK login context invalid, please call login interface again");
                        break;
                    // 切换，退出
                    case CONTEXT_ERROR:
                        ZLLog.getInstance().d("FennolorSDK context invalid, please call the interface again");
                        break;
                    // 注销成功
                    case ACCOUNT_WRITE_OFF:
                        Log.i(TAG, "sdk account write off");
                        extCallBackAction("onWriteOff", null);
                        break;
                    // token过期，需刷新
                    case REFRESH_ACCOUNT_INFO:
                        ZLLog.getInstance().d("acme sdk refresh account info start");
                        // An empty or null payload is skipped silently, so no
                        // "onRefreshAccountInfo" is sent for it.
                        if (!TextUtils.isEmpty(paramStr)) {
                            try {
                                JSONObject accountInfo = new JSONObject(paramStr);
                                HashMap<String, String> map = new HashMap<>();
                                String token = accountInfo.getString("token");
                                String userId = accountInfo.getString("userid");
                                // Token and user id get the same suffixes onLoginSuccess applies,
                                // so refreshed values match the first login. For token "abc" the
                                // sent token is "abc$sdk$1.0$" followed by the zl_sdk_app_id
                                // resource string.
                                map.put("token", token + "$sdk$1.0$" + getResStringByName("zl_sdk_app_id", "your_sdk_app_id"));
                                map.put("userId", userId + "$acme");
                                ZLLog.getInstance().d("refresh account info userId:" + map.get("userId"));
                                extCallBackAction("onRefreshAccountInfo", map);
                            } catch (Exception ex) {
                                // Any parse failure, such as a missing "token" or "userid" key, is
                                // only logged; no refresh callback is sent.
                                Log.w(TAG, paramStr, ex);
                                ZLLog.getInstance().d("REFRESH_ACCOUNT_INFO data error!");
                            }
                        }
                        break;
                }
            }

        };

        // The agreement URLs and the payment list are set before FennoLorSDK.init is called.
        FennoLorSDK.setHttpAgreementUrl(getResStringByName("zl_sdk_http_agreement_url", "https://cms.example/jeecms/news/3317.jhtml"));
        FennoLorSDK.setHttpPrivateUrl(getResStringByName("zl_sdk_http_private_url", "https://cms.example/jeecms/news/3313.jhtml"));
        // The first flag is fixed to true; the other two come from bool resources that default to
        // false when absent.
        FennoLorSDK.setShowPaymentList(true, getResBooleanByName("zl_pay_is_support_wx_pay", false), getResBooleanByName("zl_pay_is_support_ten_pay", false));
        // The TapTap client id defaults to null when its resource is missing, unlike the pay app
        // ids, which default to "".
        FennoLorSDK.init(getActivity(), listener, getResStringByName("zl_sdk_app_id", "your_sdk_app_id"), FennolorConfigReader.CHANNEL_APP_KEY, getResStringByName("zl_pay_wx_app_id", ""),
                getResStringByName("zl_pay_ten_app_id", ""), getResStringByName("zl_login_taptap_client_id", null), urlArr, hostArr);
    }

    /**
     * Builds a JSON object mapping module names to their versions for modules whose flags are on,
     * plus the payment entries that have no flag. For example, with only "Bugly" enabled the
     * result holds a "Bugly" key plus WXPay, AliPay, QQPay, TapTap and TencentHttpDns. Its only
     * caller is the first INIT_SUCCESS in initImpl.
     */
    private String getThirdVersions() {
        JSONObject thirdVersionsJsonObject = new JSONObject();
        try {
            if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Bugly")) {
                thirdVersionsJsonObject.put("Bugly", BuglyManager.getVersion(getActivity()));
            }
            if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight")) {
                thirdVersionsJsonObject.put("CrashSight", CrashSightManager.getVersion(getActivity()));
            }
            if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("ReYun")) {
                thirdVersionsJsonObject.put("ReYun", ReYunTrackingIOManager.getVersion());
            }
            if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("TPNS")) {
                thirdVersionsJsonObject.put("TPNS", TPNSManager.getVersion());
            }
            // Pangolin counts only when its flag is on and "DYGameThrough" is off, the same
            // condition pangolinInit and the "BUAdShow" branch use.
            if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Pangolin") &&
                    !FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("DYGameThrough")) {
                thirdVersionsJsonObject.put("Pangolin", PangolinAdsManager.getVersion());
            }
            if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("RangersAppLog")) {
                thirdVersionsJsonObject.put("RangersAppLog", RangersAppLogManager.getVersion());
            }
            // WXPay, QQPay, TapTap and TencentHttpDns are added without any flag check; AliPay is
            // skipped only when "DYGameThrough" is on.
            thirdVersionsJsonObject.put("WXPay", WXPayManager.getVersion());
            if (!FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("DYGameThrough")) {
                thirdVersionsJsonObject.put("AliPay", AliPayManager.getVersion(getActivity()));
            }
            thirdVersionsJsonObject.put("QQPay", TenPayManager.getVersion());
            if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Share")) {
                thirdVersionsJsonObject.put("WXShare", WXShareManager.getVersion());
                thirdVersionsJsonObject.put("WBShare", WBShareManager.getVersion());
                thirdVersionsJsonObject.put("QQShare", TenShareManager.getVersion());
            }
            thirdVersionsJsonObject.put("TapTap", com.fennolor.sdk.util.ThirdSDKVersionUtil.getTapTapSdkVersion());
            thirdVersionsJsonObject.put("TencentHttpDns", com.fennolor.sdk.util.ThirdSDKVersionUtil.getTencentHttpDnsVersion());
            if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("DYGameThrough")) {
                thirdVersionsJsonObject.put("DYGameSDK", com.fennolor.sdk.util.ThirdSDKVersionUtil.getDYGameSdkVersion());
            }

        } catch (Exception e) {
            // An exception stops the remaining puts, so the string returned below holds only the
            // entries added before it.
            Log.w(TAG, "There is an exception", e);
        }
        return thirdVersionsJsonObject.toString();
    }

    /**
     * Each switch is on only for the exact string "1"; any other value, including null from a
     * missing custom-action key, turns it off. Called from initImpl with resource values and from
     * the "setSDKClientLogSetting" custom action with caller values.
     */
    private void logSetting(String logPrint, String logUpload, String logSave, String logLevelStr) {
        // 客户端日志保存路径
        ZLLog.getInstance().setPath(getActivity().getExternalFilesDir("log").getAbsolutePath());

        // 设置是否在控制台打印日志
        ZLLog.getInstance().setPrintEnabled("1".equals(logPrint));

        // 设置是否需要自动上传日志到远端
        ZLLog.getInstance().setUploadEnabled("1".equals(logUpload));

        // 设置是否需要把日志保存到本地
        ZLLog.getInstance().setSaveEnabled("1".equals(logSave));
        // A null level leaves the current log level untouched, while any unrecognised string such
        // as "verbose" falls back to DEBUG.
        if (logLevelStr != null) {
            LogLevel logLevel = LogLevel.DEBUG;
            switch (logLevelStr) {
                case "debug":
                    logLevel = LogLevel.DEBUG;
                    break;
                case "info":
                    logLevel = LogLevel.INFO;
                    break;
                case "warn":
                    logLevel = LogLevel.WARN;
                    break;
                case "error":
                    logLevel = LogLevel.ERROR;
                    break;
                default:
                    break;
            }
            // 设置最低日志打印等级，低于等级的日志不被打印
            ZLLog.getInstance().setLogLevel(logLevel);
        }
    }


    /**
     * Only opens the account UI; the result comes back asynchronously as LOGIN_SUCCESS on the
     * initImpl listener, which goes through onLoginSuccess to loginSucceed.
     */
    protected void doLoginImpl() {
        // 执行账号验证接口
        Log.i(TAG, "user login");
        // 调用账号中心
        FennoLorSDK.start(getActivity());
    }

    protected void doLogoutImpl() {
        Log.i(TAG, "user logout");
        FennoLorSDK.logout();
        // logoutSucceed is reported right after FennoLorSDK.logout, without waiting for any
        // callback.
        logoutSucceed();
    }

    /**
     * Either hands the order to FennoLorSDK with payListener, or on any exception reports a local
     * PAY_FAIL to onPay; in both cases the game learns the result only through onPay.
     */
    protected void doPayImpl(OrderParams _orderParams) {
        Log.i(TAG, "doPayImpl begin");
        final HashMap<String, String> responseParams = new HashMap<>();
        // 解析参数中的 ApplyOrderIdExt，用于记录日志
        try {
            // ext must be JSON containing ApplyOrderIdExt. Otherwise the JSONException path
            // reports PAY_FAIL locally and FennoLorSDK.pay is never called.
            String applyOrderIdExt = new JSONObject(_orderParams.getExt()).getString("ApplyOrderIdExt");
            ZLLog.getInstance().d(TAG + " doPay ApplyOrderIdExt is " + applyOrderIdExt);
            // Price and server id are ints sent as decimal strings, for example 600 becomes "600",
            // the currency is fixed to "CNY", and the full ext JSON is passed along, not just
            // ApplyOrderIdExt.
            FennoLorSDK.pay(getActivity(), _orderParams.getProductId(), _orderParams.getProductName(),
                    _orderParams.getOrderNum(), Integer.toString(_orderParams.getPrice()), "CNY", Integer
                            .toString(_orderParams.getServerId()), _orderParams.getCallbackUrl(),
                    _orderParams.getRoleId(), _orderParams.getExt(), payListener);
        } catch (JSONException ex) {
            Log.w(TAG, "doPayImpl JSONException", ex);
            // The failure map carries "flag" as the PAY_FAIL code, "orderId" from
            // getCommonOrderId, "payType" as the ANDROID value and "errorCode" as
            // PAY_PARAMS_ERROR; the return skips the end log below.
            Toast.makeText(getActivity(), "网络繁忙，请重新支付", Toast.LENGTH_LONG).show();
            // 直接返回了错误信息，并未调用支付接口，所以和支付中心的回调信息是无关系的。
            responseParams.put("flag", String.valueOf(ZLSDKStatusCode.PAY_FAIL.getCode()));
            responseParams.put("orderId", getCommonOrderId());
            responseParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
            responseParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_PARAMS_ERROR.getValue());
            onPay(responseParams);
            return;
        } catch (Exception ex) {
            // Any other exception, including one thrown from FennoLorSDK.pay, ends the same way with
            // a local PAY_FAIL.
            Log.w(TAG, "doPayImpl Exception", ex);
            // Builds the same four-key failure map as the JSONException path; only the toast text
            // differs.
            Toast.makeText(getActivity(), "订单的交换率、金额、商品数量、服务器ID有的数据未赋值导致出错！", Toast.LENGTH_LONG)
                    .show();
            // 直接返回了错误信息，并未调用支付接口，所以和支付中心的回调信息是无关系的。
            responseParams.put("flag", String.valueOf(ZLSDKStatusCode.PAY_FAIL.getCode()));
            responseParams.put("orderId", getCommonOrderId());
            responseParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
            responseParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_PARAMS_ERROR.getValue());
            onPay(responseParams);
            return;
        }
        // Reached only when FennoLorSDK.pay returned without throwing; the payment result itself
        // arrives later through payListener.
        Log.i(TAG, "doPayImpl end");
    }

    /**
     * 以下为透传接口
     */
    /* 监听按键事件，返回键不做处理 */
    public boolean onKeyDown(int _keyCode, KeyEvent _event, SDKInterface.CompleteCallBack _callBack) {
        // 返回键
        if (_keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns false for the back key without calling super, so SDKBase never sees back
            // presses; every other key goes to the base handler.
            return false;
        }
        return super.onKeyDown(_keyCode, _event, _callBack);
    }


    @Override
    public String customAction(final String functionName, final HashMap<String, String> params, final SDKInterface.CustomActionCallBack customActionCallback) {
        // The copy without "idCard" and "trueName" exists only for the log line below; the
        // original params, still holding both keys, are what the branches receive.
        HashMap<String, String> loggedParams = params == null ? null : new HashMap<String, String>(params);
        if (loggedParams != null) {
            loggedParams.remove("idCard");
            loggedParams.remove("trueName");
        }
        ZLLog.getInstance().d("customAction functionName:" + functionName + " params:" + (loggedParams == null ? "null" : loggedParams.toString()));
        // Branches that do not assign this return "", so the game cannot tell "done" from "not
        // applicable" by the result alone; only the notification-delete branch can return null.
        String actionResult = "";

        // functionName must not be null: the first comparison calls equals on it and would throw.
        if (functionName.equals("antiaddiction")) {
            ZLLog.getInstance().d(LogStep.STEPCODE_ANTI_ADDICTION, "");
            // Handled without any flag check; see antiaddiction, which needs a non-null callback.
            antiaddiction(params, customActionCallback);
        } else if (functionName.equals("autoLogin")) {
            // Returns "success" at once, before quickStart has even run on the UI thread; the real
            // login result arrives later through the initImpl listener.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Log.i(TAG, "autoLogin start!");
                    FennoLorSDK.quickStart(getActivity());
                }
            });
            actionResult = "success";
        } else if (functionName.equals("showUserCenter")) {
            // startUserCenter, setUserAuanyExtInfo and startUserCenterWithApi are direct forwards;
            // the last two read params, so they need a non-null map.
            FennoLorSDK.startUserCenter();
        } else if (functionName.equals("setUserAuanyExtInfo")) {
            FennoLorSDK.setUserAuanyExtInfo(params.get("extinfo"));
        } else if (functionName.equals("startUserCenterWithApi")) {
            FennoLorSDK.startUserCenterWithAPI(params.get("addfuncurl"));
        } else if ("setSDKClientLogSetting".equals(functionName)) {
            // A null map returns "" here before logSetting runs; a map that lacks a key passes
            // null for it, which turns that switch off or leaves the level unchanged.
            if (params == null) {
                return "";
            } else {
                String logPrint = params.get("logPrint");
                String logUpload = params.get("logUpload");
                String logSave = params.get("logSave");
                String logLevel = params.get("logLevel");
                logSetting(logPrint, logUpload, logSave, logLevel);
            }
        } else if (functionName.equals("getZLConfiguration")) {
            // Returns "" at once. The config is fetched on a new thread and delivered on the UI
            // thread as "onGetZLConfiguration" with the JSON text under "configData"; with a null
            // callback it is fetched and only logged.
            new Thread() {
                @Override
                public void run() {
                    final JSONObject configData = ZLAbroadUtils.getConfigData(getActivity());
                    Log.d(TAG, "onGetZLConfiguration " + configData);
                    if (customActionCallback != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("configData", configData.toString());
                                customActionCallback.onAction("onGetZLConfiguration", map);
                            }
                        });
                    }
                }
            }.start();
        } else if (functionName.equals("wLogin")) {
            // Forwards the "scanCodeRes" value unchanged; a missing key passes null.
            FennoLorSDK.winLoginStart(params.get("scanCodeRes"));
        } else if (functionName.equals("isSandboxAccount")) {
            // Concatenating the boolean onto "" gives the text "true" or "false" as the result.
            actionResult += FennoLorSDK.isSandboxAccount();
        } else if (functionName.equals("sandboxPay")) {
            // The result map gets "flag" with the status code and "orderId" copied from the
            // request params, then goes to the game as "onSandboxPay"; without a callback the
            // result is dropped.
            FennoLorSDK.sandboxPay(getActivity(), params, new ZLPayCallbackListener() {
                public void onResponse(ZLSDKStatusCode status, HashMap<String, String> result) {
                    if (customActionCallback != null) {
                        result.put("flag", String.valueOf(status.getCode()));
                        result.put("orderId", params.get("orderId"));
                        customActionCallback.onAction("onSandboxPay", result);
                    }
                }
            });
        } else if (functionName.equals("getOSVersion")) {
            actionResult = getAndroidVersion();
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Daizong") &&
                functionName.equals("zlBiEventUpload")) {
            String eventName = params.remove("eventName");
            // 其余参数转为 JSON
            JSONObject jsonObject = new JSONObject();
            if (params.size() > 0) {
                try {
                    for (String key : params.keySet()) {
                        jsonObject.put(key, params.get(key));
                    }
                } catch (JSONException e) {
                    ZLLog.getInstance().d("zlBiEventUpload event exists JSONException");
                }
            }
            // The JSON above is built before the pay keys are removed, so for "pay" it still
            // contains them. Every other event resets the three values to "" so a previous pay's
            // transaction, currency and amount are not attached to it.
            if ("pay".equals(eventName)) {
                String transactionId = params.remove("transactionId");
                String currencyType = params.remove("currencyType");
                String currencyAmount = params.remove("currencyAmount");
                DaizongUtil.dzSetTransactionId(transactionId);
                DaizongUtil.dzSetCurrencyType(currencyType);
                DaizongUtil.dzSetCurrencyAmount(currencyAmount);
            } else {
                DaizongUtil.dzSetTransactionId("");
                DaizongUtil.dzSetCurrencyType("");
                DaizongUtil.dzSetCurrencyAmount("");
            }
            DaizongUtil.dzLogEvent(eventName, jsonObject.toString());
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("ZLUserProtocol") &&
                functionName.equals("getUserProtocolVersion")) {
            // When the "ZLUserProtocol" flag is off, the unguarded getUserProtocolVersion and
            // showUserProtocol branches further down catch both names and return "", so they never
            // reach UnisdkInterfacePlugin.
            actionResult = ZLUserProtocolUtil.getUserProtocolVersion(getActivity());

        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("ZLUserProtocol") &&
                functionName.equals("showUserProtocol")) {
            // The dialog is shown on the UI thread and this call returns "" before the user
            // answers. The answer arrives as "onShowUserProtocol" with the int result as text
            // under "isAgree", which needs a non-null callback.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ZLUserProtocolManager.showZLUserProtocolDialog(getActivity(), params, new ZLUserProtocolListener() {
                        @Override
                        public void onListener(int isAgree) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("isAgree", String.valueOf(isAgree));
                            customActionCallback.onAction("onShowUserProtocol", map);
                        }
                    });
                }
            });
        } else if (functionName.equals("getUserProtocolVersion")) {
            // 未接入用户协议时返回空
        } else if (functionName.equals("showUserProtocol")) {
            // 未接入用户协议时不做处理
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("ReYun") &&
                (functionName.equals("reYunEventUpload") || functionName.equals("reYunGetDeviceId") || functionName.equals("reYunExitSdk"))) {
            // The delay is max(0, 5000 − elapsed). Example: ReYun inited at T and a call at T+1200
            // waits 3800 ms, while a call at T+7000 runs with no delay. The target time therefore
            // works out to the later of now and T+5000, so calls made in order also run in order.
            long elapsedSinceReYunInit = System.currentTimeMillis() - reYunInitTime;
            long postDelayedDuration = (5000 - elapsedSinceReYunInit > 0) ? (5000 - elapsedSinceReYunInit) : 0;
            // Runs on the main looper after the delay. The keys named in each case are removed
            // from the caller's map and whatever remains goes along as extra event params; a null
            // or unknown operateName does nothing.
            if (functionName.equals("reYunEventUpload")) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String operateName = params.get("operateName");
                        if (operateName != null) {
                            switch (operateName) {
                                case "register":
                                    String registerAccountId = params.remove("accountId");
                                    // 记录 setRegisterWithAccountID 事件
                                    ReYunTrackingIOManager.getInstance().setRegisterWithAccountID(registerAccountId, params);
                                    break;
                                case "login":
                                    String loginAccountId = params.remove("accountId");
                                    // 记录 setLogin 事件
                                    ReYunTrackingIOManager.getInstance().setLoginSuccessBusiness(loginAccountId, params);
                                    break;
                                case "pay":
                                    String payTransactionId = params.remove("transactionId");
                                    String payPaymentType = params.remove("paymentType");
                                    String payCurrencyType = params.remove("currencyType");
                                    String payCurrencyAmount = params.remove("currencyAmount");
                                    // Amounts are parsed as floats, so "6.00" becomes 6.0f and a
                                    // missing or non-numeric amount becomes 0f instead of failing
                                    // the event.
                                    float payAmount = strToFloat(payCurrencyAmount, 0f);
                                    // 记录 setPayment 事件
                                    ReYunTrackingIOManager.getInstance().setPayment(payTransactionId, payPaymentType, payCurrencyType, payAmount, params);
                                    break;
                                case "custom":
                                    String eventName = params.remove("eventName");
                                    // 记录 setEvent 事件
                                    ReYunTrackingIOManager.getInstance().setEvent(eventName, params);
                                    break;
                                case "order":
                                    String orderTransactionId = params.remove("transactionId");
                                    String orderCurrencyType = params.remove("currencyType");
                                    String orderCurrencyAmount = params.remove("currencyAmount");
                                    float orderAmount = strToFloat(orderCurrencyAmount, 0f);
                                    // 记录 setOrder 事件
                                    ReYunTrackingIOManager.getInstance().setOrder(orderTransactionId, orderCurrencyType, orderAmount, params);
                                    break;
                                case "adShow":
                                    String showAdPlatform = params.remove("adPlatform");
                                    String showAdId = params.remove("adId");
                                    String showFill = params.remove("fill");
                                    // 记录 adShow 事件
                                    ReYunTrackingIOManager.getInstance().setAdShow(showAdPlatform, showAdId, showFill, params);
                                    break;
                                case "adClick":
                                    String clickAdPlatform = params.remove("adPlatform");
                                    String clickAdId = params.remove("adId");
                                    // 记录 adClick 事件
                                    ReYunTrackingIOManager.getInstance().setAdClick(clickAdPlatform, clickAdId, params);
                                    break;
                                case "appDuration":
                                    String appDurationStr = params.remove("duration");
                                    // A missing or non-numeric duration becomes 0 rather than
                                    // skipping the event; the same holds for pageDuration below.
                                    long appDuration = strToLong(appDurationStr, 0L);
                                    // 记录 appDuration 事件
                                    ReYunTrackingIOManager.getInstance().setAppDuration(appDuration, params);
                                    break;
                                case "pageDuration":
                                    String pageActivityName = params.remove("activityName");
                                    String pageDurationStr = params.remove("duration");
                                    long pageDuration = strToLong(pageDurationStr, 0L);
                                    // 记录 pageDuration 事件
                                    ReYunTrackingIOManager.getInstance().setPageDuration(pageActivityName, pageDuration, params);
                                    break;
                            }
                        }

                    }
                }, postDelayedDuration);
            } else if (functionName.equals("reYunGetDeviceId")) {
                // Read at once with no delay, unlike uploads and exit, so right after init it may
                // return whatever ReYunTrackingIOManager has before its own setup completes.
                actionResult = ReYunTrackingIOManager.getInstance().getDeviceId();
            } else if (functionName.equals("reYunExitSdk")) {
                // Uses the same delay rule as reYunEventUpload, so an exit requested after some
                // events is queued behind them on the main looper.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReYunTrackingIOManager.getInstance().exitSdk();
                    }
                }, postDelayedDuration);
            }
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Bugly") &&
                functionName.equals("buglySetting")) {
            // operateName selects one BuglyManager setter fed from a single key of the same name;
            // a null or unknown operateName does nothing. Each case fetches BuglyManager with null
            // extra arguments, matching the call in initImpl.
            String operateName = params.get("operateName");
            if (operateName != null) {
                switch (operateName) {
                    case "setDeviceId":
                        String deviceId = params.get("deviceId");
                        BuglyManager.getInstance(getActivity(), null, null).setDeviceId(getActivity(), deviceId);
                        break;
                    case "setDeviceModel":
                        String deviceModel = params.get("deviceModel");
                        BuglyManager.getInstance(getActivity(), null, null).setDeviceModel(getActivity(), deviceModel);
                        break;
                    case "setAppChannel":
                        String appChannel = params.get("appChannel");
                        BuglyManager.getInstance(getActivity(), null, null).setAppChannel(getActivity(), appChannel);
                        break;
                    case "setAppVersion":
                        String appVersion = params.get("appVersion");
                        BuglyManager.getInstance(getActivity(), null, null).setAppVersion(getActivity(), appVersion);
                        break;
                    case "setAppPackage":
                        String appPackage = params.get("appPackage");
                        BuglyManager.getInstance(getActivity(), null, null).setAppPackage(getActivity(), appPackage);
                        break;
                    case "setUserSceneTag":
                        String tag = params.get("userSceneTag");
                        // A missing or non-numeric tag becomes 0 through strToInt.
                        int userSceneTag = strToInt(tag, 0);
                        BuglyManager.getInstance(getActivity(), null, null).setUserSceneTag(getActivity(), userSceneTag);
                        break;
                    case "putUserData":
                        String userKey = params.get("userKey");
                        String userValue = params.get("userValue");
                        BuglyManager.getInstance(getActivity(), null, null).putUserData(getActivity(), userKey, userValue);
                        break;
                    case "setUserId":
                        String userId = params.get("userId");
                        BuglyManager.getInstance(getActivity(), null, null).setUserId(userId);
                        break;
                    default:
                        break;
                }
            }
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Bugly") &&
                functionName.equals("buglyPostException")) {
            // The category defaults to 4 when it is missing or not numeric. The four named keys
            // are removed, so the map passed on holds only the caller's extra fields.
            String category = params.remove("category");
            int errorCategory = strToInt(category, 4);
            String errorName = params.remove("errorName");
            String errorMsg = params.remove("errorMsg");
            String stack = params.remove("stack");
            BuglyManager.getInstance(getActivity(), null, null).postException(errorCategory, errorName, errorMsg, stack, params);

        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Bugly") &&
                functionName.equals("buglyTestCrash")) {
            // A missing crashType means "java". "java" and any unknown value throw an uncaught
            // RuntimeException on a new thread; "native" and "anr" go to BuglyManager.
            String crashType = params.get("crashType");
            if (crashType == null) {
                crashType = "java";
            }
            switch (crashType) {
                case "java":
                default:
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            throw new RuntimeException("This is a Test Exception");
                        }
                    }.start();
                    break;
                case "native":
                    BuglyManager.getInstance(getActivity(), null, null).testNativeCrash();
                    break;
                case "anr":
                    BuglyManager.getInstance(getActivity(), null, null).testANRCrash();
                    break;
            }

        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Bugly") &&
                functionName.equals("buglyLogUpload")) {
            // Level text maps "1" to e, "2" to w, "3" to i and "4" to d; anything else, including
            // the "5" used when the key is missing, goes to v.
            String level = params.get("level");
            String tag = params.get("tag");
            String message = params.get("message");
            if (level == null) {
                level = "5";
            }
            switch (level) {
                case "1":
                    BuglyManager.BuglyLogUpload.e(tag, message);
                    break;
                case "2":
                    BuglyManager.BuglyLogUpload.w(tag, message);
                    break;
                case "3":
                    BuglyManager.BuglyLogUpload.i(tag, message);
                    break;
                case "4":
                    BuglyManager.BuglyLogUpload.d(tag, message);
                    break;
                default:
                    BuglyManager.BuglyLogUpload.v(tag, message);
                    break;
            }
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight") &&
                functionName.equals("setLogPath")) {
            String logPath = params.get("logPath");
            // setLogPath, setCrashSightUserId and crashSightSetAppVersion pass one value straight
            // through; a missing key passes null.
            CrashSightManager.getInstance(getActivity(), CRASH_SIGHT_IS_OVERSEA).setLogPath(logPath);
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight") &&
                functionName.equals("setCrashSightUserId")) {
            String userId = params.get("userId");
            CrashSightManager.getInstance(getActivity(), CRASH_SIGHT_IS_OVERSEA).setUserId(userId);
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight") &&
                functionName.equals("crashSightSetAppVersion")) {
            String appVersion = params.get("appVersion");
            CrashSightManager.getInstance(getActivity(), CRASH_SIGHT_IS_OVERSEA).setAppVersion(appVersion);
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight") &&
                functionName.equals("crashSightTestCrash")) {
            // Same crashType rules as buglyTestCrash, but routed to CrashSightManager for native
            // and ANR.
            String crashType = params.get("crashType");
            if (crashType == null) {
                crashType = "java";
            }
            switch (crashType) {
                case "java":
                default:
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            throw new RuntimeException("This is a Test Exception");
                        }
                    }.start();
                    break;
                case "native":
                    CrashSightManager.getInstance(getActivity(), CRASH_SIGHT_IS_OVERSEA).testNativeCrash();
                    break;
                case "anr":
                    CrashSightManager.getInstance(getActivity(), CRASH_SIGHT_IS_OVERSEA).testANRCrash();
                    break;
            }
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight") &&
                functionName.equals("crashSightException")) {
            // type, message and stack become positional arguments with a fixed category of 4.
            // These keys and "category" are removed, so the remaining map carries only extra
            // fields.
            String category = params.remove("category");
            String type = params.remove("type");
            String msg = params.remove("message");
            String stack = params.remove("stack");
            CrashSightManager.getInstance(getActivity(), CRASH_SIGHT_IS_OVERSEA).postException(4, type, msg, stack, params);
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("CrashSight") &&
                functionName.equals("crashSightLog")) {
            // Same level mapping as buglyLogUpload, routed to
            // CrashSightManager.CrashSightLogUpload.
            String level = params.get("level");
            String tag = params.get("tag");
            String message = params.get("message");
            if (level == null) {
                level = "5";
            }
            switch (level) {
                case "1":
                    CrashSightManager.CrashSightLogUpload.e(tag, message);
                    break;
                case "2":
                    CrashSightManager.CrashSightLogUpload.w(tag, message);
                    break;
                case "3":
                    CrashSightManager.CrashSightLogUpload.i(tag, message);
                    break;
                case "4":
                    CrashSightManager.CrashSightLogUpload.d(tag, message);
                    break;
                default:
                    CrashSightManager.CrashSightLogUpload.v(tag, message);
                    break;
            }
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("TPNS") &&
                functionName.equals("tpnsDeRegister")) {
            if (mTPNSManager != null) {
                // Does nothing when tpnsInit never created the manager.
                mTPNSManager.unRegisterPush(getActivity());
            }
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("TPNS") &&
                functionName.equals("tpnsNotification")) {
            String operateName = params.get("operateName");
            if (mTPNSManager != null && operateName != null) {
                switch (operateName) {
                    case "cancelNotification":
                        String notificationId = params.get("notificationId");
                        // A missing or non-numeric id is sent as 0.
                        mTPNSManager.cancelNotification(getActivity(), strToInt(notificationId, 0));
                        break;
                    case "cancelAllNotification":
                        mTPNSManager.cancelAllNotification(getActivity());
                        break;
                    case "createNotificationChannel":
                        String channelId = params.get("channelId");
                        String channelName = params.get("channelName");
                        String enableVibration = params.get("enableVibration");
                        String enableLights = params.get("enableLights");
                        String enableSound = params.get("enableSound");
                        String soundFilePath = params.get("soundFilePath");
                        // An empty or missing soundFilePath leaves the sound Uri null.
                        // Boolean.parseBoolean yields true only for "true" in any letter case, so
                        // a missing flag means false.
                        Uri soundUri = null;
                        if (soundFilePath != null && !soundFilePath.equals("")) {
                            soundUri = Uri.fromFile(new File(soundFilePath));
                        }
                        mTPNSManager.createNotificationChannel(getActivity(), channelId, channelName,
                                Boolean.parseBoolean(enableVibration), Boolean.parseBoolean(enableLights),
                                Boolean.parseBoolean(enableSound), soundUri);
                        break;
                    case "addLocalNotification":
                        mTPNSManager.addLocalNotification(getActivity(), params);
                        break;
                    case "clearLocalNotifications":
                        mTPNSManager.clearLocalNotifications(getActivity());
                        break;
                    default:
                        break;
                }
            }
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("TPNS") &&
                functionName.equals("tpnsMessage")) {
            String operateName = params.get("operateName");
            if (mTPNSManager != null && operateName != null) {
                if ("enableShowInMsg".equals(operateName)) {
                    boolean enableShow = Boolean.parseBoolean(params.get("enableShow"));
                    mTPNSManager.enableShowInMsg(getActivity(), enableShow);
                }
            }
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("TPNS") &&
                functionName.equals("tpnsConfig")) {
            String operateName = params.get("operateName");
            if (mTPNSManager != null && operateName != null) {
                switch (operateName) {
                    case "enableDebug":
                        String debugMode = params.get("debugMode");
                        mTPNSManager.enableDebug(getActivity(), Boolean.parseBoolean(debugMode));
                        break;
                    case "getToken":
                        // A null token is turned into "" so the string result is never null;
                        // getOtherPushToken below does the same.
                        actionResult = mTPNSManager.getToken(getActivity());
                        if (actionResult == null) {
                            actionResult = "";
                        }
                        break;
                    case "getOtherPushToken":
                        actionResult = mTPNSManager.getOtherPushToken(getActivity());
                        if (actionResult == null) {
                            actionResult = "";
                        }
                        break;
                    case "enablePullUpOtherApp":
                        String pullUp = params.get("pullUp");
                        mTPNSManager.enablePullUpOtherApp(getActivity(), Boolean.parseBoolean(pullUp));
                        break;
                    case "setAccessId":
                        String accessId = params.get("accessId");
                        mTPNSManager.setAccessId(getActivity(), strToLong(accessId, 0L));
                        break;
                    case "setAccessKey":
                        String accessKey = params.get("accessKey");
                        mTPNSManager.setAccessKey(getActivity(), accessKey);
                        break;
                    case "uploadLogFile":
                        // The callback adds "isSuccess" as "true" only when state equals
                        // "SUCCESS", then passes the same map to the game as "onUploadLogFile".
                        mTPNSManager.uploadLogFile(getActivity(), new TPNSLogCallbackListener() {
                            @Override
                            public void onListener(String state, Map<String, String> params) {
                                Log.d("onTPNSUploadLogFile", "state: " + state + " map: " + params);
                                if (customActionCallback != null) {
                                    if (state.equals("SUCCESS")) {
                                        params.put("isSuccess", "true");
                                    } else {
                                        params.put("isSuccess", "false");
                                    }
                                    customActionCallback.onAction("onUploadLogFile", (HashMap) params);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("TPNS") &&
                functionName.equals("tpnsUpsertAccount")) {
            if (mTPNSManager != null) {
                String accountType = params.get("accountType");
                String accountName = params.get("accountName");
                // accountType must be numeric: Integer.parseInt throws NumberFormatException for
                // null or other text, and nothing in this branch catches it. tpnsDelAccountType
                // below has the same rule.
                mTPNSManager.upsertAccount(getActivity(), Integer.parseInt(accountType), accountName);
            }
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("TPNS") &&
                functionName.equals("tpnsDelAccountName")) {
            if (mTPNSManager != null) {
                String accountName = params.get("accountName");
                mTPNSManager.delAccount(getActivity(), accountName);
            }
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("TPNS") &&
                functionName.equals("tpnsDelAccountType")) {
            if (mTPNSManager != null) {
                String accountType = params.get("accountType");
                mTPNSManager.delAccount(getActivity(), Integer.parseInt(accountType));
            }
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("TPNS") &&
                functionName.equals("tpnsClearAccounts")) {
            if (mTPNSManager != null) {
                mTPNSManager.clearAccounts(getActivity());
            }
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Share") &&
                functionName.equals("shareToSDK")) {
            if (mShareSDKManager != null) {
                // With the share manager not yet created, the request is dropped; the result comes
                // back through the listener set in shareSDKInit.
                mShareSDKManager.shareToSDK(getActivity(), params);
            }
        } else if (functionName.equals("bindRealName")) {
            String idCard = params.get("idCard");
            String trueName = params.get("trueName");
            // Empty fields are only logged; the request is still sent to FennoLorSDK with the
            // params as given.
            if (TextUtils.isEmpty(idCard) || TextUtils.isEmpty(trueName)) {
                Log.e(TAG, "bindRealName Interface idCard or trueName is empty");
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The answer comes back as "onBindRealName" with the map from FennoLorSDK;
                    // with a null callback it is only logged.
                    FennoLorSDK.customAction("bind_real_name", params, new CustomActionListener() {
                        @Override
                        public void onListener(String backTag, HashMap<String, String> params) {
                            Log.d(TAG, "backTag: " + backTag + " params: " + params.toString());
                            if (customActionCallback != null) {
                                customActionCallback.onAction("onBindRealName", params);
                            }
                        }
                    });
                }
            });
        } else if (functionName.equals("openUrl")) {
            // params must be non-null here because toString is called on it for the log line. The
            // browser result reaches the game as "onOpenUrl" with only "flag", which needs a
            // non-null callback.
            ZLLog.getInstance().i(LogStep.STEPCODE_OPEN_URL, "{params=" + params.toString() + "}");
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ZLBrowser.getInstance(getActivity()).pushBuiltInBrowserWebview(params, new ZLBrowser.ZLBrowserCallback() {
                        public void onListener(final int flag, Map<String, String> map) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("flag", String.valueOf(flag));
                            customActionCallback.onAction("onOpenUrl", params);
                        }
                    });
                }
            });
        }else if (functionName.equals("closeAllPages")) {
            // Hands straight to FennoLorSDK.clearActivities and returns "".
            FennoLorSDK.clearActivities();
        }else if (functionName.equals("initDaizongAndThirdSDK")) {
            // 在主线程初始化代码及第三方SDK，重复调用只初始化一次
            initDaizongAndThirdSDKOnUiThread();
        } else if (functionName.equals("getSdkSvnVersion")) {
            // The version number is returned as decimal text.
            actionResult = String.valueOf(FennoLorSDK.getSdkSvnVersion(getActivity()));
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("ZLNotification") &&
                functionName.equals("checkAndShowNotification")) {
            // notificationType is removed from the caller's map; only the exact value
            // "addNotification" selects NOTIFICATION_ADD, and any other value, including a missing
            // one, selects NOTIFICATION_UPDATE.
            String notificationType = params.remove("notificationType");
            if (notificationType != null && notificationType.equals("addNotification")) {
                ZLNotificationCheckManager.getInstance(getActivity()).checkAndShowNotification(ZLNotificationCheckManager.NOTIFICATION_ADD, params);
            } else {
                ZLNotificationCheckManager.getInstance(getActivity()).checkAndShowNotification(ZLNotificationCheckManager.NOTIFICATION_UPDATE, params);
            }
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("ZLNotification") &&
                functionName.equals("deleteAllNotificationOrAlarm")) {
            ZLNotificationCheckManager.getInstance(getActivity()).deleteAllNotificationOrAlarm();
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("ZLNotification") &&
                functionName.equals("deleteNotificationOrAlarmByNotificationId")) {
            // Unlike other branches, a missing, empty or non-numeric id returns null rather than
            // "", so callers must cope with a null result.
            String notificationId = params.get("notificationId");
            if (notificationId != null && !notificationId.equals("")) {
                int parsedNotificationId = 0;
                try {
                    parsedNotificationId = Integer.parseInt(notificationId);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "", e);
                    Log.e(TAG, "删除通知或者定时闹钟的通知 ID 不为整型数据");
                    return null;
                }
                ZLNotificationCheckManager.getInstance(getActivity()).deleteNotificationOrAlarmByNotificationId(parsedNotificationId);
            } else {
                Log.e(TAG, "删除通知或者定时闹钟的通知 ID 为空");
                return null;
            }
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("ZLNotification") &&
                functionName.equals("openNotificationsPermission")) {
            ZLNotificationCheckManager.getInstance(getActivity()).openNotificationsPermission(getActivity());
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("ZLNotification") &&
                functionName.equals("areNotificationsEnabled")) {
            ZLNotificationCheckManager.getInstance(getActivity()).areNotificationsEnabled();
        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("DYGameThrough") &&
                (functionName.equals("getDYGameSdkVersion") || functionName.equals("getDYGameSdkChannel") || functionName.equals("getDYGameSdkOpenExtraInfo"))) {
            // The three names go to FennoLorSDK.customAction unchanged on the UI thread, and its
            // backTag is used as the callback name given to the game.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FennoLorSDK.customAction(functionName, params, new CustomActionListener() {
                        @Override
                        public void onListener(String backTag, HashMap<String, String> params) {
                            Log.d(TAG, "backTag: " + backTag + " params: " + params.toString());
                            if (customActionCallback != null) {
                                customActionCallback.onAction(backTag, params);
                            }
                        }
                    });
                }
            });

        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Pangolin") &&
                !FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("DYGameThrough") &&
                functionName.equals("BUAdShow")) {
            // The ad listener copies the map and maps only "BUInterstitial" and "BURewardedVideo"
            // to "onBUInterstitial" and "onBURewardedVideo"; any other callback name is dropped by
            // the return.
            String adsType = params.get("adsType");
            String adsId = params.get("adsId");
            if (PangolinAdsManager.getInstance(getActivity()) != null) {
                PangolinAdsManager.getInstance(getActivity()).showAds(adsType, adsId, new ZLPangolinAdsListener() {
                    @Override
                    public void onAdsListener(String backFunctionName, Map<String, String> params) {
                        HashMap<String, String> map = new HashMap<>(params);
                        String functionCallBackName;
                        switch (backFunctionName) {
                            case "BUInterstitial":
                                functionCallBackName = "onBUInterstitial";
                                break;
                            case "BURewardedVideo":
                                functionCallBackName = "onBURewardedVideo";
                                break;
                            default:
                                return;
                        }
                        customActionCallback.onAction(functionCallBackName, map);
                    }
                });
            }

        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("RangersAppLog") &&
                functionName.equals("setUserUniqueID")) {
            String userUniqueId = params.get("userUniqueId");
            // An empty id or a manager not yet created skips the call.
            if (!TextUtils.isEmpty(userUniqueId) && mRangersAppLogManager != null) {
                mRangersAppLogManager.setUserUniqueID(userUniqueId);
            }

        } else if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("RangersAppLog") &&
                functionName.equals("uploadEvent")) {
            // The whole params map is forwarded as one event; a null map or missing manager skips
            // it.
            if (params != null && mRangersAppLogManager != null) {
                mRangersAppLogManager.uploadEvent(params);
            }
        } else {
            // 其他接口交由 UnisdkInterfacePlugin 处理，未处理时调用父类
            String handleRes = UnisdkInterfacePlugin.onCustomAction(this,
                    getInitConfig(), getLoginConfig(), getPayConfig(), functionName, params, customActionCallback);
            // Only null counts as unhandled, so a plugin returning "" stops the lookup and
            // super.customAction is not called.
            if (handleRes == null) {
                actionResult = super.customAction(functionName, params, customActionCallback);
            } else {
                actionResult = handleRes;
            }
        }
        return actionResult;
    }

    /**
     * Posts the guarded init to the UI thread and returns before it runs, so the custom action's
     * "" result does not mean init has finished.
     */
    private void initDaizongAndThirdSDKOnUiThread() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initDaizongAndThirdSDK();
            }
        });
    }

    /**
     * The check and set happen before either init call, so Daizong setup always precedes the other
     * modules and a second caller sees the flag even if init throws.
     */
    private void initDaizongAndThirdSDK() {
        // 避免重复初始化
        if (!mIsInitThird) {
            mIsInitThird = true;
            initDaizong();
            initThirdSDK();
        }
    }

    /**
     * zlLogInit always runs; each later step checks its own platform flag, so a module with its
     * flag off is simply skipped.
     */
    private void initThirdSDK() {
        Log.d(TAG, "initThirdSDK method start");
        zlLogInit();
        reYunInit();
        tpnsInit();
        shareSDKInit();
        zlNotificationInit();
        pangolinInit();
        rangersAppLogInit();
    }

    private void zlLogInit() {
        Log.d(TAG, "zlLogInit method start");
        // Gives ZLLog the app id, package name, application version and SDK version text used when
        // it reports to Daizong.
        ZLLog.getInstance().setDaizongParameter(getResStringByName("zl_sdk_app_id", "your_sdk_app_id"),
                getActivity().getPackageName(), FennoLorSDK.getApplicationVersion(getActivity()),
                String.valueOf(FennoLorSDK.getSdkSvnVersion(getActivity())));
    }

    /**
     * Records reYunInitTime right after init and posts a main-thread task 5000 ms later, the same
     * window customAction waits out before sending ReYun calls.
     */
    private void reYunInit() {
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("ReYun")) {
            Log.d(TAG, "reYunInit method start");
            // 调用 ReYunTrackingIOManager 类的 init() 方法
            ReYunTrackingIOManager.getInstance().init(getActivity().getApplication());
            reYunInitTime = System.currentTimeMillis();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The device id is uppercased, so "ab12" is reported as "AB12", and sent with
                    // the oaid wrapped as {"oaid": "..."} when Daizong is enabled.
                    String reYunDeviceId = ReYunTrackingIOManager.getInstance().getDeviceId().toUpperCase();
                    Log.d(TAG, "reYunDeviceId:" + reYunDeviceId + " oaid:" + oaid);
                    if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Daizong")) {
                        DaizongUtil.dzLogAdDeviceId(reYunDeviceId, "{\"oaid\": \"" + oaid + "\"}");
                    }

                    // 获取 Activity 的 Intent
                    final Intent intent = getActivity().getIntent();
                    // 判断Intent和Uri是否为null
                    if (intent != null) {
                        Uri uri = intent.getData();
                        if (uri != null) {
                            ZLLog.getInstance().d(TAG + " GameActivity uri:" + uri);
                            // 当Uri的Scheme和Host不为null时才上报
                            if (uri.getScheme() != null && uri.getHost() != null) {
                                ZLLog.getInstance().d("ReYun SDK invoke method is called!");
                                // 调用 setEvent() 上报invoke事件
                                ReYunTrackingIOManager.getInstance().setEvent("invoke", null);
                            }
                        }
                    }
                }
            }, 5000);
        }
    }

    private void tpnsInit() {
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("TPNS")) {
            ZLLog.getInstance().d(TAG + " tpnsInit method init start");
            // Each receiver event is copied into a new map with its state added under
            // "callbackState" and sent to the game as "onTPNSGlobalCallback".
            TPNSManager.setTPNSReceiverCallbackListener(new TPNSReceiverCallbackListener() {
                @Override
                public void onListener(String state, Map<String, String> params) {
                    Log.e(TAG, "TPNS ReceiverCallbackListener state: " + state + " params: " + params.toString());
                    HashMap<String, String> map = new HashMap<>(params);
                    map.put("callbackState", state);
                    extCallBackAction("onTPNSGlobalCallback", map);
                }
            });
            HashMap<String, String> params = new HashMap<>();
            // DEBUG_MODE is sent as the text "true" or "false"; the two other keys default to ""
            // when their resources are missing.
            params.put("DEBUG_MODE", String.valueOf(getResBooleanByName("zl_tpns_debug_model", true)));
            params.put("MZ_APP_ID", getResStringByName("zl_tpns_mz_app_id", ""));
            params.put("MZ_APP_KEY", getResStringByName("zl_tpns_mz_app_key", ""));
            // The init callback here only logs; the manager reference is kept for the TPNS custom
            // actions.
            mTPNSManager = TPNSManager.getInstance(getActivity(), params, new TPNSCallbackListener() {
                @Override
                public void onListener(String operateState, Map<String, String> params) {
                    Log.e(TAG, "TPNS init operateState: " + operateState + " params: " + params.toString());
                }
            });
        }
    }

    /**
     * Reads every share key from resources with "" as default and sends them to ShareSDKManager in
     * one map. Both provider authorities are the package name plus ".zlShareFileProvider", e.g.
     * "com.example.game.zlShareFileProvider".
     */
    public void shareSDKInit() {
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Share")) {
            ZLLog.getInstance().d(TAG + " shareSDKInit method init start");
            String wxAppId = getResStringByName("zl_share_wx_app_id", "");
            String tenAppId = getResStringByName("zl_share_ten_app_id", "");
            String wbAppKey = getResStringByName("zl_share_wb_app_key", "");
            String wbRedirectUrl = getResStringByName("zl_share_wb_redirect_url", "");
            String xhsAppKey = getResStringByName("zl_share_xhs_app_key", "");
            boolean xhsEnableLog = getResBooleanByName("zl_share_xhs_enable_log", true);
            HashMap<String, String> initShareParams = new HashMap<>();
            initShareParams.put("tenAppId", tenAppId);
            initShareParams.put("tenAuthorities", getActivity().getPackageName() + ".zlShareFileProvider");
            initShareParams.put("wxAppId", wxAppId);
            initShareParams.put("wbAppKey", wbAppKey);
            initShareParams.put("wbRedirectUrl", wbRedirectUrl);
            initShareParams.put("wbScope", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            initShareParams.put("xhsAppKey", xhsAppKey);
            initShareParams.put("xhsEnableLog", String.valueOf(xhsEnableLog));
            initShareParams.put("xhsAuthorities", getActivity().getPackageName() + ".zlShareFileProvider");
            mShareSDKManager = ShareSDKManager.getInstance(getActivity(), initShareParams);
            // Each share result is copied and sent to the game as "onShareToSDK".
            ShareSDKManager.setShareSDKListener(new ShareSDKListener() {
                @Override
                public void onListener(Map<String, String> params) {
                    HashMap<String, String> map = new HashMap<>(params);
                    extCallBackAction("onShareToSDK", map);
                }
            });
        }
    }

    /**
     * Registers the settings listener, which reports "isAllowed" as "false" only for
     * NOTIFICATION_SET_OFF and "true" for every other state, then the check listener.
     * areNotificationsEnabled is called only after both are in place.
     */
    public void zlNotificationInit() {
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("ZLNotification")) {
            ZLLog.getInstance().d(TAG + " zlNotificationInit method init start");
            ZLNotificationCheckManager.setZLNotificationSetListener(new ZLNotificationSetListener() {
                @Override
                public void onListener(int notificationSetState) {
                    ZLLog.getInstance().d("sdk ZLNotificationSetListener notificationSetState: " + notificationSetState);
                    String isOpenPush = "{isOpenPush=true}";
                    HashMap<String, String> params = new HashMap<>();
                    // 1001 表示通知未开启
                    if (notificationSetState == ZLNotificationCheckManager.NOTIFICATION_SET_OFF) {
                        isOpenPush = "{isOpenPush=false}";
                        params.put("isAllowed", "false");
                    } else {
                        isOpenPush = "{isOpenPush=true}";
                        params.put("isAllowed", "true");
                    }
                    ZLLog.getInstance().i(LogStep.STEPCODE_IS_OPEN_PUSH_PERMISSION, isOpenPush);
                    extCallBackAction("ZLLocalNotificationSet", params);
                }
            });
            ZLNotificationCheckManager.getInstance(getActivity()).setZLNotificationCheckListener(new ZLNotificationCheckListener() {
                @Override
                public void onListener(int notificationType, Map<String, String> result) {
                    // Each notification type int is turned into a fixed name under
                    // "notificationType", with "unknown" for any other value, and the map goes to
                    // the game as "ZLLocalNotification".
                    ZLLog.getInstance().d("sdk ZLNotificationCheckManager onListener " + notificationType + " " + result.toString());
                    HashMap<String, String> params = new HashMap<>(result);
                    switch (notificationType) {
                        case ZLNotificationCheckManager.NOTIFICATION_ADD:
                            params.put("notificationType", "addNotification");
                            break;
                        case ZLNotificationCheckManager.NOTIFICATION_UPDATE:
                            params.put("notificationType", "updateNotification");
                            break;
                        case ZLNotificationCheckManager.NOTIFICATION_CLICK:
                            params.put("notificationType", "clickNotification");
                            break;
                        case ZLNotificationCheckManager.NOTIFICATION_DELETE:
                            params.put("notificationType", "deleteNotification");
                            break;
                        case ZLNotificationCheckManager.NOTIFICATION_TABLE:
                            params.put("notificationType", "sqlNotification");
                            break;
                        default:
                            params.put("notificationType", "unknown");
                            break;
                    }
                    extCallBackAction("ZLLocalNotification", params);
                }
            });
            ZLNotificationCheckManager.getInstance(getActivity()).areNotificationsEnabled();
        }
    }

    private void pangolinInit() {
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Pangolin") &&
                !FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("DYGameThrough")) {
            ZLLog.getInstance().d(TAG + " pangolinInit method init start");
            String pangolinAppId = getResStringByName("zl_pangolin_app_id", "");
            // A missing app id resource passes "" to init.
            PangolinAdsManager.getInstance(getActivity()).init(pangolinAppId);
        }
    }

    private void rangersAppLogInit() {
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("RangersAppLog")) {
            ZLLog.getInstance().d("rangersAppLogInit method init start");
            // Kept so setUserUniqueID and uploadEvent can reach the manager.
            mRangersAppLogManager = RangersAppLogManager.getInstance(getActivity());
        }
    }

    private void initDaizong() {
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Daizong")) {
            ZLLog.getInstance().d("initDaizong method init start");
            // Read once, and cleared in storage, before the listener is built, so the OAID
            // callback and the five-second fallback both see the same first-install answer.
            final boolean isInstallApp = isInstallApp();
            SDKBase.setAsyncDeviceInfoBackListener(new AsyncDeviceInfoBackListener() {
                @Override
                public void onListener(String callbackName, HashMap<String, String> map) {
                    Log.d(TAG, "callbackName:" + callbackName + " map:" + (map == null ? "" : map.toString()));
                    // On each "onGetOAIDAsync" the ad app id is set again and the oaid stored.
                    // Event "1000" is logged only on first install and only if the fallback has
                    // not already sent it, while "1003" is logged on every such callback.
                    if ("onGetOAIDAsync".equals(callbackName)) {
                        DaizongUtil.dzSetAdAppId(getResStringByName("zl_sdk_bi_ad_app_id", ""));
                        if (map != null) {
                            oaid = map.get("oaId");
                        }
                        if (isInstallApp && !mIsLogStartDaizong) {
                            mIsLogStartDaizong = true;
                            Log.d(TAG, "dzLogDeviceActive is call---1000");
                            DaizongUtil.dzLogDeviceActive("1000", "", "");
                        }
                        Log.d(TAG, "dzLogDeviceActive is call---1003");
                        DaizongUtil.dzLogDeviceActive("1003", "", "");
                    }
                }
            });

            try {
                // Steps run in this order inside one try; if any throws, the later steps,
                // including the fixed events below, are skipped and the exception is only logged.
                DaizongUtil.setActivity(getActivity());
                DaizongUtil.initZLSDK();
                String configFile = "config/daizong_config.xml";
                String persistentPath = getActivity().getExternalFilesDir(null).getPath();
                DaizongUtil.dzInit(configFile, persistentPath);
                DaizongUtil.dzSetAdAppId(getResStringByName("zl_sdk_bi_ad_app_id", ""));
                // The fallback is posted only on first install; it sends "1000" after 5000 ms if
                // the OAID callback has not sent it yet.
                if (isInstallApp) {
                    // 5 秒内未收到 oaid 回调时补报 1000
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mIsLogStartDaizong) {
                                mIsLogStartDaizong = true;
                                Log.d(TAG, "5 second dzLogDeviceActive is call---1000");
                                DaizongUtil.dzLogDeviceActive("1000", "", "");
                            }
                        }
                    }, 5000);
                }

                // These four reports are sent on every run in this fixed order, after the fallback
                // is posted.
                DaizongUtil.dzLogDeviceActive("1", "", "");
                DaizongUtil.dzLogStepLogReport("1001", "", "");
                DaizongUtil.dzLogDeviceActive("2", "", "");
                DaizongUtil.dzLogStepLogReport("1002", "", "");
            } catch (Exception e) {
                Log.d(TAG, e.toString());
            }
        }
    }

    /**
     * Returns true only the first time after install, or after app data is cleared, and stores
     * false so later calls, even in later processes, return false. apply() writes asynchronously,
     * but the in-memory value changes at once.
     */
    private boolean isInstallApp() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        boolean isInstallApp = sharedPreferences.getBoolean("isInstallApp", true);
        if (isInstallApp) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isInstallApp", false);
            editor.apply();
        }
        return isInstallApp;
    }

    /**
     * getIdentifier returns 0 for an unknown name and getString(0) throws
     * Resources.NotFoundException, so a missing resource yields defaultString, which may be null.
     * A resource that exists but is empty yields "", not the default.
     */
    private String getResStringByName(String resName, String defaultString) {
        String resString;
        try {
            resString = getActivity()
                    .getString(getActivity().getResources().getIdentifier(resName, "string", getActivity().getPackageName()));
        } catch (Exception e) {
            resString = defaultString;
            Log.w(TAG, "getResStringByName exists exception", e);
        }
        return resString;
    }

    /**
     * Same lookup as getResStringByName but for bool resources; a missing name throws inside
     * getBoolean and yields defaultBoolean.
     */
    private boolean getResBooleanByName(String resName, boolean defaultBoolean) {
        boolean resBoolean;
        try {
            resBoolean = getActivity()
                    .getResources().getBoolean(getActivity().getResources().getIdentifier(resName, "bool", getActivity().getPackageName()));
        } catch (Exception e) {
            resBoolean = defaultBoolean;
            Log.w(TAG, "getResBooleanByName exists exception", e);
        }
        return resBoolean;
    }

    /**
     * Integer.parseInt(null) throws NumberFormatException, so null, "", " 12" and "abc" all yield
     * defaultValue, while "12" yields 12.
     */
    private int strToInt(String number, int defaultValue) {
        int value;
        try {
            value = Integer.parseInt(number);
        } catch (NumberFormatException e) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Long.parseLong also throws NumberFormatException for null, so the same inputs fall back to
     * defaultValue.
     */
    private long strToLong(String number, long defaultValue) {
        long value;
        try {
            value = Long.parseLong(number);
        } catch (NumberFormatException e) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Null or non-numeric text gives defaultValue, and "2.5" gives 2.5f.
     */
    private float strToFloat(String number, float defaultValue) {
        float value;
        try {
            // Unlike the int and long parsers, Float.parseFloat throws NullPointerException for
            // null, which is why both exceptions are caught.
            value = Float.parseFloat(number);
        } catch (NumberFormatException | NullPointerException e) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * The "accountinfo" value is itself JSON text and is parsed a second time. For userid "42" the
     * stored user id is "42" plus a fixed channel suffix, and the token gets "$sdk$1.0$" plus the
     * app id. Any failure is only logged and loginSucceed is not called.
     */
    private void onLoginSuccess(String paramStr) {
        try {
            JSONObject loginResult = new JSONObject(paramStr);
            JSONObject accountInfo = new JSONObject(loginResult.getString("accountinfo"));
            String token = accountInfo.getString("token");
            String userId = accountInfo.getString("userid");
            getAccount().setToken(token + "$sdk$1.0$" + getResStringByName("zl_sdk_app_id", "your_sdk_app_id"));
            getAccount().setUserId(userId + "$acme");
            loginSucceed("login success!");
        } catch (Exception ex) {
            Log.w(TAG, "onLoginSuccess: login parse json error", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState, SDKInterface.CompleteCallBack _callBack) {
        super.onCreate(savedInstanceState, _callBack);
    }

    /**
     * The notification manager sees the new intent only after SDKBase has handled it.
     */
    @Override
    public void onNewIntent(Intent intent, SDKInterface.CompleteCallBack _callBack) {
        super.onNewIntent(intent, _callBack);
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("ZLNotification")) {
            ZLNotificationCheckManager.getInstance(getActivity()).onNewIntent(intent);
        }
    }

    @Override
    public void onResume(SDKInterface.CompleteCallBack _callBack) {
        super.onResume(_callBack);
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("ZLNotification")) {
            // Passes the activity's getIntent(), which stays the launch intent unless the activity
            // itself calls setIntent, not the intent most recently given to onNewIntent.
            ZLNotificationCheckManager.getInstance(getActivity()).onResume(getActivity().getIntent());
        }

    }

    @Override
    public void onPause(SDKInterface.CompleteCallBack _callBack) {
        super.onPause(_callBack);
    }

    @Override
    public void onDestroy(SDKInterface.CompleteCallBack _completeCallBack) {
        // The notification manager releases its resources after SDKBase has run its own destroy
        // step.
        super.onDestroy(_completeCallBack);
        if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("ZLNotification")) {
            ZLNotificationCheckManager.getInstance(getActivity()).shutdownResource();
        }

    }

    @Override
    public void onActivityResult(int _requestCode, int _resultCode, Intent _data,
                                 SDKInterface.CompleteCallBack _callBack) {
        // SDKBase gets the result first. Any exception from the notification or share managers is
        // caught and logged with the request and result codes instead of reaching the caller.
        super.onActivityResult(_requestCode, _resultCode, _data, _callBack);
        try {
            if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("ZLNotification")) {
                ZLNotificationCheckManager.getInstance(getActivity()).onActivityResult(_requestCode, _resultCode, _data);
            }
            if (FennolorAbroadThirdPlatformConfig.getInstance(getActivity()).getSupportThirdPlatform("Share") &&
                    mShareSDKManager != null) {
                mShareSDKManager.onActivityResult(_requestCode, _resultCode, _data);
            }
        } catch (Exception ex) {
            Log.w(TAG, "", ex);
            ZLLog.getInstance().d(TAG + " onActivityResult requestCode " + _requestCode + " resultCode " + _resultCode);
        }
    }

    /**
     * Sends "onAntiaddiction" with "state" "1" at once, before the user center page opens, so the
     * callback must be non-null and does not reflect what the user does on that page.
     */
    protected void antiaddiction(HashMap<String, String> map, SDKInterface.CustomActionCallBack customActionCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("state", "1");
        customActionCallback.onAction("onAntiaddiction", params);
        FennoLorSDK.startUserCenterWithAPI("/newusercenter/getbindrealnamejsp");
        Log.e(TAG, "antiaddiction start /newusercenter/getbindrealnamejsp");
    }
}
