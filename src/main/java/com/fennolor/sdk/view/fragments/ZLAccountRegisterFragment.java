/*
 * A phone-number and SMS-code sign-in screen hosted by ZLSignBaseActivity. onCreateView looks up
 * the layout, view IDs and checkbox images by name at runtime, routes every clickable view to
 * onClick, and initView keeps the agreement checkbox in step with a flag stored in
 * SharedPreferences. onClick branches on the stored IDs: the code button runs getVerifiedCode, and
 * the submit button runs clickRegisterLogin only when that flag is true. Both network paths follow
 * the same order: local checks, FennoLorSDK.checkSignature, a loading dialog,
 * DeviceUtil.getDeviceId, then an async POST whose reply goes to a response object; if the
 * device-ID lookup fails, the only effect is that the dialog closes.
 */
package com.fennolor.sdk.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennolor.log.ZLLog;
import com.fennolor.log.utils.DaizongUtil;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.GetCaptchaRandKeyResponse;
import com.fennolor.sdk.plugin.LoginWithPwdResponse;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.ViewUtil;
import com.fennolor.sdk.view.activities.ZLSignBaseActivity;

import java.util.Hashtable;

/**
 * newInstance takes no arguments, so each instance rebuilds its state from resources and from the
 * stored agreement flag.
 */
public class ZLAccountRegisterFragment extends Fragment implements View.OnClickListener {

    /**
     * The SharedPreferences file name (FennoLorSDK's); changing it moves the stored agreement
     * flag to a new file and every user reads as not agreed again.
     */
    private static final String PREFERENCES_NAME = FennoLorSDK.class.getSimpleName();
    /**
     * Key of the agreement boolean; isAgreeProtocol reads it and switchAgreeProtocolState flips
     * it, and both treat a missing key as false.
     */
    private static final String AGREE_KEY = "_AGREE_PROTOCOL";

    /**
     * Set in onAttach and used by every handler; it is cast to Activity and ZLSignBaseActivity, so
     * the host must be a ZLSignBaseActivity.
     */
    private Context mContext;

    private EditText mPhoneEdit;
    private EditText mVerifiedEdit;
    private TextView mVerifiedView;
    private ImageView mRegisterLoginView;
    private ImageView mProtocolCheckView;

    private Drawable mProtocolSelectDrawable;
    private Drawable mProtocolUnselectDrawable;

    /**
     * Kept as fields because onClick compares the clicked view's ID against them; the edit-box and
     * checkbox IDs are only needed inside onCreateView and stay local.
     */
    private int mBackID;
    private int mCloseID;
    private int mVerifiedBtnID;
    private int mRegisterLoginBtnID;
    private int mPactPartID;
    private int mUserProtocolID;
    private int mUserPrivateID;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Resources are resolved by name in the host package rather than through R constants, so
        // the app that bundles this code must provide these exact layout, ID and drawable names.
        int layoutID = getResources().getIdentifier("zl_common_sdk_account_register_fragment", "layout", mContext.getPackageName());

        mBackID = getResources().getIdentifier("zl_sdk_account_register_fragment_back_btn", "id", mContext.getPackageName());
        mCloseID = getResources().getIdentifier("zl_sdk_account_register_fragment_close_btn", "id", mContext.getPackageName());
        int phoneEditID = getResources().getIdentifier("zl_sdk_account_register_fragment_account_edit", "id", mContext.getPackageName());
        int verifiedEditID = getResources().getIdentifier("zl_sdk_account_register_fragment_verified_edit", "id", mContext.getPackageName());
        mVerifiedBtnID = getResources().getIdentifier("zl_sdk_account_register_fragment_get_verified_btn", "id", mContext.getPackageName());
        mRegisterLoginBtnID = getResources().getIdentifier("zl_sdk_account_register_fragment_register_login_btn", "id", mContext.getPackageName());
        int protocolCheckID = getResources().getIdentifier("zl_sdk_account_register_protocol_check_box", "id", mContext.getPackageName());
        mPactPartID = getResources().getIdentifier("zl_sdk_account_register_fragment_pact_part", "id", mContext.getPackageName());
        mUserProtocolID = getResources().getIdentifier("zl_sdk_account_register_fragment_user_protocol", "id", mContext.getPackageName());
        mUserPrivateID = getResources().getIdentifier("zl_sdk_account_register_fragment_user_private", "id", mContext.getPackageName());

        View view = inflater.inflate(layoutID, container, false);
        view.findViewById(mBackID).setOnClickListener(this);
        view.findViewById(mCloseID).setOnClickListener(this);
        view.findViewById(mVerifiedBtnID).setOnClickListener(this);
        mRegisterLoginView = view.findViewById(mRegisterLoginBtnID);
        mRegisterLoginView.setOnClickListener(this);
        view.findViewById(mPactPartID).setOnClickListener(this);
        view.findViewById(mUserProtocolID).setOnClickListener(this);
        view.findViewById(mUserPrivateID).setOnClickListener(this);

        mPhoneEdit = view.findViewById(phoneEditID);
        mVerifiedEdit = view.findViewById(verifiedEditID);
        // This is the same view as the get-code button; it is passed to GetCaptchaRandKeyResponse
        // so the reply handler can act on that button.
        mVerifiedView = view.findViewById(mVerifiedBtnID);

        mProtocolCheckView = view.findViewById(protocolCheckID);

        // Both checkbox images are loaded once here, and initView only swaps between them.
        mProtocolSelectDrawable = mContext.getDrawable(getResources().getIdentifier("zl_common_sdk_first_sign_protocol_check_box_selected", "drawable", mContext.getPackageName()));
        mProtocolUnselectDrawable = mContext.getDrawable(getResources().getIdentifier("zl_common_sdk_first_sign_protocol_check_box_unselect", "drawable", mContext.getPackageName()));
        initView();

        return view;
    }

    /**
     * Runs from onCreateView, onResume and after each toggle, so the checkbox image always matches
     * the stored flag rather than a field.
     */
    private void initView() {
        if (isAgreeProtocol()) {
            mProtocolCheckView.setImageDrawable(mProtocolSelectDrawable);
        } else {
            mProtocolCheckView.setImageDrawable(mProtocolUnselectDrawable);
        }

        if (ZLSignBaseActivity.isClearData) {
            // The clear is posted to the view's queue, so it runs after the current lifecycle
            // callback returns instead of inside it.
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
            // Resetting the static flag here means only one initView call clears the fields; on
            // first show, onCreateView and onResume both call initView, and the second call leaves
            // the text alone.
            ZLSignBaseActivity.isClearData = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored flag each time the fragment comes back to the foreground.
        initView();
    }

    public static ZLAccountRegisterFragment newInstance() {
        return new ZLAccountRegisterFragment();
    }

    @Override
    public void onClick(View v) {
        // The first matching branch wins, and a click on any view whose ID is not listed does
        // nothing.
        int id = v.getId();
        if (id == mBackID) {
            // Back only finishes the hosting activity; close logs a step and clears all SDK
            // activities.
            FennoLorSDK.finishActivity((ZLSignBaseActivity)mContext);
        } else if(id == mCloseID) {
            DaizongUtil.dzLogStepLogReport("1103", "", "注册登录-关闭登录界面");
            FennoLorSDK.clearActivities();
        } else if (id == mVerifiedBtnID) {
            getVerifiedCode();
        } else if(id == mRegisterLoginBtnID) {
            DaizongUtil.dzLogStepLogReport("1108", "", "");
            // The decision uses the stored flag at click time, not the checkbox image.
            if (isAgreeProtocol()) {
                clickRegisterLogin();
            } else {
                DaizongUtil.dzLogStepLogReport("1109", "", "注册登录-用户未同意用户协议和隐私政策");
                FennoLorSDK.showShortToast(getString(getResources().getIdentifier("zl_sdk_first_sign_pact_note_text", "string", mContext.getPackageName())));
            }
        } else if (id == mPactPartID) {
            // Toggles first, then redraws, so the image shows the new value.
            switchAgreeProtocolState();
            initView();
        } else if (id == mUserProtocolID) {
            ((ZLSignBaseActivity)mContext).addFragment("user_protocol_fragment");
        } else if (id == mUserPrivateID) {
            ((ZLSignBaseActivity)mContext).addFragment("user_private_fragment");
        }
    }

    /**
     * Returns false when the fragment is detached, so a detached fragment acts as if the user has
     * not agreed.
     */
    private boolean isAgreeProtocol() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        SharedPreferences sharedPreferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(AGREE_KEY, false);
    }

    /**
     * A read-modify-write toggle: absent or false becomes true, and true becomes false; it does
     * nothing when the fragment is detached.
     */
    private void switchAgreeProtocolState() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        SharedPreferences sharedPreferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        boolean isAgree = sharedPreferences.getBoolean(AGREE_KEY, false);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(AGREE_KEY, !isAgree);
        // apply writes to disk in the background but updates the in-memory values at once, so the
        // initView that follows in onClick already reads the new value.
        editor.apply();
    }

    /**
     * The checks run in order (SDK context, phone format, code format, network), and the first
     * failure logs a step, shows one toast and stops.
     */
    private void clickRegisterLogin() {
        if (!FennoLorSDK.checkCurContext()) {
            DaizongUtil.dzLogStepLogReport("1109", "", "注册登录-Context 是空");
            return;
        }

        final String phoneText = mPhoneEdit.getText().toString();
        final String verifiedText = mVerifiedEdit.getText().toString();
        if(!StringUtil.isPhoneNumber(phoneText)) {
            DaizongUtil.dzLogStepLogReport("1109", "", "注册登录-用户输入的手机号本地校验不过");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("zl_sdk_phone_error_tips"));
        }  else if(!StringUtil.isVerifyCode(verifiedText)) {
            DaizongUtil.dzLogStepLogReport("1109", "", "注册登录-用户输入的验证码本地校验不过");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("zl_sdk_verify_code_error_tips"));
        } else if(!DeviceUtil.isNetworkAvailable((Activity) mContext)) {
            DaizongUtil.dzLogStepLogReport("1109", "", "注册登录-网络检测不可用");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
        } else {
            // Nothing is sent until the signature check calls back; the loading dialog is shown
            // only inside that callback.
            FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
                @Override
                public void onResponse() {
                    FennoLorSDK.showDialogLoading(mContext);

                    // Built once, before the device-ID lookup; idfa is always an empty string
                    // here, and a null result is replaced with "" both in the body and in the log
                    // line.
                    final String extend_infoStr = JSONUtil.toJsonString(
                            StringUtil.ofTable(
                                    "memory", DeviceUtil.getSystemMemory(mContext),
                                    "network_access", DeviceUtil.getNetworkAccess((Activity) mContext),
                                    "idfa", ""
                            )
                    );

                    DeviceUtil.getDeviceId(new ZLCallbackListener() {
                        @Override
                        public void onResponse(ZLSDKStatusCode responseCode, String response) {
                            // On any other status, the only effect is that the loading dialog
                            // closes; no toast is shown.
                            if(responseCode == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                                // Applied to the submit button only on the success path, just
                                // before the request is built.
                                ViewUtil.setButtonCoolImpress(mContext, mRegisterLoginView);

                                // The arguments alternate key and value; the phone and code are
                                // the values captured when the button was pressed, not the current
                                // text.
                                Hashtable<String, String> httpBody = StringUtil.ofTable(
                                        "appid", HttpConstant.getZlAppId(),
                                        "cellphone", phoneText,
                                        "captcha", verifiedText,
                                        "device_uuid", response,
                                        "device_type", DeviceUtil.getDeviceType((Activity)mContext),
                                        "device_model", DeviceUtil.getDeviceModel(),
                                        "device_sys", DeviceUtil.getAndroidSysVersion(),
                                        "device_carrier", DeviceUtil.getDeviceCarrier(mContext),
                                        "extend_info", extend_infoStr == null ? "" : extend_infoStr,
                                        "sig", FennoLorSDK.getLocalSignature()
                                );

                                LoginWithPwdResponse loginWithPwdResponse = new LoginWithPwdResponse((Activity) mContext);
                                // The captcha is written as asterisks in this debug line, while
                                // the other fields appear as sent.
                                ZLLog.getInstance().d("appid "
                                        + HttpConstant.getZlAppId() +
                                        "phone " + phoneText +
                                        "captcha *** " +
                                        "device_uuid " + response +
                                        "device_type " + DeviceUtil.getDeviceType((Activity)mContext) +
                                        "device_model " + DeviceUtil.getDeviceModel() +
                                        "device_sys " + DeviceUtil.getAndroidSysVersion() +
                                        "device_carrier" + DeviceUtil.getDeviceCarrier(mContext) +
                                        "extend_info" + (extend_infoStr == null ? "" : extend_infoStr)
                                        + "sig" + FennoLorSDK.getLocalSignature());
                                // The login reply is handled by LoginWithPwdResponse bound to the
                                // hosting activity; this method does not close the dialog on this
                                // path.
                                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/loginwithcaptcha", httpBody, loginWithPwdResponse);
                            } else {
                                FennoLorSDK.closeDialog();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * This path checks the network before the phone number, which is the reverse of
     * clickRegisterLogin, and it checks neither the agreement flag nor checkCurContext and logs no
     * steps.
     */
    private void getVerifiedCode() {
        if(!DeviceUtil.isNetworkAvailable((Activity) mContext)) {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
        } else {
            final String phoneText = mPhoneEdit.getText().toString();
            if(!StringUtil.isPhoneNumber(phoneText)) {
                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("zl_sdk_phone_error_tips"));
            } else {
                FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
                    @Override
                    public void onResponse() {
                        FennoLorSDK.showDialogLoading(mContext);
                        DeviceUtil.getDeviceId(new ZLCallbackListener() {
                            @Override
                            public void onResponse(ZLSDKStatusCode responseCode, String response) {
                                // As with login, a failed device-ID lookup only closes the loading
                                // dialog.
                                if(responseCode == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                                    // username is sent empty and operation_name is "login", the
                                    // same operation string passed to GetCaptchaRandKeyResponse
                                    // below.
                                    Hashtable<String, String> httpBody = StringUtil.ofTable(
                                            "appid", HttpConstant.getZlAppId(),
                                            "username", "",
                                            "cellphone", phoneText,
                                            "device_uuid", response,
                                            "operation_name", "login",
                                            "sig", FennoLorSDK.getLocalSignature()
                                    );
                                    GetCaptchaRandKeyResponse getCaptchaRandKeyResponse = new GetCaptchaRandKeyResponse(
                                            (Activity) mContext,
                                            "",
                                            phoneText,
                                            mVerifiedView,
                                            "login"
                                    );
                                    // The reply goes to GetCaptchaRandKeyResponse, which holds the
                                    // phone number and the get-code button for the follow-up step.
                                    HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/get_rand_for_captcha", httpBody, getCaptchaRandKeyResponse);
                                } else {
                                    FennoLorSDK.closeDialog();
                                }
                            }
                        });
                    }
                });
            }
        }
    }
}
