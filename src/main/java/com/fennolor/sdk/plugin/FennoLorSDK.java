/*
 * Static entry point of an Android game SDK. It keeps process-wide state: the current Activity in
 * mContext, the main and pay listeners, the saved accounts in mAccountInfo, the init status, a
 * stack of SDK activities and several shared dialogs. init stores the context and listener,
 * configures HttpConstant, builds AccountSaveInfo and calls getSignInfo, which fetches a server
 * signature and moves mInitStatus to INITED. start, quickStart and pay each refresh mContext and
 * run checkSignature before opening the sign or pay screens. Most server calls first obtain a
 * device id from DeviceUtil.getDeviceId, then build a Hashtable of parameters including the local
 * sig and token, and post it asynchronously under HttpConstant.getZlSvrUrl(); a response class
 * handles the reply. When mDYGameSdkEnable is set, logout, pay and customAction also go through
 * the union SDK's IUnionService.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.union.api.IUnionService;
import com.bytedance.ttgame.tob.optional.union.api.account.GameLoginInfo;
import com.bytedance.ttgame.tob.optional.union.api.account.IAccountCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.IGameLoginCodeGenDelegate;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.taptap.sdk.TapLoginHelper;
import com.zalmemex.pay.managers.TenPayManager;
import com.zalmemex.pay.managers.WXPayManager;
import com.fennolor.log.ZLLog;
import com.fennolor.log.utils.DaizongUtil;
import com.fennolor.sdk.constant.CommonTags;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.TencentHttpDnsMgr;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.http.ZLTimeCallbackListener;
import com.fennolor.sdk.presenter.BindRealNameResponse;
import com.fennolor.sdk.presenter.GetDYPayBindInfoResponse;
import com.fennolor.sdk.presenter.RealNameAuthResponse;
import com.fennolor.sdk.presenter.SandboxPayResponse;
import com.fennolor.sdk.presenter.constant.CustomActionErrorCode;
import com.fennolor.sdk.presenter.listeners.CustomActionListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.TimerUtil;
import com.fennolor.sdk.view.activities.ZLPayActivity;
import com.fennolor.sdk.view.activities.ZLSignBaseActivity;
import com.fennolor.sdk.view.dialogs.ZLCommonRealNameAuthDialog;
import com.fennolor.sdk.view.dialogs.ZLUniversalDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 对外接口
 */
public class FennoLorSDK {
    /**
     * Besides tagging logs, this string is the name of the SharedPreferences file that backs
     * AccountSaveInfo in init, start, quickStart and pay, so changing it makes saved accounts
     * unreadable.
     */
    private static final String TAG = "FennoLorSDK";
    /**
     * A single toast is reused: each show call cancels the previous one first, so a quick run of
     * messages replaces the visible toast instead of queueing behind it.
     */
    private static Toast mToast = null;
    /**
     * Loading and universal dialogs are closed together by dismiss(); loginDialog and
     * realNameAuthDialog are not touched by dismiss() and are closed by their own flows.
     */
    private static Dialog loadingDialog = null;
    private static Dialog loginDialog = null;
    private static ZLUniversalDialog universalDialog = null;
    private static ZLCommonRealNameAuthDialog realNameAuthDialog = null;
    /**
     * Created once in init on the main Looper; before init runs, runOnMainThread falls back to
     * mContext.runOnUiThread.
     */
    protected static Handler sMainThreadHandler = null;
    /**
     * Replaced by init, start, quickStart and pay, so it always points at the Activity most
     * recently passed in; resource lookups, toasts, dialogs and startActivity calls all go through
     * it, and checkCurContext validates it.
     */
    protected static Activity mContext = null;
    /**
     * Set by init and returned by both getCallBackListener and getCommonListener; receives init,
     * login, context-error, login-window-close and account-refresh notifications.
     */
    protected static ZLCallbackListener mListener = null;
    /**
     * Overwritten by every pay call and read back through getZLPayCallbackListener; sandboxPay
     * does not set it and reports to its own listener argument instead.
     */
    protected static ZLPayCallbackListener mPayListener = null;
    /**
     * Filled by addActivity and emptied by removeActivity; the goto*SignFragment methods look only
     * at element 0 to decide whether a sign activity already exists.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();

    /**
     * 存储账号信息数据
     */
    protected static AccountSaveInfo mAccountInfo = null;
    /**
     * screenOrientation 同Activity， Activity.getRequestedOrientation() 可以直接传
     */
    protected static int screenOrientation = 0;

    /**
     * Returns the same listener as getCommonListener; it is null until init has run.
     */
    public static ZLCallbackListener getCallBackListener() {
        return mListener;
    }

    /**
     * Append-only set of payment tags filled by setShowPaymentList; getPayFlag tests only "wx" and
     * "qq" with contains, so duplicate entries from repeated calls do not change the result.
     */
    private static final ArrayList<String> showPaymentList = new ArrayList<String>();


    /**
     * 初始化状态
     */
    public static InitStatus mInitStatus = InitStatus.UNINITED;
    /**
     * 缓存正在支付的支付信息
     */
    protected static Hashtable<String, String> _curPayInfo = null;


    /**
     * 抖音SDK开关控制
     */
    private static boolean mDYGameSdkEnable = false;
    /**
     * Set to true by the union login success callback and back to false by the union logout
     * success callback; payDYGameOrder re-runs the union login whenever this is false.
     */
    private static boolean mHasDYGameSdkLogin = false;

    /**
     * Cached data of the payment in progress; thirdSDKCallbackPayErrorNotify reads the keys
     * pay_type, bill_id, product_id, amount, currency and ext_info from it.
     */
    public static Hashtable<String, String> get_curPayInfo() {
        return _curPayInfo;
    }

    public static void set_curPayInfo(Hashtable<String, String> curPayInfo) {
        _curPayInfo = curPayInfo;
    }

    /**
     * Reads "userid" from the map of the current saved account and returns "" when there is no
     * current account; mAccountInfo must already exist, so this needs init first.
     */
    protected static String getUserId() {
        String userId = "";
        AccountKey accountKey = mAccountInfo.getCurAccount();
        if (accountKey != null) {
            userId = StringUtil.formatString(mAccountInfo.getAccountMap(accountKey).get("userid"));
        }
        return userId;
    }


    /**
     * Asset holding a JSON object whose "svn_version" field getSdkSvnVersion reads; the value is
     * sent as "version" when a signature is requested.
     */
    private static final String SDK_SVN_VERSION_FILE_NAME = "channelSvnVersion.json";

    /**
     * 获取SDK的svn版本号
     *
     * @param context 用于读取 assets
     * @return svn版本号，读取失败时为 0
     */
    public static int getSdkSvnVersion(Context context) {
        // 从 assets 中的版本文件读取 svn_version
        int svnVersion = 0;
        // Lines are joined without separators and parsed as one JSON object. For example,
        // {"svn_version": 123} yields 123. A missing file or malformed JSON is logged and yields
        // 0, and optInt also gives 0 when the key is absent.
        try {
            StringBuilder buffer = new StringBuilder();
            AssetManager manager = context.getAssets();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(manager.open(SDK_SVN_VERSION_FILE_NAME))
            );
            String temp;
            while ((temp = reader.readLine()) != null) {
                buffer.append(temp);
            }
            reader.close();
            JSONObject json = new JSONObject(buffer.toString());
            svnVersion = json.optInt("svn_version", 0);
        } catch (IOException e) {
            Log.e(TAG, SDK_SVN_VERSION_FILE_NAME + " file is not exist");
            Log.w(TAG, "", e);
        } catch (JSONException e) {
            Log.e(TAG, SDK_SVN_VERSION_FILE_NAME + " file is not json data");
            Log.w(TAG, "", e);
        }
        return svnVersion;
    }


    /**
     * 是否已经登录
     *
     * @return true/false
     */
    protected static boolean isLogined() {
        // Before init there is no account store, which counts as not logged in.
        if (mAccountInfo == null) {
            return false;
        }
        return mAccountInfo.isLogined();
    }

    /**
     * get accesstoken
     *
     * @return if null return "";
     */
    public static String getAccessToken() {
        // Reads "token" from the current account's map; it returns "" when there is no current
        // account or no map for it, so callers can put the result into a parameter table without a
        // null check.
        String accessToken = "";
        AccountKey accountKey = mAccountInfo.getCurAccount();
        if (accountKey != null) {
            Map<String, String> accountInfo = mAccountInfo.getAccountMap(accountKey);
            if (accountInfo != null) {
                accessToken = StringUtil.formatString(accountInfo.get("token"));
            }
        }
        return accessToken;
    }


    /**
     * The stack is created at class load; this guard only rebuilds it if it has been set to null.
     */
    public static void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }


    public static void removeActivity(Activity activity) {
        if (activity == null || activityStack == null) {
            return;
        }
        // Every removal of a ZLSignBaseActivity closes the real-name dialog and sends
        // LOGIN_WINDOWS_CLOSE to the main listener, whatever the reason the sign screen went away.
        if (activity instanceof ZLSignBaseActivity) {
            if (realNameAuthDialog != null && realNameAuthDialog.isShowing()) {
                realNameAuthDialog.dismiss();
            }
            // 如果是登录界面发送取消登录回调
            if (getCallBackListener() != null) {
                getCallBackListener().onResponse(ZLSDKStatusCode.LOGIN_WINDOWS_CLOSE, "");
            }
        }
        activityStack.remove(activity);
    }


    /**
     * Activities not tracked in the stack are ignored. For sign activities, back navigation first
     * pops a fragment, and the activity is finished only when removeFragment reports there was
     * nothing left to pop.
     */
    public static void finishActivity(Activity activity) {
        if (activity == null || activityStack == null || !activityStack.contains(activity)) {
            return;
        }
        // 登录界面先尝试回退 fragment，无可回退时才关闭
        if (activity instanceof ZLSignBaseActivity) {
            if (!((ZLSignBaseActivity) activity).removeFragment()) {
                activity.finish();
            }
        } else {
            activity.finish();
        }
    }


    /**
     * The shared dialogs are dismissed first, then finish is called on every tracked activity; the
     * stack itself is not emptied here.
     */
    public static void clearActivities() {
        dismiss();
        if (activityStack != null && activityStack.size() > 0) {
            for (Activity activity : activityStack) {
                activity.finish();
            }
        }
    }


    /**
     * Does nothing for a null message or an invalid context; in the latter case checkCurContext
     * also reports CONTEXT_ERROR and clears activities. The application context lets the toast
     * outlive the Activity that triggered it.
     */
    public static void showShortToast(String msg) {
        if (!checkCurContext()) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Same flow as showShortToast, but with the long duration.
     */
    public static void showLongToast(String msg) {
        if (!checkCurContext()) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext.getApplicationContext(), msg, Toast.LENGTH_LONG);
        mToast.show();
    }


    /**
     * Despite its name, this shows a toast after closing the shared dialogs, and it runs on the
     * main thread. The listener receives SDK_SELF_LOGIC_EXECUTE_SUCCESS even if showing failed.
     * When the context is invalid, the early return leaves run() and the listener is not called,
     * so pay-failure callbacks chained on it are not delivered.
     */
    public static void showDialogError(final String errorMsg, final ZLCallbackListener onErrorListener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!checkCurContext()) {
                        return;
                    }
                    dismiss();
                    showShortToast(errorMsg);
                } catch (Exception e) {
                    Log.w(TAG, "showDialogError", e);
                    ZLLog.getInstance().d("showDialogError something error!");
                }
                if (onErrorListener != null) {
                    onErrorListener.onResponse(ZLSDKStatusCode.SDK_SELF_LOGIC_EXECUTE_SUCCESS, "");
                }
            }
        });

    }


    /**
     * 显示对话框
     * @param title
     * @param content
     * @param confirmButtonText
     * @param cancelButtonText
     * @param onErrorListener
     */
    public static void showUniversalDialog(Context activity, final String title, final String content, final String confirmButtonText, final String cancelButtonText, final ZLCallbackListener onErrorListener) {
        // Any open universal or loading dialog is closed first. Confirm and cancel each dismiss
        // the dialog and report SDK_SELF_USE_DIALOG_CONFIRM or SDK_SELF_USE_DIALOG_CANCEL. The
        // ZLUniversalDialog constructor receives cancelButtonText before confirmButtonText.
        // Because the dialog is not cancelable, the back key cannot close it without an answer.
        try {
            if (!checkCurContext()) {
                return;
            }
            dismiss();
            universalDialog = new ZLUniversalDialog(activity, title, content, cancelButtonText, confirmButtonText);
            universalDialog.setConfirmListener(new ZLUniversalDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    universalDialog.dismiss();
                    if (onErrorListener != null) {
                        onErrorListener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM, "");
                    }
                }
            });
            universalDialog.setCancelListener(new ZLUniversalDialog.CancelListener() {
                @Override
                public void onListener() {
                    universalDialog.dismiss();
                    if (onErrorListener != null) {
                        onErrorListener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CANCEL, "");
                    }
                }
            });
            universalDialog.setCancelable(false);
            universalDialog.show();
        } catch (Exception e) {
            Log.w(TAG, "", e);
            ZLLog.getInstance().d("showDialogWithType something error!");
        }
    }


    public static void showDialogLoading(final Context activity) {
        try {
            if (!checkCurContext()) {
                return;
            }
            dismiss();
            // The style and layouts are looked up by name at run time; the alternate loading
            // layout is used only when the configured app id contains "naviandroid".
            loadingDialog = new Dialog(activity, FennoLorSDK.getResourceId("sdk_dialog", "style"));
            View view;
            if (HttpConstant.getZlAppId().contains("naviandroid")) {
                view = LayoutInflater.from(activity).inflate(FennoLorSDK.getResourceId("zl_navi_sdk_loading_dialog", "layout"), null);
            } else {
                view = LayoutInflater.from(activity).inflate(FennoLorSDK.getResourceId("zl_common_sdk_loading_dialog", "layout"), null);
            }
            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        } catch (Exception e) {
            Log.w(TAG, "", e);
            ZLLog.getInstance().d("showDialogLoading something error!");
        }
    }

    /**
     * 关闭弹窗
     */
    public static void dismiss() {
        // Only the universal and loading dialogs are handled; loginDialog, realNameAuthDialog and
        // dialogs held in local variables stay open.
        if (universalDialog != null && universalDialog.isShowing()) {
            universalDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        // If neither the handler nor mContext is set yet, the runnable is silently dropped.
        if (sMainThreadHandler != null) {
            sMainThreadHandler.post(runnable);
        } else if (mContext != null) {
            mContext.runOnUiThread(runnable);
        }
    }


    /**
     * 根据传入的参数获取资源ID
     *
     * @param name 将要获取的资源的名字
     * @param type 将要获取的资源的文件夹名字
     * @return 资源ID，获取失败时为 0
     */
    public static int getResourceId(String name, String type) {
        // Looks the name up in the app's own package through getIdentifier; it returns 0 when the
        // context is invalid or no resource matches. For example, ("sdk_dialog", "style") resolves
        // the dialog theme used by showDialogLoading.
        int id = 0;
        if (!checkCurContext()) {
            return id;
        }
        try {
            id = mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
        } catch (Exception e) {
            Log.w(TAG, "", e);
            ZLLog.getInstance().d(TAG + e.getMessage());
        }
        return id;
    }

    /**
     * 根据传入的参数获取字符资源
     *
     * @param name id对应的name
     * @return 字符串，获取失败时为 ""
     */
    public static String getResourceString(String name) {
        if (!checkCurContext()) {
            return "";
        }
        try {
            // An unknown name gives id 0, so getString throws Resources.NotFoundException, which
            // is caught below and turned into "".
            int id = getResStringId(name);
            return mContext.getResources().getString(id);
        } catch (Exception e) {
            ZLLog.getInstance().d("getResourceString" + e.getMessage());
        }
        return "";
    }

    /**
     * Shorthand for a "string" resource id; the result is 0 when the name is missing.
     */
    public static int getResStringId(String name) {
        return getResourceId(name, "string");
    }

    /**
     * Shorthand for a "style" resource id; the result is 0 when the name is missing.
     */
    protected static int getResStyleId(String name) {
        return getResourceId(name, "style");
    }

    /**
     * Shorthand for a view "id" resource, used with findViewById in showLoginDialog.
     */
    public static int getResourceId(String name) {
        return getResourceId(name, "id");
    }


    /**
     * This only clears the local logged-in flag; saved accounts, tokens and the signature stay, so
     * a later start or quickStart can reuse them. When the union SDK is enabled, its game-account
     * logout runs as well.
     */
    public static void logout() {
        ZLLog.getInstance().d(LogStep.STEPCODE_LOGOUT, "");
        mAccountInfo.setIsLogined(false);
        logoutDYGameSDK();
    }

    /**
     * 注销抖音
     */
    private static void logoutDYGameSDK() {
        // Without the switch nothing happens, and mHasDYGameSdkLogin stays as it was; a failed
        // union logout is only logged and leaves the flag true.
        if (mDYGameSdkEnable) {
            IUnionService iUnionService = (IUnionService) GBCommonSDK.getService(IUnionService.class);
            iUnionService.logoutByGameAccount(mContext, new IAccountCallback<UserInfoResult>() {
                @Override
                public void onSuccess(UserInfoResult userInfoResult) {
                    mHasDYGameSdkLogin = false;
                    ZLLog.getInstance().i(LogStep.STEPCODE_THIRD_LOGOUT_SUCCESS, "抖音联运游戏账号登出成功");
                }

                @Override
                public void onFailed(UserInfoResult userInfoResult) {
                    ZLLog.getInstance().w(LogStep.STEPCODE_THIRD_LOGOUT_FAILED, "抖音联运游戏账号登出失败，错误码：" + userInfoResult.code + ",错误信息：" + userInfoResult.message);
                }
            });
        }
    }


    /**
     * If the bottom activity of the stack is already a sign activity, the fragment is pushed
     * there; otherwise a new ZLSignBaseActivity is started with the fragment name as the
     * "fragmentName" extra.
     */
    public static void gotoFirstSignFragment() {
        if (activityStack != null && activityStack.size() > 0) {
            Activity activity = activityStack.get(0);
            if (activity instanceof ZLSignBaseActivity) {
                ((ZLSignBaseActivity) activity).addFragment("first_sign_fragment");
                return;
            }
        }
        Intent intent = new Intent(mContext, ZLSignBaseActivity.class);
        intent.putExtra("fragmentName", "first_sign_fragment");
        mContext.startActivity(intent);
    }


    /**
     * Same reuse-or-start pattern as gotoFirstSignFragment, opening the account sign fragment.
     */
    public static void gotoAccountSignFragment() {
        if (activityStack != null && activityStack.size() > 0) {
            Activity activity = activityStack.get(0);
            if (activity instanceof ZLSignBaseActivity) {
                ((ZLSignBaseActivity) activity).addFragment("account_sign_fragment");
                return;
            }
        }
        Intent intent = new Intent(mContext, ZLSignBaseActivity.class);
        intent.putExtra("fragmentName", "account_sign_fragment");
        mContext.startActivity(intent);
    }


    /**
     * Same reuse-or-start pattern, opening the again-sign fragment used when saved accounts exist.
     */
    private static void gotoAgainSignFragment() {
        if (activityStack != null && activityStack.size() > 0) {
            Activity activity = activityStack.get(0);
            if (activity instanceof ZLSignBaseActivity) {
                ((ZLSignBaseActivity) activity).addFragment("again_sign_fragment");
                return;
            }
        }
        Intent intent = new Intent(mContext, ZLSignBaseActivity.class);
        intent.putExtra("fragmentName", "again_sign_fragment");
        mContext.startActivity(intent);
    }


    /**
     * With a current saved account the again-sign screen opens; without one, the first-sign screen
     * opens. An invalid context is reported to the main listener as LOGIN_FAIL_CONTEXT_ERROR.
     */
    public static void accountSwitch() {
        if (!checkCurContext()) {
            ZLLog.getInstance().d(TAG + " accountSwitch() context is null");
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.LOGIN_FAIL_CONTEXT_ERROR, "context error in accountSwitch()");
            }
            return;
        }
        AccountKey curAccount = mAccountInfo.getCurAccount();
        if (curAccount != null) {
            gotoAgainSignFragment();
        } else {
            gotoFirstSignFragment();
        }
    }


    /**
     * Tries a token login for the current saved account without showing the sign UI. If there is
     * no current account it falls back to the first-sign screen.
     */
    protected static void quickLoginWithAccount() {
        if (!checkCurContext()) {
            ZLLog.getInstance().d(TAG + " quickLoginWithAccount() context is null");
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.LOGIN_FAIL_CONTEXT_ERROR, "context error in quickLoginWithAccount()");
            }
            return;
        }
        final AccountKey curAccountKey = mAccountInfo.getCurAccount();
        if (curAccountKey != null) {
            final String userToken = mAccountInfo.getSaveToken(curAccountKey);
            // Extra device details go into extend_info as one JSON string, with "idfa" always
            // empty on this platform; a null result is sent as "".
            final String extend_infoStr = JSONUtil.toJsonString(StringUtil.ofTable(
                    "memory", DeviceUtil.getSystemMemory(mContext),
                    "network_access", DeviceUtil.getNetworkAccess(mContext),
                    "idfa", ""
            ));

            // The loading dialog is shown before the device id lookup; LoginWithTokenResponse is
            // expected to handle it once the reply comes back.
            showDialogLoading(mContext);
            DeviceUtil.getDeviceId(new ZLCallbackListener() {
                @Override
                public void onResponse(ZLSDKStatusCode code, String message) {
                    if (code == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                        final String device_uuid = message;
                        Hashtable<String, String> paramTable = StringUtil.ofTable(
                                "appid", HttpConstant.getZlAppId()
                                , "openid", curAccountKey.getUserId()
                                , "token", userToken
                                , "device_uuid", device_uuid
                                , "device_type", DeviceUtil.getDeviceType(mContext)
                                , "device_model", DeviceUtil.getDeviceModel()
                                , "device_sys", DeviceUtil.getAndroidSysVersion()
                                , "device_carrier", DeviceUtil.getDeviceCarrier(mContext)
                                , "extend_info", extend_infoStr != null ? extend_infoStr : ""
                                , "sig", getLocalSignature()
                        );
                        // LoginWithTokenResponse processes the reply; this code reacts only when
                        // it reports SDK_SELF_LOGIC_EXECUTE_SUCCESS, and then opens the sign UI
                        // through accountSwitch.
                        LoginWithTokenResponse httpResponse = new LoginWithTokenResponse(mContext, new ZLCallbackListener() {
                            @Override
                            public void onResponse(ZLSDKStatusCode code, String message) {
                                if (ZLSDKStatusCode.SDK_SELF_LOGIC_EXECUTE_SUCCESS == code) {
                                    accountSwitch();
                                }
                            }
                        });
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/loginwithtoken", paramTable, httpResponse);
                    }
                }
            });
        } else {
            gotoFirstSignFragment();
        }
    }

    /**
     * 获取服务器签名信息，成功后回调 zlGetHttpInfoCallbackListener
     */
    protected static void getSignInfo(final ZLGetHttpInfoCallbackListener zlGetHttpInfoCallbackListener) {
        // Variant used by checkSignature: it runs on the main thread and hands the caller's
        // listener to GetSignResponse, so the caller continues only once the signature reply is
        // handled. With no network the listener is never called. If init has not completed, the
        // status is reset to UNINITED so init can be retried, and INIT_NO_NETWORK is reported.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!checkCurContext()) {
                    return;
                }
                // 检测是否有网络
                if (!DeviceUtil.isNetworkAvailable(mContext)) {
                    showShortToast(getResourceString("info_msg_has_no_network"));
                    // 网络不可用时，如果是第一次初始化，回调错误码，让其重新进行初始化
                    if (mInitStatus != InitStatus.INITED) {
                        mInitStatus = InitStatus.UNINITED;
                        if (mListener != null) {
                            mListener.onResponse(ZLSDKStatusCode.INIT_NO_NETWORK, "getSignaInf onet error!");
                        }
                    }
                    return;
                }
                DeviceUtil.getDeviceId(new ZLCallbackListener() {
                    @Override
                    public void onResponse(ZLSDKStatusCode code, String message) {
                        if (code == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                            final String device_uuid = message;
                            // Here the loading dialog appears only after the device id is known,
                            // unlike the init variant below.
                            showDialogLoading(mContext);
                            final Hashtable<String, String> paramTable = StringUtil.ofTable(
                                    "appid", HttpConstant.getZlAppId()
                                    , "appkey", HttpConstant.getAppKey()
                                    , "device_uuid", device_uuid
                                    , "version", String.valueOf(getSdkSvnVersion(mContext))
                            );
                            GetSignResponse httpResponse = new GetSignResponse(mContext, zlGetHttpInfoCallbackListener);
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/sig", paramTable, httpResponse);
                        }
                    }
                });
            }
        });

    }

    /**
     * 获取服务端签名信息
     */
    protected static void getSignInfo() {
        // Init variant, called from init and from checkErrorType. With an invalid context or no
        // network it resets a not-yet-INITED status to UNINITED and reports the matching error, so
        // the host can call init again.
        Log.i(TAG, "getSignInfo start");
        if (!checkCurContext()) {
            Log.e(TAG, "context is empty");
            if (mInitStatus != InitStatus.INITED) {
                mInitStatus = InitStatus.UNINITED;
                ZLLog.getInstance().e(LogStep.STEPCODE_INIT_CONTEXT_NULL, "");
                if (mListener != null) {
                    mListener.onResponse(ZLSDKStatusCode.INIT_PARAMETER_ERROR, "context is null! init error!");
                }
            }
            return;
        }
        // 检测是否有网络
        if (!DeviceUtil.isNetworkAvailable(mContext)) {
            Log.e(TAG, "no network!");
            showShortToast(getResourceString("info_msg_has_no_network"));
            ZLLog.getInstance().w(LogStep.STEPCODE_INIT_NO_NETWORK, "");
            if (mInitStatus != InitStatus.INITED) {
                mInitStatus = InitStatus.UNINITED;
                if (mListener != null) {
                    mListener.onResponse(ZLSDKStatusCode.INIT_NO_NETWORK, "There is no network!");
                }
            }
            return;
        }
        // The loading dialog is shown only while HttpConstant.getZlSvrIndex() returns 0.
        if (HttpConstant.getZlSvrIndex() == 0) {
            showDialogLoading(mContext);
        }
        DeviceUtil.getDeviceId(new ZLCallbackListener() {
            @Override
            public void onResponse(ZLSDKStatusCode code, String message) {
                if (code == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                    Log.e(TAG, "onResponse getSignInfo = " + message);
                    final String device_uuid = message;
                    ZLLog.getInstance().i(LogStep.STEPCODE_INIT_GET_DEVICE_ID_SUCCESS, "{deviceid=" + device_uuid + "}");
                    final Hashtable<String, String> paramTable = StringUtil.ofTable(
                            "appid", HttpConstant.getZlAppId()
                            , "appkey", HttpConstant.getAppKey()
                            , "device_uuid", device_uuid
                            , "version", String.valueOf(getSdkSvnVersion(mContext))
                    );
                    // The INITED check makes the success path run once: the first reply flips the
                    // status, reports INIT_SUCCESS and starts the DNS timing. Later re-fetches,
                    // such as the one from checkErrorType, change nothing.
                    GetSignResponse httpResponse = new GetSignResponse(mContext, new ZLGetHttpInfoCallbackListener() {
                        @Override
                        public void onResponse() {
                            if (mInitStatus != InitStatus.INITED) {
                                mInitStatus = InitStatus.INITED;
                                if (mListener != null) {
                                    mListener.onResponse(ZLSDKStatusCode.INIT_SUCCESS, "sdk init success");
                                }
                                logDns();
                            }
                        }
                    });
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/sig", paramTable, httpResponse);
                        }
                    });
                } else {
                    // A failed device id lookup is only logged. mInitStatus stays INITING, so a
                    // repeated init call answers INIT_INITING.
                    ZLLog.getInstance().e(LogStep.STEPCODE_INIT_GET_DEVICE_ID_FAILED, "");
                }
            }
        });

    }

    /**
     * The measured DNS time is only written to the log; nothing waits for the thread or uses its
     * result.
     */
    private static void logDns() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                double dnsTime = getDnsTime();
                ZLLog.getInstance().i(LogStep.STEPCODE_INIT_DNS, "{dnsTime=" + dnsTime + "}");
            }
        };
        // A separate thread is used because getDnsTime() waits for an external process.
        Thread thread = new Thread(runnable);
        thread.start();

    }
    /**
     * 获取dns解析时间（毫秒，保留两位小数）
     * @return 解析时间，失败时为 0
     */
    private static double getDnsTime() {

        // Runs curl with the %{time_namelookup} write-out, which prints seconds, and converts it
        // to milliseconds rounded to two decimals. For example, "0.012345" becomes 1234.5 after
        // multiplying by 1000 and 100, Math.round gives 1235, and dividing by 100.0 gives 12.35.
        // Unparsable output or a failed exec leaves 0.
        double dnsTime = 0;
        Runtime r = Runtime.getRuntime();
        Process process;

        try {

            process = r.exec("curl -o /dev/null -s -w %{time_namelookup} " + HttpConstant.getZlSvrUrl());
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            char buffer[] = new char[1024];
            StringBuffer totalStr = new StringBuffer();

            int count;

            while ((count = reader.read(buffer)) != -1) {

                totalStr.append(buffer, 0, count);

            }

            reader.close();
            try {
                dnsTime = Math.round(Double.parseDouble(totalStr.toString()) * 1000 * 100) / 100.0;
            } catch (Exception e) {
                Log.w(TAG, "", e);
            }
        } catch (OutOfMemoryError | IOException e) {
            Log.w(TAG, "", e);
        }
        return dnsTime;
    }

    /**
     * 关闭弹出框
     */
    public static void closeDialog() {
        // Alias for dismiss() that other SDK classes call, for example the pay path in
        // payDYGameOrder.
        dismiss();
    }


    /**
     * Returns the saved signature only when both it and its saved lifetime are non-empty;
     * otherwise, and before init, it returns "". The lifetime value is not compared with the
     * current time here. checkSignature treats "" as a signal to fetch a new signature.
     */
    public static String getLocalSignature() {
        String sig = "";
        if (mAccountInfo != null) {
            sig = mAccountInfo.getSaveSignature();
            String sigLifeTime = mAccountInfo.getSaveSignLife();
            if (sig == null || sigLifeTime == null || sig.equals("") || sigLifeTime.equals("")) {
                sig = "";
            }
        }
        return sig;
    }


    /**
     * Ignored until mContext is set; init passes mContext.getRequestedOrientation() here.
     */
    protected static void setScreenOrientation(int orientation) {
        if (mContext == null) {
            return;
        }
        if (screenOrientation < -1) {
            return;
        }
        screenOrientation = orientation;
    }


    public static boolean getIsScreenLandscape() {
        // Only the four explicit landscape constants count. A sensor-driven, unspecified or
        // portrait request returns false, as does the initial value 0.
        return (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                );
    }


    /**
     * Tags are only ever added, never removed, so a later call cannot disable a payment type
     * enabled by an earlier one.
     */
    public static void setShowPaymentList(boolean isSupportAli, boolean isSupportWX, boolean isQQSupport) {
        // 记录日志
        ZLLog.getInstance().d("setShowPaymentList isSupportAli: " + isSupportAli + " isSupportWX: " + isSupportWX + " isSupportQQ: " + isQQSupport);
        if (isSupportAli) {
            showPaymentList.add("ali");
        }
        if (isSupportWX) {
            showPaymentList.add("wx");
        }
        if (isQQSupport) {
            showPaymentList.add("qq");
        }
    }

    /**
     * 获取支付标识，SDK内部使用，外部无需调用
     *
     * @return 支付标识
     */
    public static String getPayFlag() {
        // Builds a sum of flag values: the WXPayManager flag counts only when the app is
        // installed, supports the API and "wx" was allowed; the TenPayManager flag follows the
        // same rule with "qq". The result is returned as a decimal string. With neither available,
        // or with an invalid context, it is "0".
        if (!checkCurContext()) {
            return "0";
        }
        int payFlag = 0;
        // 微信支付服务相关
        WXPayManager wxPayManager = WXPayManager.getInstance(mContext, HttpConstant.getWxpay_appid());
        // 已安装微信、支持微信支付且允许显示微信支付
        if (wxPayManager.isWXAppInstalled() && wxPayManager.isWXAppSupportApi() && showPaymentList.contains("wx")) {
            payFlag += CommonTags.PayRequestFlagTags.WX_PAY_FLAG;
        }
        // QQ 财付通支付服务相关
        TenPayManager tenpayManager = TenPayManager.getInstance(mContext, HttpConstant.getTenpay_appid());
        // 已安装手Q、支持财付通支付且允许显示QQ支付
        if (tenpayManager.isMobileQQInstalled() && tenpayManager.isMobileQQSupportApi() && showPaymentList.contains("qq")) {
            payFlag += CommonTags.PayRequestFlagTags.TEN_PAY_FLAG;
        }
        return String.valueOf(payFlag);
    }


    /**
     * 对于特殊的ErrorType，直接处理并返回处理情况
     *
     * @param errorType errorType
     * @return true  当错误码为特殊错误码且处理完成时。
     * false 当错误码为一般错误码
     */
    public static boolean checkErrorType(String errorType) {
        // Handles three kinds of server error codes and returns true so the caller stops its own
        // error handling. The first group shows the error text, removes the current saved account
        // and reopens a sign screen. Code "10038" fetches a new signature through the init variant
        // of getSignInfo. Code "10136" shows its text through showDialogError. Any other code, or
        // null or "", returns false.
        if (errorType == null || "".equals(errorType)) {
            return false;
        }
        if ("10071".equals(errorType) || "10101".equals(errorType) || "10004".equals(errorType)) {
            // With an invalid context or no account store, the first group returns false, so the
            // caller falls back to its generic error display.
            if (!checkCurContext()) {
                ZLLog.getInstance().d("checkErrorType:" + errorType + " context is empty");
                return false;
            }
            ZLLog.getInstance().d("special error type : " + errorType);
            showShortToast(ErrorConstant.GetErrorDesc(errorType, ""));
            if (mAccountInfo == null) {
                ZLLog.getInstance().d("checkErrorType:" + errorType + " account info is null");
                return false;
            }
            // After the current account is dropped, the number of remaining saved accounts decides
            // between the again-sign screen and the first-sign screen.
            AccountKey accountKey = mAccountInfo.getCurAccount();
            mAccountInfo.removeAccountType(accountKey);
            List<AccountKey> curAccountList = mAccountInfo.getAccountList();
            if (curAccountList.size() > 0) {
                gotoAgainSignFragment();
            } else {
                gotoFirstSignFragment();
            }
            return true;
        } else if ("10038".equals(errorType)) {
            ZLLog.getInstance().d("special error type : " + errorType);
            showShortToast(ErrorConstant.GetErrorDesc("10038", ""));
            // 重新初始化,获得新的sig
            if (checkCurContext()) {
                getSignInfo();
            }
            return true;
        } else if ("10136".equals(errorType)) {
            showDialogError(ErrorConstant.GetErrorDesc("10136", ""), null);
            return true;
        }
        return false;
    }


    /**
     * Init the SDK,call in Main Activity
     * <p>
     * 第一步，应用在初始化的时候调用
     *
     * @param context   现在传递的是当前的Activity
     * @param listener  SDK 回调
     * @param zlAppId   应用申请的AppID
     * @param appKey    应用申请的AppKey
     * @param wxAppId   应用的微信appId
     * @param tenAppId  应用的腾讯appId
     * @param tapClientId  应用在taptap申请的tap开发者中心的Client ID
     * @param firstUrlArray 请求登录的服务器列表
     * @param secondSvrArray 服务器无法连接时，重置的服务器列表
     */
    public static void init(final Context context, ZLCallbackListener listener, String zlAppId, String appKey, String wxAppId, String tenAppId, String tapClientId
            , ArrayList<String> firstUrlArray, ArrayList<String> secondSvrArray) {
        // The context and listener are stored before any check, so even a repeated or rejected
        // call replaces mContext and mListener. The cast requires an Activity, and a non-Activity
        // context throws ClassCastException.
        Log.e(TAG, "init start!");
        //context
        mContext = (Activity) context;
        mListener = listener;
        // 已经初始化
        if (InitStatus.INITED.equals(mInitStatus)) {
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.INIT_SUCCESS, "inited");
            }
            return;
        }
        // 正在初始化
        if (InitStatus.INITING.equals(mInitStatus)) {
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.INIT_INITING, "initing");
            }
            return;
        }
        // 参数为空
        if (context == null
                || listener == null
                || appKey == null
                || zlAppId == null
                || wxAppId == null
                || tenAppId == null
                || firstUrlArray == null
                || secondSvrArray == null
                || appKey.equals("")
                || zlAppId.equals("")
                || wxAppId.equals("")
                || firstUrlArray.isEmpty()
                || secondSvrArray.isEmpty()
                ) {
            // Reached when a required argument is null or empty. tenAppId only has to be non-null,
            // and tapClientId is not checked at all. mInitStatus is left unchanged, so init can be
            // retried with corrected arguments.
            if (null != mContext) {
                Toast.makeText(mContext,
                        getResourceString("init_sdk_error"), Toast.LENGTH_SHORT).show();
            } else {
                Log.e("zulongsdk init:",
                        getResourceString("init_sdk_error"));
            }
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.INIT_PARAMETER_ERROR, "init sdk params error!");
            }
            return;
        }
        // 初始化中
        mInitStatus = InitStatus.INITING;
        // 初始化配置
        Hashtable<String, String> initDataTable = new Hashtable<>();
        // These keys are what HttpConstant.init reads; it must run before getSignInfo, which needs
        // the app id, app key and server URL.
        initDataTable.put("zl_appId", zlAppId);
        initDataTable.put("app_key", appKey);
        initDataTable.put("wx_appId", wxAppId);
        initDataTable.put("ten_appId", tenAppId);
        // Hashtable rejects null values, so a missing TapTap client id is stored as "".
        if (tapClientId == null) {
            tapClientId = "";
        }
        initDataTable.put("tap_clientId", tapClientId);
        HttpConstant.init(initDataTable, firstUrlArray, secondSvrArray);
        //数据
        ZLLog.getInstance().d(LogStep.STEPCODE_INIT, "{appid=" + zlAppId + "}");
        // One main-thread handler is kept for the life of the process and reused by
        // runOnMainThread.
        if (sMainThreadHandler == null) {
            sMainThreadHandler = new Handler(Looper.getMainLooper());
        }
        // 初始化腾讯HttpDns
        TencentHttpDnsMgr.getInstance().initTencentHttpDns(mContext);
        // 初始化SharedPreferences信息
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        // A new account store is built from the persisted preferences on each init that passes
        // validation; start, quickStart and pay later rebind it to their own Activity's
        // preferences.
        mAccountInfo = new AccountSaveInfo(sharedPreferences);
        setScreenOrientation(mContext.getRequestedOrientation());
        // 获取签名信息
        getSignInfo();

        // 初始化TapTap
        if(tapClientId != null && tapClientId.length() > 0)
        {
            // TapLoginHelper is initialized only when a non-empty client id was given.
            TapLoginHelper.init(context , tapClientId);
        }

        // 初始化抖音接口
        if (mDYGameSdkEnable) {
            // The union SDK is initialized only if setDYGameSdkEnable(true) ran before this point;
            // its result is only logged and does not affect mInitStatus.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    GBCommonSDK.init((Activity) context, new InitCallback() {
                        @Override
                        public void onSuccess() {
                            ZLLog.getInstance().d("DY Game SDK init success!");
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            ZLLog.getInstance().d("DY Game SDK init failed! errorCode:" + errorCode + " errorMsg:" + errorMsg);
                        }
                    });
                    GBCommonSDK.setGameActivity((Activity) context);
                }
            });
        }
    }


    /**
     * 获取应用的版本 versionName
     */
    public static String getApplicationVersion(Context context) {
        // Returns "" when the app's own package cannot be found.
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "getApplicationVersion() exists NameNotFoundException", e);
        }
        return versionName;
    }

    /**
     * SDK开始启动，跳转到登录注册界面
     * <p>
     * 第二步、在需要登录的时候
     *
     * @param context 现在传递的是当前的Activity
     */
    public static void start(final Context context) {
        // The string codes passed to DaizongUtil and ZLLog mark steps in the login funnel for
        // reporting.
        DaizongUtil.dzLogStepLogReport("1101", "", "");
        ZLLog.getInstance().d(LogStep.STEPCODE_LOGIN_PAGE, "");
        if (context == null) {
            ZLLog.getInstance().d(TAG + " start() context is null");
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.LOGIN_FAIL_CONTEXT_ERROR, "context error in start()");
            }
            clearActivities();
            return;
        }
        mContext = (Activity) context;
        // mAccountInfo is dereferenced without a check, so init must have succeeded before start
        // is called.
        mAccountInfo.reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
        DeviceUtil.getNetworkAccess(mContext);
        // If a usable signature is cached, accountSwitch runs immediately; otherwise a new
        // signature is fetched first and accountSwitch runs from GetSignResponse's callback.
        checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                accountSwitch();
            }
        });
    }


    /**
     * 快速登录
     */
    public static void quickStart(final Context context) {
        // Same checks and signature step as start, but it continues with the token login in
        // quickLoginWithAccount instead of showing the sign screen.
        DaizongUtil.dzLogStepLogReport("1100", "", "");
        ZLLog.getInstance().d(LogStep.STEPCODE_QUICK_LOGIN, "");
        if (context == null) {
            ZLLog.getInstance().d(TAG + " quickStart() context is null");
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.LOGIN_FAIL_CONTEXT_ERROR, "context error in quickStart()");
            }
            clearActivities();
            return;
        }
        mContext = (Activity) context;
        mAccountInfo.reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
        checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                quickLoginWithAccount();
            }
        });
    }

    /**
     * sdk开始支付
     *
     * @param activity     当前Activity
     * @param product_id   产品id
     * @param product_name 产品名称
     * @param order_id     订单号
     * @param amount       金额
     * @param currency     货币
     * @param server_id    商品服务器id
     * @param gm_callback_url GM后台回调的地址，辅助充值
     * @param role_id      商品角色id
     * @param ext_info     扩展字段，透传信息
     * @param listener     返回回调接口
     */
    public static void pay(final Context activity, String product_id, String product_name, String order_id, String amount,
                           String currency, String server_id, String gm_callback_url,
                           String role_id, String ext_info, ZLPayCallbackListener listener) {
        // Without a listener the only feedback is a toast, because there is nobody to send
        // PAY_FAIL to.
        if (listener == null) {
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_LISTENER_NULL, "");
            showDialogError(getResourceString("parameter_error"), null);
            return;
        }
        // Stored before any other check so that the pay screens and response classes can report
        // back through getZLPayCallbackListener; a new pay call replaces the listener of an
        // earlier one.
        mPayListener = listener;
        final HashMap<String, String> payListenerParamsMap = new HashMap<>();
        // Each failure path reports PAY_FAIL with a map containing orderId, payType ANDROID and a
        // specific errorCode.
        if (activity == null) {
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_CONTEXT_NULL, "");
            if (mPayListener != null) {
                payListenerParamsMap.put("orderId", order_id);
                payListenerParamsMap.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                payListenerParamsMap.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_CONTEXT_ERROR.getValue());
                mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, payListenerParamsMap);
            }
            clearActivities();
            return;
        }
        mContext = (Activity) activity;
        if (mAccountInfo != null) mAccountInfo.reSetSharedPreferences(mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE));
        // 首先判断是否已经登录。
        if (mAccountInfo == null || !mAccountInfo.isLogined()) {
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_NOT_LOGIN, "");
            // PAY_FAIL is delivered from the showDialogError callback, so it arrives on the main
            // thread after the toast.
            showDialogError(getResourceString("error_pay_nouser"), new ZLCallbackListener() {
                @Override
                public void onResponse(ZLSDKStatusCode status, String dataString) {
                    if (mPayListener != null) {
                        payListenerParamsMap.put("orderId", order_id);
                        payListenerParamsMap.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                        payListenerParamsMap.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_USER_NOT_LOGIN.getValue());
                        mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, payListenerParamsMap);
                    }
                }
            });
            return;
        }
        final String openid = getUserId();
        String msg = "{productid=" + product_id + ",product_name=" + product_name +
                ",orderid=" + order_id + ",amount=" + amount + ",currency=" + currency +
                ",serverid=" + server_id + ",gmcallbackurl=" + gm_callback_url + ",roleid=" + role_id +
                ",extinfo=" + ext_info + ",openid=" + openid + "}";

        ZLLog.getInstance().i(LogStep.STEPCODE_PAY, msg);
        // checkPayInfo applies the local parameter checks; openid comes from the current account,
        // not from the caller.
        final ZLPayInfo payInfo = new ZLPayInfo(product_id, product_name, order_id
                , amount, currency, server_id, gm_callback_url, openid, role_id, ext_info);
        // 本地校验支付参数
        if (!payInfo.checkPayInfo()) {
            ZLLog.getInstance().d("FennoLorSDK checkPayInfo pay info error");
            showDialogError(getResourceString("parameter_error"), new ZLCallbackListener() {
                @Override
                public void onResponse(ZLSDKStatusCode status, String dataString) {
                    if (mPayListener != null) {
                        payListenerParamsMap.put("orderId", order_id);
                        payListenerParamsMap.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                        payListenerParamsMap.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_PARAMS_ERROR.getValue());
                        mPayListener.onResponse(ZLSDKStatusCode.PAY_FAIL, payListenerParamsMap);
                    }
                }
            });
            return;
        }

        // In union mode the signature check is skipped and the order is sent directly to the union
        // pay flow.
        if(mDYGameSdkEnable) {
            payDYGameOrder(payInfo);
        } else {
            // 重新检测签名
            checkSignature(new ZLGetHttpInfoCallbackListener() {
                @Override
                public void onResponse() {
                    // The loading dialog stays up while ZLPayActivity starts; payInfo travels as a
                    // Serializable extra under "payInfo".
                    showDialogLoading(mContext);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("payInfo", payInfo);
                    if (!checkCurContext()) {
                        return;
                    }
                    Intent intent = new Intent(mContext, ZLPayActivity.class);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });
        }
    }


    /**
     * 抖音联运支付
     */
    private static void payDYGameOrder(final ZLPayInfo payInfo) {
        // Needs an open id for the union SDK. If the union login has not happened in this process,
        // or no open id is stored for the openid, it logs in first and uses the open id delivered
        // by the login callback. Otherwise it uses the stored one directly. Both branches post the
        // same order fields, with pay_type "tiktok", and let GetDYPayBindInfoResponse continue the
        // payment.
        showDialogLoading(mContext);
        final AccountKey curAccount = getAccountInfo().getCurAccount();
        final String dySdkOpenId = getAccountInfo().getDYSDKOpenId(payInfo.getOpenid());
        // 判断是否登录抖音，若未登录，先登录
        if (!mHasDYGameSdkLogin || TextUtils.isEmpty(dySdkOpenId)) {
            loginDYAndGameAccount(curAccount, new ZLCallbackListener() {
                @Override
                public void onResponse(ZLSDKStatusCode status, final String dataString) {
                    // dataString here is the open id that loginDYAndGameAccount passes on success.
                    if (status.equals(ZLSDKStatusCode.SDK_SELF_LOGIC_EXECUTE_SUCCESS)) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                DeviceUtil.getDeviceId(new ZLCallbackListener() {
                                    @Override
                                    public void onResponse(ZLSDKStatusCode code, String message) {
                                        if (code == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                                            final String device_uuid =  message;
                                            // The union SDK supplies a risk-control string that
                                            // goes to the server as "riskinfo".
                                            String riskInfo = ((IUnionService)GBCommonSDK.getService(IUnionService.class)).getRiskControlInfo();
                                            Hashtable<String, String> paramTable = StringUtil.ofTable(
                                                    "appid", HttpConstant.getZlAppId(),
                                                    "openid", payInfo.getOpenid(),
                                                    "roleid", payInfo.getRoleId(),
                                                    "sdk_open_id", dataString,
                                                    "riskinfo", riskInfo,//从SDK获取
                                                    "sig", getLocalSignature(),
                                                    "token", getAccessToken(),
                                                    "order_id", payInfo.getOrderId(),
                                                    "server_id", payInfo.getServer_id(),
                                                    "product_id", payInfo.getProduct_id(),
                                                    "amount", payInfo.getAmount(),
                                                    "currency", payInfo.getCurrency(),
                                                    "pay_type", "tiktok",
                                                    "callback_url", payInfo.getGm_callback_url(),
                                                    "device_uuid", device_uuid,
                                                    "device_type", DeviceUtil.getDeviceType(mContext),
                                                    "device_os", DeviceUtil.getAndroidSysVersion(),
                                                    "ext_info", payInfo.getExtInfo()
                                            );
                                            GetDYPayBindInfoResponse httpResponse = new GetDYPayBindInfoResponse(mContext, payInfo);
                                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/getTikTokBillidWithUserId", paramTable, httpResponse);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // If the union login fails or yields no open id, the loading dialog is
                        // closed and the stored pay listener receives PAY_FAIL with
                        // PAY_NO_GET_DY_SDK_OPEN_ID_ERROR.
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                closeDialog();
                                ZLPayCallbackListener payCallbackListener = getZLPayCallbackListener();
                                if (payCallbackListener != null) {
                                    HashMap<String, String> listenerParams = new HashMap<String, String>();
                                    listenerParams.put("orderId", payInfo.getOrderId());
                                    listenerParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                                    listenerParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_NO_GET_DY_SDK_OPEN_ID_ERROR.getValue());
                                    payCallbackListener.onResponse(ZLSDKStatusCode.PAY_FAIL, listenerParams);
                                }
                            }
                        });
                    }
                }
            });

        } else {
            DeviceUtil.getDeviceId(new ZLCallbackListener() {
                @Override
                public void onResponse(ZLSDKStatusCode code, String message) {
                    if (code == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                        String device_uuid = message;
                        String riskInfo = ((IUnionService)GBCommonSDK.getService(IUnionService.class)).getRiskControlInfo();
                        Hashtable<String, String> paramTable = StringUtil.ofTable(
                                "appid", HttpConstant.getZlAppId(),
                                "openid", payInfo.getOpenid(),
                                "roleid", payInfo.getRoleId(),
                                "sdk_open_id", dySdkOpenId,
                                "riskinfo", riskInfo,//从SDK获取
                                "sig", getLocalSignature(),
                                "token", getAccessToken(),
                                "order_id", payInfo.getOrderId(),
                                "server_id", payInfo.getServer_id(),
                                "product_id", payInfo.getProduct_id(),
                                "amount", payInfo.getAmount(),
                                "currency", payInfo.getCurrency(),
                                "pay_type", "tiktok",
                                "callback_url", payInfo.getGm_callback_url(),
                                "device_uuid", device_uuid,
                                "device_type", DeviceUtil.getDeviceType(mContext),
                                "device_os", DeviceUtil.getAndroidSysVersion(),
                                "ext_info", payInfo.getExtInfo()
                        );
                        GetDYPayBindInfoResponse httpResponse = new GetDYPayBindInfoResponse(mContext, payInfo);
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/getTikTokBillidWithUserId", paramTable, httpResponse);
                    }
                }
            });

        }
    }


    /**
     * Returns whichever listener the latest pay call stored; it is null if pay has never received
     * one.
     */
    public static ZLPayCallbackListener getZLPayCallbackListener() {
        return mPayListener;
    }


    /**
     * 当前账号是否为沙箱账号
     *
     * @return 0 沙箱账号；1 非沙箱账号；2 未登录或无当前账号
     */
    public static int isSandboxAccount() {
        // Order matters: with no account store, not logged in, or no current account, the result
        // is 2. Otherwise the current account's type mask decides between 0 and 1.
        if (mAccountInfo == null) {
            return 2;
        }
        if (mAccountInfo.isLogined()) {
            AccountKey accountKey = mAccountInfo.getCurAccount();
            if (accountKey == null) {
                return 2;
            }
            boolean isSandbox = AccountType.isSandboxAccountMask(accountKey.getAccountType());
            return isSandbox ? 0 : 1;
        }
        return 2;
    }

    /**
     * 沙箱账号支付，仅供测试用
     *
     * @param activity Activity
     * @param info     HashMap<String key, String value></> key:orderId,productId,serverId,callbackUrl,roleId;
     * @param listener ZLPayCallbackListener
     */
    public static void sandboxPay(final Context activity, HashMap<String, String> info, ZLPayCallbackListener listener) {
        // The listener is used directly and never stored in mPayListener. The info map must be
        // non-null because orderId is read before any check.
        if (listener == null) {
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_LISTENER_NULL, "{payType=sandbox}");
            showDialogError(getResourceString("parameter_error"), null);
            return;
        }
        final HashMap<String, String> payListenerParamsMap = new HashMap<String, String>();
        final String orderId = info.get("orderId");
        if (activity == null) {
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_CONTEXT_NULL, "{payType=sandbox}");
            payListenerParamsMap.put("orderId", orderId);
            payListenerParamsMap.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
            payListenerParamsMap.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_CONTEXT_ERROR.getValue());
            listener.onResponse(ZLSDKStatusCode.PAY_FAIL, payListenerParamsMap);
            clearActivities();
            return;
        }
        // 首先判断是否已经登录。
        if (mAccountInfo == null || !mAccountInfo.isLogined()) {
            ZLLog.getInstance().e(LogStep.STEPCODE_PAY_NOT_LOGIN, "");
            showDialogError(getResourceString("error_pay_nouser"), new ZLCallbackListener() {
                @Override
                public void onResponse(ZLSDKStatusCode status, String dataString) {
                    payListenerParamsMap.put("orderId", orderId);
                    payListenerParamsMap.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                    payListenerParamsMap.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_USER_NOT_LOGIN.getValue());
                    listener.onResponse(ZLSDKStatusCode.PAY_FAIL, payListenerParamsMap);
                }
            });
            return;
        }
        ZLLog.getInstance().i(LogStep.STEPCODE_PAY, info.toString());
        // 检查参数
        final ZLPayInfo payInfo = new ZLPayInfo(info.get("productId"), "", orderId, "1", "CNY", info.get("serverId"), info.get("callbackUrl"), getUserId(), info.get("roleId"), "");
        if (!payInfo.checkPayInfo()) {
            ZLLog.getInstance().d("FennoLorSDK checkPayInfo pay info error");
            showDialogError(getResourceString("parameter_error"), new ZLCallbackListener() {
                @Override
                public void onResponse(ZLSDKStatusCode status, String dataString) {
                    payListenerParamsMap.put("orderId", orderId);
                    payListenerParamsMap.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
                    payListenerParamsMap.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_PARAMS_ERROR.getValue());
                    listener.onResponse(ZLSDKStatusCode.PAY_FAIL, payListenerParamsMap);
                }
            });
            return;
        }
        // The device id is taken from the return value of DeviceUtil.getDeviceId(null) instead of
        // through a callback as elsewhere.
        showDialogLoading(activity);
        final Hashtable<String, String> paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "sig", getLocalSignature(),
                "token", getAccessToken(),
                "openid", payInfo.getOpenid(),
                "role_id", payInfo.getRoleId(),
                "server_id", payInfo.getServer_id(),
                "product_id", payInfo.getProduct_id(),
                "device_uuid", DeviceUtil.getDeviceId(null),
                "order_id", payInfo.getOrderId(),
                "callback_url", payInfo.getGm_callback_url()
        );
        // SandboxPayResponse reports its status and result map to this wrapper, which forwards
        // both unchanged to the caller's listener.
        final SandboxPayResponse httpResponse = new SandboxPayResponse(payInfo, new ZLPayCallbackListener() {
            @Override
            public void onResponse(ZLSDKStatusCode status, HashMap<String, String> resultMap) {
                listener.onResponse(status, resultMap);
            }
        });
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/sandboxAccountNotifyAuanyDelivery", paramTable, httpResponse);
            }
        });

    }


    /**
     * Returns "" before init; otherwise it returns the show name AccountSaveInfo stores for the
     * current account.
     */
    public static String getCurShowName() {
        if (mAccountInfo == null) {
            ZLLog.getInstance().d("getCurShowName error mAccountInfo is null");
            return "";
        }
        AccountKey accountKey = mAccountInfo.getCurAccount();
        return mAccountInfo.getShowName(accountKey);
    }

    //判断当前context是否有效
    public static boolean checkCurContext() {
        // A failed check has side effects: the main listener gets CONTEXT_ERROR and all SDK
        // activities are finished. Every helper that calls this check inherits those effects.
        if (mContext == null || mContext.getResources() == null || mContext.getPackageName() == null) {
            if (mListener != null) {
                mListener.onResponse(ZLSDKStatusCode.CONTEXT_ERROR, "context error please start sdk!");
            }
            clearActivities();
            return false;
        }
        return true;
    }


    /**
     * 开始进行进行win登录
     * @param winLoginStr
     */
    public static void winLoginStart(String winLoginStr) {
        // Checks run in this order: SDK context and listener, cached signature, current token,
        // then the passed string. Each failure shows its own message and stops.
        if (mContext == null || mListener == null) {
            ZLLog.getInstance().d("winLoginStart start context is null!");
            if(mContext != null){
                showDialogError(getResourceString("error_win_login_need_sdk_inited"), null);
            }
            return;
        }
        String sig = getLocalSignature();
        if (sig == null || sig.isEmpty()) {
            ZLLog.getInstance().d("winLoginStart sdk sig is null!");
            showDialogError(getResourceString("error_win_login_need_sdk_inited"), null);
            return;
        }
        // 当前账号信息
        if (getAccountInfo() == null || getAccessToken() == null || getAccessToken().isEmpty()) {
            ZLLog.getInstance().d("winLoginStart sdk cur account is null!");
            showDialogError(getResourceString("error_win_login_need_account_info_error"), null);
            return;
        }
        if (winLoginStr == null || winLoginStr.isEmpty()) {
            ZLLog.getInstance().d("winLoginStart winLoginStr is error!");
            showDialogError(getResourceString("error_win_login_info_error"), null);
            return;
        }
        try {
            DeviceUtil.getDeviceId(new ZLCallbackListener() {
                @Override
                public void onResponse(ZLSDKStatusCode code, String message) {
                    if (code == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                        // The id is the text after the first "uuid=" up to any second occurrence.
                        // For example, "login?uuid=abc123" gives "abc123"; it is sent to the
                        // verify endpoint as "res_id".
                        final String uuid = winLoginStr.split("uuid=")[1];
                        final Hashtable<String, String> paramTable = StringUtil.ofTable(
                                "apple_id", HttpConstant.getZlAppId(), "sig", getLocalSignature(), "dev_id", message, "res_id", uuid
                        );
                        // http请求
                        ZLLog.getInstance().d("winLoginStart winLoginStr will start!");
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialogLoading(mContext);
                                // WinStartLoginResponse receives the same uuid so it can handle
                                // the reply for that login request.
                                WinStartLoginResponse httpResponse = new WinStartLoginResponse(mContext, uuid);
                                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/service/code/verify", paramTable, httpResponse);
                            }
                        });
                        ZLLog.getInstance().d("winLoginStart winLoginStr start send http!");
                    }
                }


            });

        } catch (Exception e) {
            ZLLog.getInstance().d("winLoginStart winLoginStr exists exception error!" + e.getMessage());
        }
    }


    /**
     * 启动用户中心的窗口
     */
    public static void startUserCenter() {
        // Requires a logged-in current account; the web user center receives its token and user id
        // as extras. Without login a toast is shown and nothing opens.
        if (!checkCurContext()) {
            return;
        }
        if (!isLogined()) {
            showDialogError(getResourceString("info_please_use_function_after_login"), null);
            return;
        }
        // 当前账号信息
        if (mAccountInfo == null) {
            return;
        }

        AccountKey curAccount = mAccountInfo.getCurAccount();
        if (curAccount == null) {
            return;
        }
        String token = mAccountInfo.getToken(curAccount);
        String userid = curAccount.getUserId();
        Intent intent = new Intent(mContext, ZLUserCenterWebActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("userid", userid);
        mContext.startActivity(intent);
    }


    /**
     * 启动用户中心的窗口，同时要达到指定的页面
     * @param urlFunAdd 中心要达到的页面地址名称
     */
    public static void startUserCenterWithAPI(String urlFunAdd) {
        // Same as startUserCenter plus a "urlfunadd" extra naming the target page; an empty
        // argument returns silently without any message.
        if (urlFunAdd == null || urlFunAdd.isEmpty()) {
            return;
        }
        if (!checkCurContext()) {
            return;
        }
        if (!isLogined()) {
            showDialogError(getResourceString("info_please_use_function_after_login"), null);
            return;
        }
        // 当前账号信息
        if (mAccountInfo == null) {
            return;
        }

        AccountKey curAccount = mAccountInfo.getCurAccount();
        if (curAccount == null) {
            return;
        }
        String token = mAccountInfo.getToken(curAccount);
        String userid = curAccount.getUserId();
        Intent intent = new Intent(mContext, ZLUserCenterWebActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("userid", userid);
        intent.putExtra("urlfunadd", urlFunAdd);
        mContext.startActivity(intent);
    }

    /**
     * cp监听到支付异常的消息，sdk用来上报pay接口支付，用以辅助充值
     *
     * @param payAgentName 支付的名字，如支付宝为ali，微信为wx
     * @param cpPayErrorType 交易的错误码
     */
    public static void thirdSDKCallbackPayErrorNotify(String payAgentName, String cpPayErrorType) {
        // Reports a failed third-party payment only when there is cached pay info whose pay_type
        // equals payAgentName and whose bill_id is non-empty. payAgentName must be non-null.
        if (get_curPayInfo() == null) {
            return;
        }
        if (get_curPayInfo().get("pay_type") != null
                && !"".equals(get_curPayInfo().get("pay_type"))
                && payAgentName.equals(get_curPayInfo().get("pay_type")) &&
                get_curPayInfo().get("bill_id") != null && !"".equals(get_curPayInfo().get("bill_id"))) {

            // cancel_type is the first signed integer found in the text, or "-100000" when none is
            // found. For example, "err:-2 user cancel" gives "-2" and "failed" gives "-100000".
            String finalPayErrorType = "-100000";
            Pattern pattern = Pattern.compile("-?[0-9]+");
            Matcher matcher = pattern.matcher(cpPayErrorType);
            if (matcher.find()) {
                finalPayErrorType = matcher.group(0);
            }

            final String finalErrorType = finalPayErrorType;

            // 发送服务器，告知交易失败
            DeviceUtil.getDeviceId(new ZLCallbackListener() {
                @Override
                public void onResponse(ZLSDKStatusCode code, String message) {
                    if (code == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                        final String device_uuid = message;
                        // The cached pay info is read again when the device id arrives, so a
                        // change of _curPayInfo in between changes what is sent.
                        Hashtable<String, String> paramTable = StringUtil.ofTable(
                                "appid", HttpConstant.getZlAppId()
                                , "openid", getAccountInfo().getCurAccount().getUserId()
                                , "sig", getLocalSignature()
                                , "token", getAccessToken()
                                , "product_id", get_curPayInfo().get("product_id")
                                , "amount", get_curPayInfo().get("amount")
                                , "currency", get_curPayInfo().get("currency")
                                , "pay_type", payAgentName
                                , "bill_id", get_curPayInfo().get("bill_id")
                                , "device_uuid", device_uuid
                                , "device_type", DeviceUtil.getDeviceType(mContext)
                                , "device_os", DeviceUtil.getAndroidSysVersion()
                                , "ext_info", get_curPayInfo().get("ext_info")
                                , "cancel_type", finalErrorType
                        );
                        // CancelBillResponse handles the reply; nothing here waits for it or
                        // reports back to the caller.
                        CancelBillResponse httpResponse = new CancelBillResponse();
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/cancel_billid_with_openid", paramTable, httpResponse);
                    }
                }
            });


        }
    }


    public static AccountSaveInfo getAccountInfo() {
        return mAccountInfo;
    }


    /**
     * Handles a successful password login. The account is saved and marked logged in first, so the
     * real-name request can read its token. A non-real-name user is then marked logged out and
     * must pass the real-name dialog. Otherwise a pending deletion request is checked before the
     * login banner. A non-numeric usertype throws NumberFormatException, which ends in the
     * parameter_error toast and the caller's listener.
     */
    public static void dealPwdLoginSuccess(final Activity activity, final Map<String, String> paramMap, final ZLCallbackListener listener) {
        try {
            String userType = StringUtil.formatString(paramMap.get("usertype"));
            Map<String, String> sdkLoginOutputParams = new HashMap<String, String>();
            sdkLoginOutputParams.put("token", StringUtil.formatString(paramMap.get("token")));
            sdkLoginOutputParams.put("userid", StringUtil.formatString(paramMap.get("openid")));
            sdkLoginOutputParams.put("usertype", userType);
            sdkLoginOutputParams.put("username", StringUtil.formatString(paramMap.get("username")));
            sdkLoginOutputParams.put("showname", StringUtil.formatString(paramMap.get("showname")));
            sdkLoginOutputParams.put("showtype", StringUtil.formatString(paramMap.get("showtype")));
            // 这个时候可以假装登录。因为正在进行实名验证。
            mAccountInfo.saveAccountInfo(Integer.parseInt(userType), sdkLoginOutputParams);
            mAccountInfo.setIsLogined(true);
            if (!AccountType.isRealNameUser(Integer.parseInt(userType))) {
                // 未实名时显示实名认证弹框
                DaizongUtil.dzLogStepLogReport("1115", "", "");
                mAccountInfo.setIsLogined(false);
                realNameAuthDialog = new ZLCommonRealNameAuthDialog(activity);
                // Closing the real-name dialog abandons the login and finishes the SDK activities;
                // cancelling returns to the account choice through accountSwitch.
                realNameAuthDialog.setCloseListener(new ZLCommonRealNameAuthDialog.CloseListener() {
                    @Override
                    public void onListener() {
                        DaizongUtil.dzLogStepLogReport("1117", "", "");
                        realNameAuthDialog.dismiss();
                        clearActivities();
                    }
                });
                realNameAuthDialog.setCancelListener(new ZLCommonRealNameAuthDialog.CancelListener() {
                    @Override
                    public void onListener() {
                        DaizongUtil.dzLogStepLogReport("1117", "", "");
                        realNameAuthDialog.dismiss();
                        accountSwitch();
                    }
                });
                // Local checks run in order: empty name, empty id, name pattern, id pattern. Each
                // failure shows a toast and keeps the dialog open, so the user can correct the
                // input.
                realNameAuthDialog.setConfirmListener(new ZLCommonRealNameAuthDialog.ConfirmListener() {
                    @Override
                    public void onListener(String name, String identity) {
                        DaizongUtil.dzLogStepLogReport("1118", "", "");
                        if (TextUtils.isEmpty(name)) {
                            DaizongUtil.dzLogStepLogReport("1119", "", "用户输入的姓名为空");
                            showShortToast(getResourceString("zl_common_sdk_real_name_auth_name_tip"));
                            return;
                        }
                        if (TextUtils.isEmpty(identity)) {
                            DaizongUtil.dzLogStepLogReport("1119", "", "用户输入的身份证为空");
                            showShortToast(getResourceString("zl_common_sdk_real_name_auth_identity_tip"));
                            return;
                        }
                        if (!StringUtil.isFullName(name)) {
                            DaizongUtil.dzLogStepLogReport("1119", "", "用户输入的姓名本地正则校验不过");
                            showShortToast(getResourceString("zl_common_sdk_real_name_auth_name_tip"));
                            return;
                        }
                        if (!StringUtil.isIdentity(identity)) {
                            DaizongUtil.dzLogStepLogReport("1119", "", "用户输入的身份证本地正则校验不过");
                            showShortToast(getResourceString("zl_common_sdk_real_name_auth_identity_tip"));
                            return;
                        }
                        DeviceUtil.getDeviceId(new ZLCallbackListener() {
                            @Override
                            public void onResponse(ZLSDKStatusCode code, String message) {
                                if (code == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                                    String device_uuid = message;
                                    showDialogLoading(activity);
                                    Hashtable<String, String> paramTable = StringUtil.ofTable(
                                            "appid", HttpConstant.getZlAppId(),
                                            "openid", StringUtil.formatString(paramMap.get("openid")),
                                            "device_uuid", device_uuid,
                                            "token", StringUtil.formatString(paramMap.get("token")),
                                            "sig", getLocalSignature(),
                                            "idcard", identity,
                                            "truename", name,
                                            "ext_from_auany", UserExtInfoConstant.getUserAuanyExtInfoStr()
                                    );
                                    // Only a successful reply closes the dialog here; any further
                                    // login steps are left to RealNameAuthResponse.
                                    RealNameAuthResponse httpResponse = new RealNameAuthResponse(activity, new ZLCallbackListener() {
                                        @Override
                                        public void onResponse(ZLSDKStatusCode status, String dataString) {
                                            if (status == ZLSDKStatusCode.SDK_SELF_LOGIC_EXECUTE_SUCCESS) {
                                                // 实名制成功
                                                realNameAuthDialog.dismiss();
                                            }
                                        }
                                    });
                                    // 只记录参数名，不记录身份证、姓名和令牌
                                    ZLLog.getInstance().d(paramTable.keySet().toString());
                                    HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/bindRealName", paramTable, httpResponse);
                                }
                            }
                        });
                    }
                });
                realNameAuthDialog.setCancelable(false);
                //弹窗
                DaizongUtil.dzLogStepLogReport("1116", "", "");
                realNameAuthDialog.show();
                return;
            }
            // 显示注销弹框（如果有）
            DaizongUtil.dzLogStepLogReport("1114", "", "");
            final AccountKey accountKey = mAccountInfo.getCurAccount();
            // Boolean.parseBoolean yields true only for "true", ignoring case, so a missing
            // "cancelApply" skips the deletion dialog and goes straight to the confirm branch.
            showCancelDeleteAccountDialog(activity, Boolean.parseBoolean(paramMap.get("cancelApply")), accountKey, new ZLCallbackListener() {
                @Override
                public void onResponse(ZLSDKStatusCode status, String dataString) {
                    // Cancel means the user declined to withdraw the pending deletion: the account
                    // is logged out, removed from the saved list, and a sign screen is reopened.
                    if (status == ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CANCEL) {
                        mAccountInfo.setIsLogined(false);
                        // 移除该账号后回到登录界面
                        getAccountInfo().removeAccountType(accountKey);
                        List<AccountKey> curAccountList = getAccountInfo().getAccountList();
                        if (curAccountList.size() > 0) {
                            gotoAgainSignFragment();
                        } else {
                            gotoFirstSignFragment();
                        }
                    } else {
                        // On confirm, the banner shows the show name, or the username when the
                        // show name is empty.
                        int showtype = Integer.parseInt(StringUtil.formatString(paramMap.get("showtype")));
                        String nickname = StringUtil.formatString(paramMap.get("showname"));
                        if (!TextUtils.isEmpty(nickname)) {
                            showLoginDialog(showtype, nickname, accountKey);
                        } else {
                            String username = StringUtil.formatString(paramMap.get("username"));
                            showLoginDialog(showtype, username, accountKey);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "", e);
            showDialogError(getResourceString("parameter_error"), listener);
        }
    }

    /**
     * Returns true only when a cached signature exists and the listener has already been called
     * synchronously. It returns false while a new signature is being fetched, in which case the
     * listener runs later and only if the fetch goes ahead, and also when the context is invalid,
     * in which case the listener is never called.
     */
    public static Boolean checkSignature(ZLGetHttpInfoCallbackListener zlGetHttpInfoCallbackListener) {
        if (!checkCurContext()) {
            return false;
        }
        String sig = getLocalSignature();
        if (sig == null || sig.equals("")) {
            //拉取服务器sig
            getSignInfo(zlGetHttpInfoCallbackListener);
            return false;
        } else { //已有签名，不再请求服务器，直接回调
            if (zlGetHttpInfoCallbackListener != null) {
                zlGetHttpInfoCallbackListener.onResponse();
            }
            return true;
        }
    }

    /**
     * H5页面需要设置协议url时调用
     * @param agreementUrl 协议url
     */
    public static void setHttpAgreementUrl(String agreementUrl) {
        // The URL is only logged and stored in HttpConstant for the H5 pages to read.
        ZLLog.getInstance().d("setHttpAgreementUrl agreementUrl is " + agreementUrl);
        HttpConstant.setAgreementUrl(agreementUrl);
    }

    /**
     * H5页面需要设置隐私政策url时调用
     * @param privateUrl 隐私政策url
     */
    public static void setHttpPrivateUrl(String privateUrl) {
        // The URL is only logged and stored in HttpConstant for the H5 pages to read.
        ZLLog.getInstance().d("setHttpPrivateUrl privateUrl is " + privateUrl);
        HttpConstant.setPrivateUrl(privateUrl);
    }

    /**
     * Returns the Activity most recently passed to init, start, quickStart or pay; it is null
     * before any of them.
     */
    public static Activity getCurContext()
    {
        return mContext;
    }

    /**
     * 设置用户指定的extInfo值
     *
     * @return true
     * on success the value received
     * false on failure no value is set
     */
    public static boolean setUserAuanyExtInfo(String extFromAuany) {
        // Null or empty values are rejected and leave the previous value in place. The stored
        // string is later sent as "ext_from_auany" in the real-name request of
        // dealPwdLoginSuccess.
        if (extFromAuany == null || extFromAuany.isEmpty()) {
            ZLLog.getInstance().d("userAuanyExtInfoStr null");
            return false;
        }
        ZLLog.getInstance().d(LogStep.STEPCODE_SET_AUANY_INFO, "{extinfo=" + extFromAuany + "}");
        UserExtInfoConstant.setUserAuanyExtInfoStr(extFromAuany);
        return true;
    }

    /**
     * 显示注销弹窗
     *
     * @param context
     * @param cancelApply 是否处于注销申请中，否则直接回调确认
     * @param accountKey
     * @param listener
     */
    public static void showCancelDeleteAccountDialog(Context context, boolean cancelApply, final AccountKey accountKey, final ZLCallbackListener listener) {
        // With a pending deletion request, a dialog asks whether to withdraw it. Confirm posts the
        // withdrawal and lets AccountCancelDeleteResponse report to the listener; cancel reports
        // SDK_SELF_USE_DIALOG_CANCEL. Without a pending request the listener gets
        // SDK_SELF_USE_DIALOG_CONFIRM at once. The dialog is a local one, separate from the
        // universalDialog field, so dismiss() does not close it.
        if (cancelApply) {
            final ZLUniversalDialog universalDialog = new ZLUniversalDialog(context, null,
                    getResourceString("zl_sdk_account_cancel_delete_tip"),
                    getResourceString("zl_sdk_universal_content_cancel_text"),
                    getResourceString("zl_sdk_universal_content_confirm_text"));
            universalDialog.setConfirmListener(new ZLUniversalDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    universalDialog.dismiss();
                    String accessToken = StringUtil.formatString(getAccountInfo().getToken(accountKey));
                    final String openid = StringUtil.formatString(getAccountInfo().getUserId(accountKey));
                    DeviceUtil.getDeviceId(new ZLCallbackListener() {
                        @Override
                        public void onResponse(ZLSDKStatusCode code, String message) {
                            if (code == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                                final String device_uuid = message;
                                final Hashtable<String, String> paramTable = StringUtil.ofTable(
                                        "appid", HttpConstant.getZlAppId(),
                                        "openid", openid,
                                        "token", accessToken,
                                        "device_uuid", device_uuid,
                                        "sig", getLocalSignature());
                                final AccountCancelDeleteResponse httpResponse = new AccountCancelDeleteResponse(listener);
                                // The post is issued from the UI thread of the current SDK
                                // Activity.
                                getCurContext().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/usercenter/deleteaccountcancel", paramTable, httpResponse);
                                    }
                                });
                            }
                        }
                    });
                }
            });

            universalDialog.setCancelListener(new ZLUniversalDialog.CancelListener() {
                @Override
                public void onListener() {
                    universalDialog.dismiss();
                    if (listener != null) {
                        listener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CANCEL, "");
                    }
                }
            });
            universalDialog.show();
        } else {
            if (listener != null) {
                listener.onResponse(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM, "");
            }
        }
    }

    /**
     * LOGIN_SUCCESS with the serialized account info is sent first and the SDK activities are
     * finished. A welcome banner is then shown over mContext; it closes when the timer stops or
     * when it is tapped. If the account map is missing, no LOGIN_SUCCESS is sent but the banner
     * still appears.
     */
    public static void showLoginDialog(final int showType, String showNickName, final AccountKey loginSuccessAccount) {
        if (!checkCurContext()) {
            return;
        }
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        Map<String, String> userInfo = mAccountInfo.getAccountMap(loginSuccessAccount);
        if (mListener != null && userInfo != null) {
            DaizongUtil.dzLogStepLogReport("1122", "", "");
            mListener.onResponse(ZLSDKStatusCode.LOGIN_SUCCESS, mAccountInfo.getAccountInfoStr(userInfo));
            clearActivities();
        }
        loginDialog = new Dialog(mContext, FennoLorSDK.getResourceId("sdk_dialog", "style"));
        View view = LayoutInflater.from(mContext).inflate(FennoLorSDK.getResourceId("sdk_activity_login_msg", "layout"), null);
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginSuccessAccount == null) {
                    return;
                }
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
                TimerUtil.stopTimer();
            }
        });
        loginDialog.getWindow().getAttributes().gravity = Gravity.TOP;
        // The banner sits 20 px below the status bar. Its height comes from the platform dimen
        // "status_bar_height" or falls back to 70. For example, a 63 px status bar gives y = 83.
        int statusBarHeight = 70;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        loginDialog.getWindow().getAttributes().y = statusBarHeight + 20;
        loginDialog.getWindow().setWindowAnimations(getResourceId("sdk_dialog_anim", "style"));
        loginDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mContext.getWindow().getDecorView().setFocusable(false);
        ((TextView) view.findViewById(getResourceId("text_username"))).setText(showNickName);
        ImageView imageIcon = view.findViewById(getResourceId("img_icon"));
        // The icon drawable is resolved by a name that AccountType derives from showType; an
        // unknown name gives id 0.
        int accountIconId = getResourceId(AccountType.getShowTypeIconSelect(showType), "drawable");
        imageIcon.setImageResource(accountIconId);
        ((TextView) view.findViewById(getResourceId("text_login_tip"))).setText(getResourceString("start_sdk_welcome_login"));
        loginDialog.setContentView(view);
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setCancelable(false);
        loginDialog.show();
        // The timer's stop callback closes the banner; tapping the banner closes it early and
        // stops the timer.
        TimerUtil.startTimer(0.5f, 0.5f, new ZLTimeCallbackListener() {
            @Override
            public void onStartTimer() {
            }

            @Override
            public void onStopTimer() {
                if (loginDialog != null && loginDialog.isShowing()) {
                    loginDialog.dismiss();
                }
            }

            @Override
            public void onPerTimeChange() {
            }
        });
    }

    /**
     * The switch is read when each method is called, so it must be set before applicationInit and
     * init for the union SDK to be set up.
     */
    public static void setDYGameSdkEnable(boolean dyGameSdkEnable) {
        mDYGameSdkEnable = dyGameSdkEnable;
    }

    /**
     * Forwards Application creation to the union SDK, but only when the switch is already on.
     */
    public static void applicationInit(Application application) {
        if (mDYGameSdkEnable) {
            GBCommonSDK.onCreate(application.getApplicationContext());
        }
    }

    /**
     * Logs the current game account into the union SDK. When the switch is off nothing happens and
     * the listener is never called. On union success the listener receives the stored open id, or
     * SDK_SELF_LOGIC_EXECUTE_FAILED when none was saved.
     */
    public static void loginDYAndGameAccount(final AccountKey loginAccountKey, final ZLCallbackListener listener) {
        if (mDYGameSdkEnable) {
            IUnionService iUnionService = (IUnionService) GBCommonSDK.getService(IUnionService.class);
            iUnionService.loginByGameAccount(mContext, new GameLoginInfo(loginAccountKey.getUserId()), new IGameLoginCodeGenDelegate() {
                @Override
                public String onGetLoginCode(int timeOutMs, String riskInfo) {
                    String resultCode = "";
                    final Hashtable<String, String> paramTable = StringUtil.ofTable(
                            "appid", HttpConstant.getZlAppId(),
                            "openid", loginAccountKey.getUserId(),
                            "sig", getLocalSignature(),
                            "token", getAccessToken(),
                            "device_uuid", DeviceUtil.getDeviceId(null),
                            "loginRiskInfo", riskInfo
                    );
                    String responseStr = HttpUtil.httpPostSync(HttpConstant.getZlSvrUrl() + "/api/getTikTokUserInfo", paramTable);
                    // httpPostSync returns one of these resource names instead of a body on
                    // network failure; the else branch shows the matching string.
                    if (responseStr != null && !responseStr.equals("info_msg_network_exception") && !responseStr.equals("info_msg_network_timeout")) {
                        Map<String, String> responseMap = JSONUtil.getStringMap(responseStr);
                        if (responseMap.size() <= 0) {
                            ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{url=" + HttpConstant.getZlSvrUrl() + "/api/getTikTokUserInfo," + "requestParam=" + paramTable.keySet() + "}");
                        }
                        String retCode = responseMap.get("retcode");
                        if (retCode != null && !"".equals(retCode)) {
                            if (retCode.equals("0")) {
                                // 成功
                                Map<String, String> dataMap = JSONUtil.getStringMap(responseMap.get("data"));
                                String gameCode = dataMap.get("game_code");
                                resultCode = gameCode != null ? gameCode : "";
                                // 保存抖音 SDK 返回的 sdk_open_id
                                getAccountInfo().saveDYSDKOpenId(loginAccountKey.getUserId(), dataMap.get("sdk_open_id"));
                            } else {
                                ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + HttpConstant.getZlSvrUrl() + "/api/getTikTokUserInfo," + "requestParam=" + paramTable.keySet() + ",responseParam=" + responseStr + "}");
                                // When checkErrorType has already handled the code, "" is returned
                                // without a second message.
                                if (checkErrorType(retCode)) {
                                    return "";
                                }
                                String errorMsg = "";
                                if (responseMap.containsKey("errormsg")) {
                                    errorMsg = responseMap.get("errormsg");
                                }
                                showDialogError(ErrorConstant.GetErrorDesc(retCode, errorMsg), null);
                                ZLLog.getInstance().d(TAG + " error: " + retCode);
                            }
                        } else {
                            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + HttpConstant.getZlSvrUrl() + "/api/getTikTokUserInfo," + "requestParam=" + paramTable.keySet() + ",responseParam=" + responseStr + "}");
                        }

                    } else {
                        if (responseStr != null) {
                            showDialogError(getResourceString(responseStr), null);
                        }
                    }
                    return resultCode;
                }
            }, new IAccountCallback<UserInfoResult>() {
                // An open id saved by onGetLoginCode is required for a success result. If the code
                // request failed, the union login can still succeed while the listener gets
                // SDK_SELF_LOGIC_EXECUTE_FAILED.
                @Override
                public void onSuccess(UserInfoResult userInfoResult) {
                    // 更新登录抖音标志位，并回调缓存的 dySdkOpenId 供支付使用
                    mHasDYGameSdkLogin = true;
                    String dySdkOpenId = getAccountInfo().getDYSDKOpenId(loginAccountKey.getUserId());
                    ZLLog.getInstance().i(LogStep.STEPCODE_THIRD_LOGIN_SUCCESS, "抖音联运游戏账号登录成功, dySdkOpenId=" + dySdkOpenId);
                    if (listener != null && !TextUtils.isEmpty(dySdkOpenId)) {
                        listener.onResponse(ZLSDKStatusCode.SDK_SELF_LOGIC_EXECUTE_SUCCESS, dySdkOpenId);
                    } else {
                        if (listener != null) {
                            listener.onResponse(ZLSDKStatusCode.SDK_SELF_LOGIC_EXECUTE_FAILED, "出现网络异常，无法获取到抖音的 sdk open id");
                        }
                    }
                }

                @Override
                public void onFailed(UserInfoResult userInfoResult) {
                    ZLLog.getInstance().w(LogStep.STEPCODE_THIRD_LOGIN_FAILED, "抖音联运游戏账号登录失败，错误码：" + userInfoResult.code + ",错误信息：" + userInfoResult.message);
                    if (listener != null) {
                        listener.onResponse(ZLSDKStatusCode.SDK_SELF_LOGIC_EXECUTE_FAILED, "抖音登录出现异常，无法获取到抖音的 sdk open id");
                    }
                }
            });
        }
    }

    /**
     * 返回更新账号信息.
     */
    public static void refreshAccountInfoCallBack(final Map<String, String> updateMap) {
        // Converts the map into one JSON object string for REFRESH_ACCOUNT_INFO. For example,
        // {showname=a} is sent as {"showname":"a"}. A null or empty map, or a missing listener, is
        // only logged.
        ZLLog.getInstance().d(TAG + " refreshAccountInfoCallBack start");
        if (updateMap != null && updateMap.size() > 0) {
            if (mListener != null) {
                try {
                    JSONObject responseObj = new JSONObject();
                    for (Map.Entry<String, String> entry : updateMap.entrySet()) {
                        responseObj.put(entry.getKey(), entry.getValue());
                    }
                    mListener.onResponse(ZLSDKStatusCode.REFRESH_ACCOUNT_INFO, responseObj.toString());
                } catch (Exception e) {
                    Log.w(TAG, "refreshAccountInfoCallBack exists exception", e);
                }
            } else {
                ZLLog.getInstance().d(TAG + " refreshAccountInfoCallBack mListener is null!");
            }
        } else {
            ZLLog.getInstance().d(TAG + " refreshAccountInfoCallBack accountInfo data error!");
        }
    }

    /**
     * Returns the same listener as getCallBackListener.
     */
    public static ZLCallbackListener getCommonListener() {
        return mListener;
    }

    /**
     * 通过 action 来调用并监听外部的返回
     */
    public static void customAction(String action, Map<String, String> paramMap, final CustomActionListener listener) {

        // action must be non-null. "bind_real_name" validates login and input, then posts the
        // binding with BindRealNameResponse reporting to the listener. The three union actions
        // answer at once under their own "on..." event names. Any other action, or a union action
        // while the switch is off, never calls the listener.
        if (action.equals("bind_real_name")) {
            // A copy without idCard and trueName is logged, so the personal data stays out of the
            // log.
            Map<String, String> loggedParams = new HashMap<String, String>(paramMap);
            loggedParams.remove("idCard");
            loggedParams.remove("trueName");
            ZLLog.getInstance().d(LogStep.STEPCODE_BIND_REAL_NAME, loggedParams.toString());
            final HashMap<String, String> bindRealNameCallbackInfo = new HashMap<String, String>();
            // Reports USER_NOT_LOGIN when there is no account store, no current account or no
            // active login.
            if (mAccountInfo == null || mAccountInfo.getCurAccount() == null || !mAccountInfo.isLogined()) {
                bindRealNameCallbackInfo.put("retCode", CustomActionErrorCode.USER_NOT_LOGIN);
                bindRealNameCallbackInfo.put("errorMsg", "user not login");
                if (listener != null) {
                    listener.onListener("bind_real_name", bindRealNameCallbackInfo);
                }
                return;
            }

            final String idCard = paramMap.get("idCard");
            final String trueName = paramMap.get("trueName");
            final String extFromAuany = paramMap.get("extFromAuany");
            // Reports INTERFACE_PARAMS_INCORRECT when either the id card or the true name is
            // missing or empty.
            if (TextUtils.isEmpty(idCard) || TextUtils.isEmpty(trueName)) {
                bindRealNameCallbackInfo.put("retCode", CustomActionErrorCode.INTERFACE_PARAMS_INCORRECT);
                bindRealNameCallbackInfo.put("errorMsg", "idCard or trueName is null");
                if (listener != null) {
                    listener.onListener("bind_real_name", bindRealNameCallbackInfo);
                }
            } else {
                showDialogLoading(mContext);
                DeviceUtil.getDeviceId(new ZLCallbackListener() {
                    @Override
                    public void onResponse(ZLSDKStatusCode code, String message) {
                        if (code == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                            final Hashtable<String, String> paramTable = StringUtil.ofTable(
                                    "appid", HttpConstant.getZlAppId(),
                                    "openid", FennoLorSDK.getUserId(),
                                    "device_uuid", message,
                                    "token", FennoLorSDK.getAccessToken(),
                                    "sig", getLocalSignature(),
                                    "idcard", idCard,
                                    "truename", trueName
                            );
                            // 可选的额外信息
                            if (!TextUtils.isEmpty(extFromAuany)) {
                                // Unlike dealPwdLoginSuccess, which always sends the stored
                                // UserExtInfoConstant value, this request includes ext_from_auany
                                // only when the caller supplied one.
                                paramTable.put("ext_from_auany", extFromAuany);
                            }
                            BindRealNameResponse httpResponse = new BindRealNameResponse(listener);
                            // 只记录参数名，不记录身份证、姓名和令牌
                            ZLLog.getInstance().d(paramTable.keySet().toString());
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/newusercenter/bindrealname", paramTable, httpResponse);
                        }
                    }
                });
            }
        }

        if (mDYGameSdkEnable) {
            if (action.equals("getDYGameSdkVersion")) {
                HashMap<String, String> callbackInfo = new HashMap<String, String>();
                callbackInfo.put("version", GBCommonSDK.getHumeSDKVersion());
                if (listener != null) {
                    listener.onListener("onGetDYGameSdkVersion", callbackInfo);
                }
            } else if (action.equals("getDYGameSdkChannel")) {
                HashMap<String, String> callbackInfo = new HashMap<String, String>();
                callbackInfo.put("channel", GBCommonSDK.getHumeChannel());
                if (listener != null) {
                    listener.onListener("onGetDYGameSdkChannel", callbackInfo);
                }
            } else if (action.equals("getDYGameSdkOpenExtraInfo")) {
                HashMap<String, String> callbackInfo = new HashMap<String, String>();
                // A null extra-info value from the union SDK is passed on as "".
                String openExtraInfo = GBCommonSDK.getOpenExtraInfo();
                callbackInfo.put("openExtraInfo", openExtraInfo != null ? openExtraInfo : "");
                if (listener != null) {
                    listener.onListener("onGetDYGameSdkOpenExtraInfo", callbackInfo);
                }
            }
        }
    }


}
