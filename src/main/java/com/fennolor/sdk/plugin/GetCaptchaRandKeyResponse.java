/*
 * First step of a two-request verification-code flow: the server returns a random value, which is
 * passed through RSAUtil.getPasswordWithTime, RSA-encoded with the app key and sent with a device
 * id to request the actual code. The device id arrives asynchronously, so the second POST is
 * issued from DeviceUtil's callback, and its reply is handled by GetPhoneCaptchaResponse. The
 * constructor used decides how that reply finishes: through a completion callback or with a
 * countdown on a button. Errors at this stage end in dialogs built from server codes or resource
 * strings.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.widget.TextView;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.RSAUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.Map;

/**
 *
 * @DESC 获取手机验证码
 */
public class GetCaptchaRandKeyResponse extends HttpResponseListener {

    protected Activity mContext;
    /**
     * Path appended to the server base URL for the second request.
     */
    protected String verifycode_get_url;
    protected String cellPhone;
    /**
     * Used as the packet key under which cellPhone is sent, and passed on so the second handler
     * can pick its success message.
     */
    protected String account_type;
    protected String getCaptchaType;
    protected String username;
    /**
     * Set only by the first constructor; when null, the second request falls back to the
     * button-based handler.
     */
    protected ZLCallbackListener complete_callback;
    protected TextView mGetCaptchaButton;

    public GetCaptchaRandKeyResponse(Activity context, String username, String cellPhone, String account_type,
                                     String verifycode_get_url, String getCaptchaType, ZLCallbackListener callback) {
        super();
        mContext = context;
        this.verifycode_get_url = verifycode_get_url;
        this.cellPhone = cellPhone;
        this.account_type = account_type;
        this.getCaptchaType = getCaptchaType;
        this.username = username;
        this.complete_callback = callback;
    }

    /**
     * Fixes the path to "/api/get_sms_captcha" and the account type to "cellphone", leaving
     * complete_callback null so the button gets a countdown on success.
     */
    public GetCaptchaRandKeyResponse(Activity context, String username, String cellPhone,
                                     TextView button, String getCaptchaType) {
        super();
        mContext = context;
        this.verifycode_get_url = "/api/get_sms_captcha";
        this.cellPhone = cellPhone;
        this.account_type = "cellphone";
        this.getCaptchaType = getCaptchaType;
        this.username = username;
        mGetCaptchaButton = button;
    }

    @Override
    public void onResponse(String responseString) {
        ZLLog.getInstance().d("GetCaptchaRandKeyResponse=" + responseString);
        // 回应内容
        Map<String, String> responseMap = JSONUtil.getStringMap(responseString);

        if (responseMap.size() <= 0) {
            ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{" + "url="
                    + url + ",requestParam=" + requestParam + "}");
        }

        FennoLorSDK.closeDialog();
        String retCode = responseMap.get("retcode");
        // A missing retcode only logs; the loading dialog is already closed and the user sees
        // nothing further.
        if (retCode == null || "".equals(retCode)) {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam="
                    + requestParam + ",responseParam=" + responseString + "}");

            return;
        }

        if (retCode.equals("0")) {
            // 成功
            try {
                String rand = responseMap.get("rand");
                // Without rand there is nothing to sign, so the flow stops with a parameter error.
                if (rand == null || "".equals(rand)) {
                    String errorDesc = FennoLorSDK.getResourceString("parameter_error");
                    FennoLorSDK.showDialogError(errorDesc, null);
                    return;
                }
                String sign = RSAUtil
                        .RSAEncode(HttpConstant.getAppKey(), RSAUtil.getPasswordWithTime(rand));

                // A new loading dialog covers the device-id lookup and the second request; the
                // device-id failure branch closes it again.
                FennoLorSDK.showDialogLoading(mContext);
                DeviceUtil.getDeviceId(new ZLCallbackListener() {
                    @Override
                    public void onResponse(ZLSDKStatusCode statusCode, String deviceUuid) {
                        // Only a GET_DEVICE_ID_SUCCESS status sends the second request; any other
                        // status just closes the loading dialog.
                        if (statusCode == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                            // 获取手机验证码
                            Hashtable<String, String> sendPacket = StringUtil.ofTable("appid",
                                    HttpConstant.getZlAppId(), account_type, cellPhone,
                                    "rand_sign", sign, "operation_name", getCaptchaType, "username",
                                    username, "device_uuid", deviceUuid, "sig",
                                    FennoLorSDK.getLocalSignature());
                            // The packet lists each key followed by its value, with account_type
                            // as the key for cellPhone, so the button constructor sends the number
                            // under "cellphone".
                            HttpResponseListener captchaResponse;
                            if(complete_callback != null) {
                                captchaResponse = new GetPhoneCaptchaResponse(
                                        mContext, account_type, complete_callback);
                            } else {
                                captchaResponse = new GetPhoneCaptchaResponse(
                                        mContext, account_type, mGetCaptchaButton);
                            }
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + verifycode_get_url,
                                    sendPacket, captchaResponse);
                        } else {
                            FennoLorSDK.closeDialog();
                        }
                    }
                });
            } catch (Exception ex) {
                // Exceptions from signing or from starting the device-id lookup end in a parameter
                // error dialog.
                String errorDesc = FennoLorSDK.getResourceString("parameter_error");
                FennoLorSDK.showDialogError(errorDesc, null);
            }
        }
        else {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam="
                    + requestParam + ",responseParam=" + responseString + "}");
            // A true result ends handling with no dialog.
            if (FennoLorSDK.checkErrorType(retCode)) {
                return;
            }
            String errorDesc = "";
            if (responseMap.containsKey("errormsg")) {
                errorDesc = responseMap.get("errormsg");
            }
            String errorString = ErrorConstant.GetErrorDesc(retCode, errorDesc);
            FennoLorSDK.showDialogError(errorString, null);
            ZLLog.getInstance().d("GetCaptchaRandKeyResponse" + " error: " + retCode);

        }
    }

    @Override
    public void onError(String errorCode) {
        // errorCode is used as a resource key for the dialog text.
        String networkErrorDesc = FennoLorSDK.getResourceString(errorCode);
        FennoLorSDK.showDialogError(networkErrorDesc, null);
    }
}
