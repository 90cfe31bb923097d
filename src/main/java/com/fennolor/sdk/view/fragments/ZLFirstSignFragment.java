/*
 * Runs the first sign-in screen, where a user asks for a one-time code by phone number and signs
 * in with it, or switches to account or TapTap sign-in. onCreateView looks up each layout, view
 * and drawable by name at runtime and sends its clicks to onClick. onClick lets each sign-in path
 * proceed only when an agreement flag in SharedPreferences is set. onAttach clears that flag, the
 * pact row toggles it, and initView redraws the check box from it. The code request and the login
 * each check the network, wait for FennoLorSDK.checkSignature, fetch a device id asynchronously
 * and then post a form to the server, handing the reply to a response listener.
 */
package com.fennolor.sdk.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.TapLoginHelper;
import com.fennolor.log.ZLLog;
import com.fennolor.log.utils.DaizongUtil;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.GetCaptchaRandKeyResponse;
import com.fennolor.sdk.plugin.LoginWithPwdResponse;
import com.fennolor.sdk.plugin.ThirdSDKGetHttpInfoCallbackListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.ViewUtil;
import com.fennolor.sdk.view.activities.ZLSignBaseActivity;

import java.util.Hashtable;

public class ZLFirstSignFragment extends Fragment implements View.OnClickListener {
    /**
     * The preferences file is named after FennoLorSDK, not this fragment, so the agreement flag
     * lives in that shared file. Renaming either class moves where the flag is stored.
     */
    private static final String PREFERENCES_NAME = FennoLorSDK.class.getSimpleName();
    private EditText mPhoneEdit;
    private EditText mVerifiedEdit;
    private TextView mVerifiedView;
    private LinearLayout mTapTapLoginPart;
    private ImageView mProtocolCheckView;
    private Drawable mProtocolSelectDrawable;
    private Drawable mProtocolUnselectDrawable;
    private ImageView mLoginView;
    /**
     * Resource ids from here to mUserPrivateID are resolved by name in onCreateView and compared
     * against the clicked view's id in onClick, so they hold 0 until the view is created.
     */
    private int mLogoIconID;
    private int mCloseBtnID;
    private int mVerifiedBtnID;
    private int mLoginBtnID;
    private int mAccountPartID;
    private int mTapTapPartID;
    private int mPactPartID;
    private int mUserProtocolID;
    private int mUserPrivateID;
    /**
     * Key of the agreement boolean; an absent key reads as false in both readers below.
     */
    private static final String AGREE_KEY = "_AGREE_PROTOCOL";
    /**
     * Set in onAttach and cast to Activity and ZLSignBaseActivity throughout, so the host must be
     * a ZLSignBaseActivity.
     */
    private Context mContext;
    /**
     * Counts consecutive taps on the logo; any other click in onClick resets it.
     */
    private int mLogoClickedCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Every attach stores false, so the user has to tick the agreement again each time this
        // fragment is attached, even after agreeing earlier.
        setAgreeProtocol(context, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // getIdentifier looks the names up in mContext's package instead of through a generated R
        // class; a missing name yields 0, which breaks the inflate or the findViewById calls that
        // follow.
        int fragmentViewID = getResources().getIdentifier("zl_common_sdk_first_sign_fragment",
                "layout", mContext.getPackageName());
        mLogoIconID = getResources().getIdentifier("zl_sdk_first_sign_fragment_logo_icon",
                "id", mContext.getPackageName());
        mCloseBtnID = getResources().getIdentifier("zl_sdk_first_sign_fragment_close_btn",
                "id", mContext.getPackageName());
        int phoneEditID = getResources().getIdentifier("zl_sdk_first_sign_fragment_phone_edit",
                "id", mContext.getPackageName());
        int verifiedEditID = getResources().getIdentifier("zl_sdk_first_sign_fragment_verified_edit",
                "id", mContext.getPackageName());
        mVerifiedBtnID = getResources().getIdentifier("zl_sdk_first_sign_fragment_get_verified_btn",
                "id", mContext.getPackageName());
        mLoginBtnID = getResources().getIdentifier("zl_sdk_first_sign_fragment_login_btn", "id",
                mContext.getPackageName());
        mAccountPartID = getResources().getIdentifier("zl_sdk_first_sign_fragment_account_part",
                "id", mContext.getPackageName());
        mTapTapPartID = getResources().getIdentifier("zl_sdk_first_sign_fragment_taptap_part",
                "id", mContext.getPackageName());
        int protocolCheckBoxID = getResources().getIdentifier("zl_common_sdk_first_sign_protocol_check_box",
                "id", mContext.getPackageName());
        mPactPartID = getResources().getIdentifier("zl_sdk_first_sign_fragment_pact_part",
                "id", mContext.getPackageName());
        mUserProtocolID = getResources().getIdentifier("zl_sdk_first_sign_fragment_user_protocol",
                "id", mContext.getPackageName());
        mUserPrivateID = getResources().getIdentifier("zl_sdk_first_sign_fragment_user_private",
                "id", mContext.getPackageName());

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(fragmentViewID, container, false);
        view.findViewById(mLogoIconID).setOnClickListener(this);
        view.findViewById(mCloseBtnID).setOnClickListener(this);
        view.findViewById(mVerifiedBtnID).setOnClickListener(this);
        mLoginView = view.findViewById(mLoginBtnID);
        mLoginView.setOnClickListener(this);
        view.findViewById(mAccountPartID).setOnClickListener(this);
        view.findViewById(mTapTapPartID).setOnClickListener(this);
        view.findViewById(mPactPartID).setOnClickListener(this);
        view.findViewById(mUserProtocolID).setOnClickListener(this);
        view.findViewById(mUserPrivateID).setOnClickListener(this);
        mPhoneEdit = view.findViewById(phoneEditID);
        mVerifiedEdit = view.findViewById(verifiedEditID);
        // The same view as the get-code button; it is kept as a TextView so getVerifiedCode can
        // hand it to GetCaptchaRandKeyResponse.
        mVerifiedView = view.findViewById(mVerifiedBtnID);
        mTapTapLoginPart = view.findViewById(mTapTapPartID);
        mProtocolCheckView = view.findViewById(protocolCheckBoxID);
        mProtocolSelectDrawable = mContext.getDrawable(getResources().getIdentifier(
                "zl_common_sdk_first_sign_protocol_check_box_selected",
                "drawable", mContext.getPackageName()));
        mProtocolUnselectDrawable = mContext.getDrawable(getResources().getIdentifier(
                "zl_common_sdk_first_sign_protocol_check_box_unselect",
                "drawable", mContext.getPackageName()));
        // Runs last because it reads the views and drawables assigned above.
        initView();

        return view;
    }

    /**
     * Brings the screen in line with the current state; it is called from onCreateView, onResume
     * and after the agreement is toggled, so it has to be safe to repeat.
     */
    private void initView() {
        // TextUtils.isEmpty treats null as empty, so the TapTap row shows only when a client id is
        // configured.
        if (!TextUtils.isEmpty(HttpConstant.getTap_client_id())) {
            mTapTapLoginPart.setVisibility(View.VISIBLE);
        } else {
            mTapTapLoginPart.setVisibility(View.GONE);
        }
        if (isAgreeProtocol()) {
            mProtocolCheckView.setImageDrawable(mProtocolSelectDrawable);
        } else {
            mProtocolCheckView.setImageDrawable(mProtocolUnselectDrawable);
        }
        // isClearData is a static, one-shot request from the activity: the fields are cleared and
        // the flag is reset, so later resumes keep whatever the user typed.
        if (ZLSignBaseActivity.isClearData){
            // Posting defers the clearing to the view's message queue, so it runs after the work
            // already queued for that view.
            mPhoneEdit.post(new Runnable() {
                @Override
                public void run() {
                    mPhoneEdit.setText("");
                }
            });
            mVerifiedEdit.post(new Runnable() {
                @Override
                public void run() {
                    mVerifiedEdit.setText("");
                }
            });
            ZLSignBaseActivity.isClearData = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats initView so that a change to the stored flag or a pending clear request shows up
        // when the screen comes back.
        initView();
    }

    /**
     * Takes no arguments and sets no Bundle; all state comes from the stored flag and static
     * configuration.
     */
    public static ZLFirstSignFragment newInstance() {
        return new ZLFirstSignFragment();
    }

    @Override
    public void onClick(View v) {
        // The logo counter is handled first, for every click, and then exactly one branch runs for
        // the clicked id.
        int id = v.getId();
        // Example: three logo taps pass counts 1, 2 and 3; if the call returns true on the third,
        // the count goes back to 0. A tap on any other view in between also resets it, so only
        // unbroken runs of taps count.
        if (id == mLogoIconID) {
            ++mLogoClickedCount;
            boolean result = ViewUtil.showAndCopyDeviceId((ZLSignBaseActivity) mContext,
                    mLogoClickedCount);
            if (result) {
                mLogoClickedCount = 0;
            }
        } else if (mLogoClickedCount != 0){
            mLogoClickedCount = 0;
        }
        if (id == mCloseBtnID) {
            // Logs step 1103 before tearing down the SDK's activities.
            DaizongUtil.dzLogStepLogReport("1103", "", "验证码登录-关闭登录界面");
            FennoLorSDK.clearActivities();
        } else if (id == mVerifiedBtnID) {
            // Sending a code needs the agreement too; without it the user only gets the pact note
            // toast.
            if (isAgreeProtocol()) {
                getVerifiedCode();
            } else {
                int resourceID = getResources().getIdentifier("zl_sdk_first_sign_pact_note_text",
                        "string", mContext.getPackageName());
                FennoLorSDK.showShortToast(getString(resourceID));
            }
        } else if (id == mLoginBtnID) {
            // Step 1105 is logged before the agreement check, so rejected taps are counted as
            // well.
            DaizongUtil.dzLogStepLogReport("1105", "", "");
            if (isAgreeProtocol()) {
                clickLogin();
            } else {
                DaizongUtil.dzLogStepLogReport("1109", "", "验证码登录-用户未同意用户协议和隐私政策");

                int resourceID = getResources().getIdentifier("zl_sdk_first_sign_pact_note_text",
                        "string", mContext.getPackageName());
                FennoLorSDK.showShortToast(getString(resourceID));
            }
        } else if (id == mAccountPartID) {
            if (isAgreeProtocol()) {
                ((ZLSignBaseActivity) mContext).addFragment("account_sign_fragment");
            } else {
                int resourceID = getResources().getIdentifier("zl_sdk_first_sign_pact_note_text",
                        "string", mContext.getPackageName());
                FennoLorSDK.showShortToast(getString(resourceID));
            }
        } else if (id == mTapTapPartID) {
            // As with login, the step is logged before the agreement check.
            DaizongUtil.dzLogStepLogReport("1106", "", "TapTap登录");

            if (isAgreeProtocol()) {
                taptapLogin();
            } else {
                DaizongUtil.dzLogStepLogReport("1109", "", "TapTap登录-用户未同意用户协议和隐私政策");

                int resourceID = getResources().getIdentifier("zl_sdk_first_sign_pact_note_text",
                        "string", mContext.getPackageName());
                FennoLorSDK.showShortToast(getString(resourceID));
            }
        } else if (id == mPactPartID) {
            // apply updates the in-memory preferences at once, so the initView that follows
            // already reads the new value and redraws the check box.
            switchAgreeProtocolState();
            initView();
        } else if (id == mUserProtocolID) {
            ((ZLSignBaseActivity) mContext).addFragment("user_protocol_fragment");
        } else if (id == mUserPrivateID) {
            ((ZLSignBaseActivity) mContext).addFragment("user_private_fragment");
        }
    }

    /**
     * Returns false while the fragment has no activity, so every gated action is refused when
     * detached.
     */
    private boolean isAgreeProtocol() {
        Activity activity = getActivity();
        if (null == activity) {
            return false;
        }
        SharedPreferences sp = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(AGREE_KEY, false);
    }

    /**
     * Flips the stored value; a missing key counts as false, so the first toggle stores true. It
     * does nothing while detached.
     */
    private void switchAgreeProtocolState() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        boolean isAgree = sp.getBoolean(AGREE_KEY, false);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(AGREE_KEY, !isAgree);
        edit.apply();
    }

    /**
     * Static so other code can reset or set the flag with any Context; a null context is ignored.
     * It writes the same file and key that the readers use.
     */
    public static void setAgreeProtocol(Context context, boolean agreeProtocol) {
        if (null == context) {
            return;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE).edit();
        edit.putBoolean(AGREE_KEY, agreeProtocol);
        edit.apply();
    }

    /**
     * Checks the SDK context and then the network, logging and returning on either failure before
     * any TapTap call is made.
     */
    private void taptapLogin() {
        if (!FennoLorSDK.checkCurContext()) {
            DaizongUtil.dzLogStepLogReport("1109", "", "TapTap登录-Context 是空");
            return;
        }

        if (!DeviceUtil.isNetworkAvailable((Activity)mContext)) {
            DaizongUtil.dzLogStepLogReport("1109", "", "TapTap登录-网络检测不可用");

            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }

        // Logs out any earlier TapTap session first, so each tap starts a new authorization.
        TapLoginHelper.logout();
        // A new callback is registered on every tap. On success the token's mac_key and kid,
        // tagged "taptap", go to ThirdSDKGetHttpInfoCallbackListener, which checkSignature then
        // drives.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken token) {
                ZLLog.getInstance().i(LogStep.STEPCODE_THIRD_LOGIN_SUCCESS, "TapTap 游戏账号登录成功");

                // getActivity is read when the callback fires, so it can be null if the fragment
                // has been detached by then.
                FennoLorSDK.checkSignature(new ThirdSDKGetHttpInfoCallbackListener(getActivity(),
                        token.mac_key, token.kid, "taptap"));
            }

            @Override
            public void onLoginCancel() {
                ZLLog.getInstance().w(LogStep.STEPCODE_THIRD_LOGIN_FAILED, "TapTap 游戏账号登录取消");
                DaizongUtil.dzLogStepLogReport("1109", "", "TapTap登录-三方登录取消");
            }

            @Override
            public void onLoginError(AccountGlobalError e) {
                ZLLog.getInstance().w(LogStep.STEPCODE_THIRD_LOGIN_FAILED, "TapTap 游戏账号登录失败，错误码：" + e.getCode()
                        + ",错误信息：" + e.getError() + "/" + e.getMessage() + "/" + e.getErrorDescription());
                DaizongUtil.dzLogStepLogReport("1109", "", "TapTap登录-三方登录失败，错误信息：" + e.getMessage());

                // 输出 toast 提示
                FennoLorSDK.showShortToast("TapTap authorization failed. cause: " + e.getMessage());
            }
        });

        // Prefers the fragment's current activity, falls back to mContext when it is an Activity,
        // and otherwise only writes a debug log.
        FragmentActivity activity = getActivity();

        if (activity != null) {
            TapLoginHelper.startTapLogin(activity, "public_profile");
        } else if (mContext instanceof Activity) {
            TapLoginHelper.startTapLogin((Activity) mContext, "public_profile");
        } else {
            ZLLog.getInstance().d("taptap login failed! please check activity");
        }
    }

    /**
     * Checks run in this order: SDK context, phone format, code format, network. Each failure logs
     * step 1109 (with a toast, except for the context check) and returns before any request is
     * sent.
     */
    private void clickLogin() {
        if (!FennoLorSDK.checkCurContext()) {
            DaizongUtil.dzLogStepLogReport("1109", "", "验证码登录-Context 是空");
            return;
        }

        // Read once on click; the callbacks below capture these values, so edits made while the
        // request is pending are not used.
        String phoneNum = mPhoneEdit.getText().toString();
        String captcha = mVerifiedEdit.getText().toString();

        if (!StringUtil.isPhoneNumber(phoneNum)) {
            DaizongUtil.dzLogStepLogReport("1109", "", "验证码登录-用户输入的手机号本地校验不过");

            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("zl_sdk_phone_error_tips"));
            return;
        }

        if (!StringUtil.isVerifyCode(captcha)) {
            DaizongUtil.dzLogStepLogReport("1109", "", "验证码登录-用户输入的验证码本地校验不过");

            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("zl_sdk_verify_code_error_tips"));
            return;
        }

        if (!DeviceUtil.isNetworkAvailable((Activity) mContext)) {
            DaizongUtil.dzLogStepLogReport("1109", "", "验证码登录-网络检测不可用");

            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }

        // The request is built only inside the checkSignature callback, after the local checks
        // have passed.
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                // The loading dialog is shown before the device id lookup; this method closes it
                // only when the lookup fails.
                FennoLorSDK.showDialogLoading(mContext);
                // extend_info is a JSON object with memory, network access and an empty idfa; a
                // null result is replaced by an empty string in the form.
                String extend_infoStr = JSONUtil.toJsonString(StringUtil.ofTable("memory",
                        DeviceUtil.getSystemMemory(mContext), "network_access",
                        DeviceUtil.getNetworkAccess((Activity) mContext),
                        "idfa", ""));
                DeviceUtil.getDeviceId(new ZLCallbackListener() {
                    @Override
                    public void onResponse(ZLSDKStatusCode sdkStatusCode, String result) {
                        if (sdkStatusCode == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                            // The login button gets its visual effect only once a device id has
                            // been obtained and the request is about to be sent.
                            ViewUtil.setButtonCoolImpress(mContext, mLoginView);
                            // Alternating key and value entries that StringUtil.ofTable turns into
                            // a table, so the array must keep an even length in key-value order;
                            // for example "appid" followed by the app id becomes the entry appid
                            // -> app id.
                            String[] accountLoginRequest = {
                                    "appid", HttpConstant.getZlAppId(),
                                    "cellphone", phoneNum,
                                    "captcha", captcha,
                                    "device_uuid", result,
                                    "device_type", DeviceUtil.getDeviceType((Activity) mContext),
                                    "device_model", DeviceUtil.getDeviceModel(),
                                    "device_sys", DeviceUtil.getAndroidSysVersion(),
                                    "device_carrier", DeviceUtil.getDeviceCarrier(mContext),
                                    "extend_info", (extend_infoStr != null) ? extend_infoStr : "",
                                    "sig", FennoLorSDK.getLocalSignature()
                            };
                            Hashtable params = StringUtil.ofTable(accountLoginRequest);
                            LoginWithPwdResponse listener = new LoginWithPwdResponse((Activity) mContext);
                            ZLLog.getInstance().d("appid " + HttpConstant.getZlAppId() +
                                    "phone " + phoneNum +
                                    "device_uuid " + result +
                                    "device_type " + DeviceUtil.getDeviceType((Activity) mContext) +
                                    "device_model " + DeviceUtil.getDeviceModel() +
                                    "device_sys " + DeviceUtil.getAndroidSysVersion() +
                                    "device_carrier" + DeviceUtil.getDeviceCarrier(mContext) +
                                    "extend_info" + ((extend_infoStr != null) ? extend_infoStr : ""));

                            // The path is appended to the configured server URL, and
                            // LoginWithPwdResponse handles the asynchronous reply for this
                            // activity.
                            String loginWithCaptchaUrl = HttpConstant.getZlSvrUrl() + "/api/loginwithcaptcha";
                            HttpUtil.httpPostAsync(loginWithCaptchaUrl, params, listener);
                        } else {
                            FennoLorSDK.closeDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike login, this path checks the network before the phone number, does not check the SDK
     * context, logs no steps and needs no code.
     */
    private void getVerifiedCode() {
        if (!DeviceUtil.isNetworkAvailable((Activity) mContext)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }

        final String phoneNum = mPhoneEdit.getText().toString();
        if (!StringUtil.isPhoneNumber(phoneNum)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("zl_sdk_phone_error_tips"));
            return;
        }

        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                FennoLorSDK.showDialogLoading(mContext);
                DeviceUtil.getDeviceId(new ZLCallbackListener(){
                    @Override
                    public void onResponse(ZLSDKStatusCode sdkStatusCode, String result) {
                        if (sdkStatusCode == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                            // operation_name "login" and the empty username here match the "login"
                            // and "" arguments given to GetCaptchaRandKeyResponse below, along
                            // with the same phone number.
                            String[] getCaptcha = {
                                    "appid", HttpConstant.getZlAppId(),
                                    "username", "",
                                    "cellphone", phoneNum,
                                    "device_uuid", result,
                                    "operation_name", "login",
                                    "sig", FennoLorSDK.getLocalSignature()
                            };
                            Hashtable params = StringUtil.ofTable(getCaptcha);
                            // The listener receives the get-code button view and the number sent.
                            GetCaptchaRandKeyResponse listener = new GetCaptchaRandKeyResponse((Activity) mContext,
                                    "", phoneNum, mVerifiedView,
                                    "login");
                            // The reply goes to GetCaptchaRandKeyResponse, which also receives the
                            // get-code button view and the number the code was sent to.
                            String getCaptchaRandStrUrl = HttpConstant.getZlSvrUrl() + "/api/get_rand_for_captcha";
                            HttpUtil.httpPostAsync(getCaptchaRandStrUrl, params, listener);
                        } else {
                            FennoLorSDK.closeDialog();
                        }
                    }
                });

            }
        });
    }

}
