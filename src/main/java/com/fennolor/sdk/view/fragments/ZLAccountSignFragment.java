/*
 * Runs the phone-or-email and password sign-in screen inside a ZLSignBaseActivity, finding its
 * layout and view IDs by resource name at runtime. onCreateView wires the back, close, login,
 * register and forget-password controls to onClick, which tells them apart by the stored IDs.
 * Login first checks the input and the network on the spot. After FennoLorSDK.checkSignature calls
 * back, it shows a loading dialog, encrypts the password, waits for the device ID, then posts to
 * /api/loginwithpasswd, and LoginWithPwdResponse handles the reply. The context saved in onAttach
 * is cast to Activity and ZLSignBaseActivity throughout, so the host must be that activity.
 */
package com.fennolor.sdk.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.fennolor.log.ZLLog;
import com.fennolor.log.utils.DaizongUtil;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.LoginWithPwdResponse;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.util.ViewUtil;
import com.fennolor.sdk.view.activities.ZLSignBaseActivity;

import java.util.Hashtable;

public class ZLAccountSignFragment extends Fragment implements View.OnClickListener{

 //返回、关闭按钮
    private int mBackID;
    /**
     * Set in onCreateView and compared in onClick against the clicked view's ID, so clicks can
     * only be routed after the view is created.
     */
    private int mCloseID;

 // 登录页面控件
    private ImageView mLoginView;

    private EditText mAccountEdit;
    private EditText mPasswordEdit;

    /**
     * Like the back and close IDs, these are resolved by name in onCreateView and serve only as
     * keys for the branches in onClick.
     */
    private int mLoginID;
    private int mOnceRegisterID;
    private int mForgetPasswordID;
    /**
     * Saved in onAttach and used by onCreateView before inflating, so every resource lookup needs
     * the fragment to be attached first.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Names are resolved against the host package at runtime, and getIdentifier returns 0 for
        // a name it cannot find.
        int layoutID = getResources().getIdentifier("zl_common_sdk_account_sign_fragment", "layout", mContext.getPackageName());

        mBackID = getResources().getIdentifier("zl_sdk_account_sign_fragment_back_btn", "id", mContext.getPackageName());
        mCloseID = getResources().getIdentifier("zl_sdk_account_sign_fragment_close_btn", "id", mContext.getPackageName());

        int accountEditID = getResources().getIdentifier("zl_sdk_account_sign_fragment_account_edit", "id", mContext.getPackageName());
        int passwordEditID = getResources().getIdentifier("zl_sdk_account_sign_fragment_password_edit", "id", mContext.getPackageName());

        mLoginID = getResources().getIdentifier("zl_sdk_account_sign_fragment_login_btn", "id", mContext.getPackageName());
        mOnceRegisterID = getResources().getIdentifier("zl_sdk_account_sign_fragment_once_register", "id", mContext.getPackageName());
        mForgetPasswordID = getResources().getIdentifier("zl_sdk_account_sign_fragment_forget_password", "id", mContext.getPackageName());

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(layoutID, container, false);

        rootView.findViewById(mBackID).setOnClickListener(this);
        rootView.findViewById(mCloseID).setOnClickListener(this);

        mLoginView = rootView.findViewById(mLoginID);
        mLoginView.setOnClickListener(this);

        rootView.findViewById(mOnceRegisterID).setOnClickListener(this);
        rootView.findViewById(mForgetPasswordID).setOnClickListener(this);

        mAccountEdit = rootView.findViewById(accountEditID);
        mPasswordEdit = rootView.findViewById(passwordEditID);


        // 接收不同页面传递过来的数据
        Bundle bundle = getArguments();
        //通过bundle数据获取传递的默认值
        if (bundle != null) {
            // The caller may pass a "username" argument to prefill the account field; without
            // arguments the field keeps its layout text.
            String account = bundle.getString("username");
            mAccountEdit.setText(account);
        }
        return rootView;
    }


    public static ZLAccountSignFragment newInstance() {
        return new ZLAccountSignFragment();
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();

        if(viewID == mBackID){//后退
            // Back finishes only this sign activity, while close clears every activity the SDK
            // tracks.
            FennoLorSDK.finishActivity((ZLSignBaseActivity) mContext);
        }else if(viewID == mCloseID){
            DaizongUtil.dzLogStepLogReport("1103","","账号密码登录-关闭登录界面");
            FennoLorSDK.clearActivities();
        }else if(viewID == mLoginID){
            DaizongUtil.dzLogStepLogReport("1107","","");
            // Step 1107 is reported on every tap, before any of the local checks in clickLogin can
            // reject the input.
            clickLogin();
        }else if(viewID == mOnceRegisterID){
            ((ZLSignBaseActivity)mContext).addFragment("account_register_fragment");
        }else if(viewID == mForgetPasswordID){
            ((ZLSignBaseActivity)mContext).addFragment("reset_password_fragment");
        }
    }

    //点击登录按钮
    private void clickLogin(){
        // Stops before reading any input when the SDK has no usable current context, reporting
        // step 1109 without a toast.
        if(!FennoLorSDK.checkCurContext()){
            DaizongUtil.dzLogStepLogReport("1109","","账号密码登录-Context 是空");
            return;
        }
        final String accountText = mAccountEdit.getText().toString();//用户账号
        final String passwordText = mPasswordEdit.getText().toString();//用户密码

        // 账号数据校验
        boolean isPhoneNum = StringUtil.isPhoneNumber(accountText);
        // The account must pass at least one of the two checks; text that is neither a phone
        // number nor an email stops here with a toast.
        boolean isEmail = StringUtil.isEmailAddress(accountText);

        if(!isPhoneNum && !isEmail){
            DaizongUtil.dzLogStepLogReport("1109","","账号密码登录-用户输入的账号信息本地校验不过");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("zl_sdk_phone_or_email_error_tips"));
            return;
        }

        //密码是否为空
        if (StringUtil.isEmpty(passwordText)) {
            // Only emptiness is checked here; the password's length and characters are never
            // validated on the device.
            DaizongUtil.dzLogStepLogReport("1109","","账号密码登录-用户输入的密码信息本地校验不过");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_msg_password_null"));
            return;
        }

        //网络
        if (!DeviceUtil.isNetworkAvailable((Activity) mContext)) {
            DaizongUtil.dzLogStepLogReport("1109","","账号密码登录-网络检测不可用");
            ZLLog.getInstance().d(" loginButton isNetworkAvailable error !");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }

        // Everything below runs only once the signature check calls back. From here the loading
        // dialog stays up until the request is posted or the device ID lookup fails.
        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                FennoLorSDK.showDialogLoading(mContext);

                //设备硬件信息
                //extend_info
                Hashtable<String, String> extendInfoTable = StringUtil.ofTable(
                        "memory", DeviceUtil.getSystemMemory(mContext),
                        "network_access", DeviceUtil.getNetworkAccess((Activity) mContext),
                        "idfa", "");
                // Memory, network access and an empty idfa go into one JSON string; a null result
                // is sent as "" in the request.
                final String extend_infoStr = JSONUtil.toJsonString(extendInfoTable);

                //计算出安全密码
                String passwordMd5=MD5Util.MD5Encode(passwordText, "");
                // The password is MD5-hashed with an empty second argument, passed through
                // getPasswordWithTime, then RSA-encoded with the app key; only this result, never
                // the plain text, goes into the request.
                final String passwordSecret = RSAUtil.RSAEncode(HttpConstant.getAppKey(),RSAUtil.getPasswordWithTime(passwordMd5));


                // The device ID arrives asynchronously; on success the data argument holds it and
                // becomes device_uuid.
                DeviceUtil.getDeviceId(new ZLCallbackListener() {
                    @Override
                    public void onResponse(ZLSDKStatusCode code, String data) {
                        if (code == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {

                            ViewUtil.setButtonCoolImpress(mContext, mLoginView);

                            // Request fields for the password login; sig comes from
                            // FennoLorSDK.getLocalSignature at the moment the request is built.
                            Hashtable<String,String> param= StringUtil.ofTable(
                                    "appid",HttpConstant.getZlAppId(),
                                    "username",accountText,
                                    "passwd",passwordSecret,
                                    "device_uuid",data,
                                    "device_type", DeviceUtil.getDeviceType((Activity) mContext),
                                    "device_model",DeviceUtil.getDeviceModel(),
                                    "device_sys",DeviceUtil.getAndroidSysVersion(),
                                    "device_carrier",DeviceUtil.getDeviceCarrier(mContext),
                                    "extend_info",extend_infoStr == null ? "" : extend_infoStr,
                                    "sig", FennoLorSDK.getLocalSignature()
                            );

                            LoginWithPwdResponse loginWithPwdResponse = new LoginWithPwdResponse((Activity) mContext);
                            // The same values go to the debug log, with the password replaced by
                            // asterisks.
                            ZLLog.getInstance().d("appid "+HttpConstant.getZlAppId()+"username "+accountText+"passwd ***"
                                    +"device_uuid "+data+"device_type "+DeviceUtil.getDeviceType((Activity) mContext)
                                    +"device_model "+DeviceUtil.getDeviceModel()+"device_sys "+ DeviceUtil.getAndroidSysVersion()+"device_carrier"+ DeviceUtil.getDeviceCarrier(mContext)
                                    +"extend_info"+(extend_infoStr == null ? "" : extend_infoStr)+"sig"+FennoLorSDK.getLocalSignature());

                            // The reply goes to LoginWithPwdResponse, which is built with the host
                            // activity.
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()+"/api/loginwithpasswd", param, loginWithPwdResponse);
                        } else {
                            // A failed device ID lookup only closes the loading dialog; no toast
                            // or step report follows.
                            FennoLorSDK.closeDialog();
                        }
                    }
                });
            }
        });
    }

}
