/*
 * Turns the server's reply to a real-name binding request into a result map and passes it to a
 * CustomActionListener under the action name "bind_real_name". onResponse parses the JSON body. On
 * retcode "0", it writes the returned token and profile fields into the stored current account,
 * but only when the returned openid matches that account's userid; otherwise it reports
 * UNKNOWN_ERROR. onError turns transport error keys into error codes. Both callbacks close the SDK
 * loading dialog first.
 */
package com.fennolor.sdk.presenter;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.presenter.constant.CustomActionErrorCode;
import com.fennolor.sdk.presenter.listeners.CustomActionListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class BindRealNameResponse extends HttpResponseListener {
    public static final String TAG = "BindRealNameResponse";
    /**
     * May be null; both callbacks check it before reporting.
     */
    private final CustomActionListener mListener;

    /**
     * bindrealname 本地回调接口
     * @param listener
     */
    public BindRealNameResponse(CustomActionListener listener){
        this.mListener = listener;
    }

    @Override
    public void onResponse(String response) {
        FennoLorSDK.closeDialog();
        ZLLog.getInstance().d(TAG + "= " + response);
        Map<String,String> responseMap = JSONUtil.getStringMap(response);
        // An empty map is only logged. Processing goes on, retcode is then missing, and the result
        // becomes UNKNOWN_ERROR.
        if (responseMap.size() <= 0) {
            ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{url=" + url + ",requestParam=" + requestParam + "}");
        }
        HashMap<String, String> bindRetMap = new HashMap<String,String>();
        // This default message stays for a missing retcode and for a success that cannot be
        // applied to the local account.
        String errorMsg = "unknown error";
        String retCode = responseMap.get("retcode");
        if (retCode == null || retCode.equals("")) {
            retCode = CustomActionErrorCode.UNKNOWN_ERROR;
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + response + "}");
        }
        else if (retCode.equals("0")) {
            Map<String, String> oldParams;
            if (FennoLorSDK.getAccountInfo() != null && FennoLorSDK.getAccountInfo().getCurAccount() != null) {
                AccountKey key  = FennoLorSDK.getAccountInfo().getCurAccount();
                oldParams = FennoLorSDK.getAccountInfo().getAccountMap(key);
                // A success is turned into UNKNOWN_ERROR when the stored map is empty or belongs
                // to someone else; for example, openid "123" against stored userid "456" fails.
                if (oldParams == null || oldParams.isEmpty() || !StringUtil.formatString(responseMap.get("openid")).equals(oldParams.get("userid"))) {
                    retCode = CustomActionErrorCode.UNKNOWN_ERROR;
                }
                else {
                    errorMsg = StringUtil.formatString(responseMap.get("errormsg"));
                    String userType = StringUtil.formatString(responseMap.get("usertype"));
                    oldParams.put("token", StringUtil.formatString(responseMap.get("token")));
                    oldParams.put("userid", StringUtil.formatString(responseMap.get("openid")));
                    oldParams.put("usertype", userType);
                    oldParams.put("showname", StringUtil.formatString(responseMap.get("showname")));
                    oldParams.put("showtype", StringUtil.formatString(responseMap.get("showtype")));
                    oldParams.put("cellphone", StringUtil.formatString(responseMap.get("cellphone")));
                    oldParams.put("email", StringUtil.formatString(responseMap.get("email")));
                    // The account is removed and saved again under the returned type, so usertype
                    // must be numeric, or Integer.parseInt throws.
                    FennoLorSDK.getAccountInfo().removeAccountType(key);
                    FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.parseInt(userType), oldParams);
                }
            }
            else{
                retCode = CustomActionErrorCode.UNKNOWN_ERROR;
            }
        }
        else {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + response + "}");
            // The server's errormsg is passed on as it is and may be null if absent.
            errorMsg = responseMap.get("errormsg");
        }
        bindRetMap.put("retCode", retCode);
        bindRetMap.put("errorMsg", errorMsg);
        // The real-name status and the auth counts are copied whatever the outcome, each passed
        // through formatString.
        bindRetMap.put("realNameStatus",StringUtil.formatString(responseMap.get("realnameStatus")));
        bindRetMap.put("maxAuthCount",StringUtil.formatString(responseMap.get("maxAuthCount")));
        bindRetMap.put("authCount",StringUtil.formatString(responseMap.get("authCount")));
        if(mListener != null){
            mListener.onListener("bind_real_name",bindRetMap);
        }
    }

    @Override
    public void onError(String errorMsg) {
        FennoLorSDK.closeDialog();
        String retCode;
        // errorMsg is either a resource key or plain text. The two network keys become localized
        // messages with NETWORK_ERROR or NETWORK_TIME_OUT, and any other non-empty text passes
        // through unchanged as INTERFACE_PARAMS_INCORRECT.
        if(errorMsg == null || errorMsg.equals("")){
            retCode = CustomActionErrorCode.UNKNOWN_ERROR;
            errorMsg = "unknown error";
        }
        else if(errorMsg.equals("info_msg_network_exception")){
            errorMsg = FennoLorSDK.getResourceString(errorMsg);
            retCode = CustomActionErrorCode.NETWORK_ERROR;
        }
        else if(errorMsg.equals("info_msg_network_timeout")){
            errorMsg = FennoLorSDK.getResourceString(errorMsg);
            retCode = CustomActionErrorCode.NETWORK_TIME_OUT;
        }
        else {
            retCode = CustomActionErrorCode.INTERFACE_PARAMS_INCORRECT;
        }
        HashMap<String,String> errorMap = new HashMap<>();
        errorMap.put("retCode",retCode);
        errorMap.put("errorMsg",errorMsg);
        if(mListener != null){
            mListener.onListener("bind_real_name",errorMap);
        }
    }
}
