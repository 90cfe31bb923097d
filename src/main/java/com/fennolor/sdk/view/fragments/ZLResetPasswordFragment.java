/*
 * Shows a password-reset form where the user recovers an account by phone number or by email
 * address, using two tabs that share one set of input fields. onCreateView looks up every layout,
 * view and string id by name at runtime and routes clicks to onClick. initView then draws the tab
 * chosen by mIsPhonePart. The get-code button and the submit button each check the fields for the
 * current tab and the network, then run the same async chain: signature check, loading dialog,
 * device id lookup, and finally an async HTTP POST whose response object handles the reply.
 * mIsPhonePart is the shared state that picks the field rules, parameter keys and endpoints for
 * every step.
 */
package com.fennolor.sdk.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennolor.log.utils.DaizongUtil;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.GetCaptchaRandKeyResponse;
import com.fennolor.sdk.plugin.ReSetPasswordNewResponse;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.view.activities.ZLSignBaseActivity;

import java.util.Hashtable;

public class ZLResetPasswordFragment extends Fragment implements View.OnClickListener {

    /**
     * Host context saved in onAttach. Every resource lookup in onCreateView and every later cast
     * to Activity depends on it being set first.
     */
    private Context mContext;

    /**
     * View ids resolved at runtime. They are kept as fields because onClick compares the clicked
     * view's id against them; ids only needed for findViewById stay local.
     */
    private int mBackID;
    private int mCloseID;
    private int mPhoneNormalID;
    private int mEmailNormalID;
    private int mGetVerifiedID;
    private int mSubmitChangeID;
    /**
     * String resource ids for the account and code hints, swapped into the edits whenever the tab
     * changes.
     */
    private int mPhoneAccountHint;
    private int mEmailAccountHint;
    private int mPhoneVerifiedHint;
    private int mEmailVerifiedHint;

    /**
     * Each tab has a selected image and a normal image. Only the normal one takes clicks, and
     * showPhonePart/showEmailPart keep exactly one image of each pair visible.
     */
    private ImageView mPhoneSelectView;
    private ImageView mPhoneNormalView;
    private ImageView mEmailSelectView;
    private ImageView mEmailNormalView;

    private EditText mAccountEdit;
    private EditText mVerifiedEdit;
    /**
     * Same view as the get-code button, held as a TextView so ButtonTimerUtil can run its
     * countdown on it.
     */
    private TextView mVerifiedView;
    private EditText mNewPasswordEdit;
    private EditText mConfirmPasswordEdit;

    /**
     * Which tab is active; true means phone. It lives only as long as this fragment instance and
     * decides the field rules, parameter keys and endpoints of every request.
     */
    private boolean mIsPhonePart = true;

    /**
     * Empty public constructor, which Fragment requires so the system can re-create it;
     * newInstance is the factory for callers.
     */
    public ZLResetPasswordFragment(){}

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        int content_view_layout_id;
        // Two layouts exist, one per orientation, and both must contain every id looked up below.
        // getIdentifier returns 0 for an unknown name, and then findViewById finds no view to
        // attach listeners to.
        if(FennoLorSDK.getIsScreenLandscape())// 横屏
        {
            content_view_layout_id = getResources().getIdentifier("zl_common_sdk_reset_password_fragment_landscape", "layout", mContext.getPackageName());
        }
        else// 竖屏
        {
            content_view_layout_id = getResources().getIdentifier("zl_common_sdk_reset_password_fragment_portrait", "layout", mContext.getPackageName());
        }
        // Ids are resolved by name in the package returned by mContext.getPackageName(), not
        // through R, so resources with these exact names must exist there.
        mBackID = getResources().getIdentifier("zl_sdk_reset_password_fragment_back_btn", "id", mContext.getPackageName());
        mCloseID = getResources().getIdentifier("zl_sdk_reset_password_fragment_close_btn", "id", mContext.getPackageName());

        int phone_select_id = getResources().getIdentifier("zl_sdk_reset_password_fragment_phone_select", "id", mContext.getPackageName());
        mPhoneNormalID = getResources().getIdentifier("zl_sdk_reset_password_fragment_phone_normal", "id", mContext.getPackageName());
        int email_select_id = getResources().getIdentifier("zl_sdk_reset_password_fragment_email_select", "id", mContext.getPackageName());
        mEmailNormalID = getResources().getIdentifier("zl_sdk_reset_password_fragment_email_normal", "id", mContext.getPackageName());
        int account_edit_id = getResources().getIdentifier("zl_sdk_reset_password_fragment_account_edit", "id", mContext.getPackageName());
        int verified_edit_id = getResources().getIdentifier("zl_sdk_reset_password_fragment_verified_edit", "id", mContext.getPackageName());
        mGetVerifiedID = getResources().getIdentifier("zl_sdk_reset_password_fragment_verified_btn", "id", mContext.getPackageName());
        int new_password_edit_id = getResources().getIdentifier("zl_sdk_reset_password_fragment_new_password_edit", "id", mContext.getPackageName());
        int confirm_password_edit_id = getResources().getIdentifier("zl_sdk_reset_password_fragment_confirm_password_edit", "id", mContext.getPackageName());
        mSubmitChangeID = getResources().getIdentifier("zl_sdk_reset_password_fragment_submit_change_btn", "id", mContext.getPackageName());

        mPhoneAccountHint = getResources().getIdentifier("zl_sdk_reset_password_phone_hint", "string", mContext.getPackageName());
        mEmailAccountHint = getResources().getIdentifier("zl_sdk_reset_password_email_hint", "string", mContext.getPackageName());
        mPhoneVerifiedHint = getResources().getIdentifier("zl_sdk_reset_password_phone_verified_hint", "string", mContext.getPackageName());
        mEmailVerifiedHint = getResources().getIdentifier("zl_sdk_reset_password_email_verified_hint", "string", mContext.getPackageName());

        // attachToRoot is false so the fragment manager, not inflate, adds the view to the
        // container.
        View root_view = inflater.inflate(content_view_layout_id, container, false);

        root_view.findViewById(mBackID).setOnClickListener(this);
        root_view.findViewById(mCloseID).setOnClickListener(this);
        mPhoneSelectView = root_view.findViewById(phone_select_id);
        mPhoneNormalView = root_view.findViewById(mPhoneNormalID);
        mPhoneNormalView.setOnClickListener(this);
        mEmailSelectView = root_view.findViewById(email_select_id);
        mEmailNormalView = root_view.findViewById(mEmailNormalID);
        mEmailNormalView.setOnClickListener(this);
        mAccountEdit = root_view.findViewById(account_edit_id);
        mVerifiedEdit = root_view.findViewById(verified_edit_id);
        // The get-code button is registered for clicks and also kept as mVerifiedView, since the
        // countdown rewrites its text.
        root_view.findViewById(mGetVerifiedID).setOnClickListener(this);
        mVerifiedView = root_view.findViewById(mGetVerifiedID);
        mNewPasswordEdit = root_view.findViewById(new_password_edit_id);
        mConfirmPasswordEdit = root_view.findViewById(confirm_password_edit_id);
        root_view.findViewById(mSubmitChangeID).setOnClickListener(this);

        // Runs only after all views are bound, because the tab methods touch every field. On a
        // fresh instance mIsPhonePart is true, so the phone tab shows first.
        initView();

        return root_view;
    }

    private void initView()
    {
        if(mIsPhonePart)
        {
            showPhonePart();
        }
        else
        {
            showEmailPart();
        }
    }

    public static ZLResetPasswordFragment newInstance()
    {
        return new ZLResetPasswordFragment();
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches by comparing ids resolved in onCreateView. They are runtime values, not
        // constants, so an if-chain is used instead of a switch.
        int id = view.getId();

        if(id == mBackID)// 返回
        {
            // Back finishes only the hosting activity. mContext must be a ZLSignBaseActivity or
            // this cast throws ClassCastException.
            FennoLorSDK.finishActivity((ZLSignBaseActivity) mContext);
        }
        else if(id == mCloseID)// 关闭窗口
        {
            // 数据监控---重置密码-关闭登录界面
            DaizongUtil.dzLogStepLogReport("1103", "", "重置密码-关闭登录界面");

            FennoLorSDK.clearActivities();// 主动关闭窗口，需要把所有启动的Activity都结束
        }
        else if(id == mPhoneNormalID)// 用户切换到手机号码页签
        {
            // Tapping the tab that is already shown does nothing, so fields are only cleared on a
            // real switch.
            if(!mIsPhonePart)
            {
                showPhonePart();
            }
        }
        else if(id == mEmailNormalID)// 用户切换到邮箱页签
        {
            if(mIsPhonePart)
            {
                showEmailPart();
            }
        }
        else if(id == mGetVerifiedID)// 获取验证码
        {
            getVerifiedCode();
        }
        else if(id == mSubmitChangeID)// 提交修改
        {
            submitChangePassword();
        }
    }

    /**
     * 提交修改密码：发送申请修改密码得到验证码等必备参数的请求给服务器
     */
    private void submitChangePassword()
    {
        // All four fields are read up front. The tab decides which account check applies, then
        // both branches need a valid code and an accepted password pair before any network work.
        String account_str = mAccountEdit.getText().toString();
        String captcha_code = mVerifiedEdit.getText().toString();
        String new_password = mNewPasswordEdit.getText().toString();
        String confirm_password = mConfirmPasswordEdit.getText().toString();

        // These stay empty and are filled only after validation and the network check pass, just
        // before commitNewPassword.
        String account_type = "";
        String url_commit_password = "";
        String captcha_type = "";

        if(mIsPhonePart)
        {
            if(!StringUtil.isPhoneNumber(account_str))
            {
                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("zl_sdk_phone_error_tips"));
                return;
            }
            if(!StringUtil.isVerifyCode(captcha_code))
            {
                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("zl_sdk_verify_code_error_tips"));
                return;
            }
            // checkPassword gets both entries. This branch returns with no toast of its own when
            // it fails.
            if(!StringUtil.checkPassword(new_password, confirm_password))
            {
                return;
            }
            // The password is MD5-hashed once. The hash goes through getPasswordWithTime and is
            // RSA-encrypted with the app key, and the plain hash is also passed on for the
            // response object.
            String password_md5 = MD5Util.MD5Encode(new_password, "");
            String rsaPassword = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(password_md5));
            // The cast assumes the host context is an Activity. The network check comes after
            // hashing, so an offline tap still encrypts but sends nothing.
            boolean isConnected = DeviceUtil.isNetworkAvailable((Activity) mContext);
            if (isConnected) {
                // account_type and captcha_type become parameter keys, not values, in
                // commitNewPassword, so a phone request carries cellphone=<number> and
                // smscaptcha=<code>.
                account_type = "cellphone";
                captcha_type = "smscaptcha";
                url_commit_password = "/api/findpasswd_by_cellphone";
                commitNewPassword(account_str, account_type, captcha_code, captcha_type,  rsaPassword, password_md5, url_commit_password);
            } else {
                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));// 无网络的情况给予提示
            }
        }
        else
        {
            // Mirrors the phone branch; only the account validator, error text, the two parameter
            // keys and the endpoint path differ.
            if(!StringUtil.isEmailAddress(account_str))
            {
                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("zl_sdk_email_error_tips"));
                return;
            }
            if(!StringUtil.isVerifyCode(captcha_code))
            {
                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("zl_sdk_verify_code_error_tips"));
                return;
            }
            if(!StringUtil.checkPassword(new_password, confirm_password))
            {
                return;
            }
            String password_md5 = MD5Util.MD5Encode(new_password, "");
            String rsaPassword = RSAUtil.RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(password_md5));
            boolean isConnected = DeviceUtil.isNetworkAvailable((Activity) mContext);
            if (isConnected) {
                account_type = "email";
                captcha_type = "emailcaptcha";
                url_commit_password = "/api/findpasswd_by_email";
                commitNewPassword(account_str, account_type, captcha_code, captcha_type, rsaPassword, password_md5, url_commit_password);
            } else {
                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));// 无网络的情况给予提示
            }
        }
    }

    /**
     * 提交新密码：发送申请修改密码得到验证码等必备参数的请求给服务器
     * @param account_str
     * @param captcha_code
     * @param rsaPassword
     * @param url_commit_password
     */
    private void commitNewPassword(final String account_str, final String account_type, final String captcha_code, final String captcha_type, final String rsaPassword,
                                   final String passwordMd5, final String url_commit_password)
    {
        // Everything runs inside callbacks. The loading dialog appears only once checkSignature
        // calls back, and the POST waits for the device id, so this method returns before any
        // request is sent.
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener(){
            @Override
            public void onResponse()
            {
                FennoLorSDK.showDialogLoading(mContext);

                DeviceUtil.getDeviceId(new ZLCallbackListener(){
                    @Override
                    public void onResponse(ZLSDKStatusCode status_code, String response_msg)
                    {
                        // Only a successful device id lookup goes on. Any other status closes the
                        // loading dialog, sends nothing and shows no message.
                        if(status_code == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS)
                        {
                            // Arguments are given as key, value pairs. For the email tab this
                            // gives appid, email=<address>, emailcaptcha=<code>,
                            // passwd=<encrypted>, device_uuid=<looked-up id> and sig=<local
                            // signature>.
                            Hashtable param_table = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
                                    account_type, account_str,
                                    captcha_type, captcha_code,
                                    "passwd", rsaPassword,
                                    "device_uuid", response_msg,
                                    "sig", FennoLorSDK.getLocalSignature());

                            // The response object gets the typed account and the MD5 hash, not the
                            // encrypted password. The dialog opened above is not closed anywhere
                            // on this path in this method.
                            ReSetPasswordNewResponse httpResponse = new ReSetPasswordNewResponse((Activity) mContext, account_str, passwordMd5);

                            // The relative path chosen in submitChangePassword is appended to the
                            // server base URL, e.g. base + /api/findpasswd_by_email.
                            String url = HttpConstant.getZlSvrUrl() + url_commit_password;

                            HttpUtil.httpPostAsync(url,
                                    param_table,
                                    httpResponse);
                        }
                        else
                        {
                            FennoLorSDK.closeDialog();
                        }
                    }
                });
            }
        });
    }

    private void getVerifiedCode()
    {
        // Unlike submitChangePassword, the network check comes first, so an offline user sees the
        // no-network toast even when the account is malformed.
        String account_str = mAccountEdit.getText().toString();
        boolean isConnected = DeviceUtil.isNetworkAvailable((Activity) mContext);
        if (isConnected) {
            if (mIsPhonePart) {
                if (StringUtil.isPhoneNumber(account_str)) {
                    // The phone tab asks get_rand_for_captcha for a random key and passes
                    // get_sms_captcha on for the next request; the email tab uses the matching
                    // email endpoints.
                    String account_type = "cellphone";
                    String url_get_randkey = "/api/get_rand_for_captcha";
                    String url_get_verification = "/api/get_sms_captcha";
                    getVerificationCode(account_str, account_type, url_get_randkey, url_get_verification, new ZLCallbackListener() {
                        @Override
                        public void onResponse(ZLSDKStatusCode status_code, String response_msg) {
                            // Starts a 60-second countdown on the get-code button, passing the
                            // button's normal label string. status_code is not checked, so the
                            // timer starts whenever GetCaptchaRandKeyResponse calls this listener.
                            ButtonTimerUtil.startTimer(mVerifiedView, 60, "",
                                    getString(getResources().getIdentifier("zl_sdk_reset_password_get_verified_text", "string", mContext.getPackageName())));
                        }
                    });
                } else {
                    FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("zl_sdk_phone_error_tips"));
                }
            } else {
                if (StringUtil.isEmailAddress(account_str)) {
                    String account_type = "email";
                    String url_get_randkey = "/api/get_rand_for_emailcaptcha";
                    String url_get_verification = "/api/get_email_captcha";
                    getVerificationCode(account_str, account_type, url_get_randkey, url_get_verification, new ZLCallbackListener() {
                        @Override
                        public void onResponse(ZLSDKStatusCode status_code, String response_msg) {
                            ButtonTimerUtil.startTimer(mVerifiedView, 60, "",
                                    getString(getResources().getIdentifier("zl_sdk_reset_password_get_verified_text", "string", mContext.getPackageName())));
                        }
                    });
                } else {
                    FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("zl_sdk_email_error_tips"));
                }
            }
        } else {
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));// 无网络的情况给予提示
        }
    }

    /**
     * Uses the same signature, dialog and device id chain as commitNewPassword, but its POST only
     * asks for a random key. The second endpoint and complete_callback are handed to
     * GetCaptchaRandKeyResponse rather than used here.
     */
    private void getVerificationCode(final String account_str, final String account_type, final String url_get_randkey, final String url_get_verification, final ZLCallbackListener complete_callback)
    {
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener(){
            @Override
            public void onResponse()
            {
                FennoLorSDK.showDialogLoading(mContext);

                DeviceUtil.getDeviceId(new ZLCallbackListener(){
                    @Override
                    public void onResponse(ZLSDKStatusCode status_code, String response_msg)
                    {
                        if(status_code == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS)
                        {
                            // username is sent empty and the account goes under its type key, e.g.
                            // cellphone=<number>. operation_name is getbackpasswd, and the same
                            // value is also given to the response object.
                            Hashtable param_table = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
                                    "username", "",
                                    account_type, account_str,
                                    "device_uuid", response_msg,
                                    "operation_name", "getbackpasswd",
                                    "sig", FennoLorSDK.getLocalSignature());

                            GetCaptchaRandKeyResponse httpResponse = new GetCaptchaRandKeyResponse((Activity) mContext, "", account_str, account_type, url_get_verification, "getbackpasswd", complete_callback);

                            String url = HttpConstant.getZlSvrUrl() + url_get_randkey;

                            HttpUtil.httpPostAsync(url,
                                    param_table,
                                    httpResponse);
                        }
                        else
                        {
                            // As in commitNewPassword, a failed device id lookup only closes the
                            // dialog.
                            FennoLorSDK.closeDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * Public, but it touches views bound in onCreateView, so it must not be called before the view
     * exists or the null fields throw.
     */
    public void showPhonePart()
    {
        mIsPhonePart = true;

        mPhoneSelectView.setVisibility(View.VISIBLE);
        mPhoneNormalView.setVisibility(View.INVISIBLE);
        mEmailSelectView.setVisibility(View.INVISIBLE);
        mEmailNormalView.setVisibility(View.VISIBLE);

        mAccountEdit.setHint(mPhoneAccountHint);
        // Switching tabs clears every field, so a half-filled form never carries over to the other
        // account type.
        mAccountEdit.setText("");
        // Phone entry uses the phone keyboard, and the filter set next limits the account to 11
        // characters.
        mAccountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        // 设置默认的过滤规则，设置最大Char的值为0~11
        mAccountEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        mVerifiedEdit.setHint(mPhoneVerifiedHint);

        mVerifiedEdit.setText("");
        mNewPasswordEdit.setText("");
        mConfirmPasswordEdit.setText("");
    }

    public void showEmailPart()
    {
        mIsPhonePart = false;

        mPhoneSelectView.setVisibility(View.INVISIBLE);
        mPhoneNormalView.setVisibility(View.VISIBLE);
        mEmailSelectView.setVisibility(View.VISIBLE);
        mEmailNormalView.setVisibility(View.INVISIBLE);

        mAccountEdit.setHint(mEmailAccountHint);
        mAccountEdit.setText("");
        // Email entry combines the text class with the email variation flag. The empty filter
        // array set next removes the 11-character limit left by the phone tab.
        mAccountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // 清除输入长度限制
        mAccountEdit.setFilters(new InputFilter[]{});
        mVerifiedEdit.setHint(mEmailVerifiedHint);

        // Clears the code and both passwords, as on the phone tab, so switching always starts from
        // an empty form.
        mVerifiedEdit.setText("");
        mNewPasswordEdit.setText("");
        mConfirmPasswordEdit.setText("");
    }
}
