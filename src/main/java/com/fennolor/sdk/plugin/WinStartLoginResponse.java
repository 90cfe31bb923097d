/*
 * Drives a PC login that starts from an identifier given at construction. The first server reply
 * is checked on "rescode", and on "0" the user is asked to confirm in a dialog. Confirming starts
 * a chain of callbacks: a network check, FennoLorSDK.checkSignature, a loading dialog, then an
 * asynchronous device id lookup. If a token is saved for the current account, a token login is
 * posted to /api/loginwithtoken and its reply goes to WinLoginWithTokenResponse. If no token is
 * saved, the user is sent to the sign-in screen instead.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.Map;

public class WinStartLoginResponse extends HttpResponseListener
{
  private static final String TAG = WinStartLoginResponse.class.getSimpleName();
  protected Activity mContext;
  /**
   * Identifier from the constructor. It is sent unchanged as the "uuid" parameter of the token
   * login.
   */
  protected String mWinLoginStr;
  
  public WinStartLoginResponse(Activity context, String dataUUID)
  {
    mContext = context;
    mWinLoginStr = dataUUID;
  }
  
  public void onResponse(String response)
  {
    ZLLog.getInstance().d(TAG + "=" + response);
    
    Map<String, String> params = JSONUtil.getStringMap(response);
    
    if (params.size() <= 0)
    {
      ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{url=" + url + ",requestParam=" + requestParam + "}");
    }
    
    FennoLorSDK.closeDialog();
    
    // This reply keys its status as "rescode", while the token-login reply uses "retcode".
    String resCode = params.get("rescode");
    if ((resCode == null) || ("".equals(resCode)))
    {
      ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + response + "}");
      return;
    }
    else if (!resCode.equals("0"))
    {
      ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + response + "}");
      if (FennoLorSDK.checkErrorType(resCode)) {
        return;
      }
      if ("10072".equals(resCode))
      {
        String forbidMessage = params.get("forbid_message");
        if ((forbidMessage == null) || ("".equals(forbidMessage)))
        {
          String errorStr = params.containsKey("errormsg") ? params.get("errormsg") : "";
          FennoLorSDK.showDialogError(ErrorConstant.GetErrorDesc(resCode, errorStr), null);
          return;
        }
        
        FennoLorSDK.showDialogError(forbidMessage, null);
        return;
      }
      
      // The general failure dialog takes its detail text from the "messige" field, while the 10072
      // fallback above uses "errormsg".
      String errorStr = params.containsKey("messige") ? params.get("messige") : "";
      FennoLorSDK.showDialogError(ErrorConstant.GetErrorDesc(resCode, errorStr), null);
      ZLLog.getInstance().d("WinStartLoginResponse error: " + resCode);
      return;
    }
    // Only the confirm button has an effect. Cancel, or any other status from the dialog, falls
    // through the callback and does nothing.
    FennoLorSDK.showUniversalDialog(mContext, null, FennoLorSDK.getResourceString("plugin_tip_pc_login_msg"), FennoLorSDK.getResourceString("zl_sdk_universal_content_confirm_text"), FennoLorSDK.getResourceString("zl_sdk_universal_content_cancel_text"), new ZLCallbackListener()
    {
      public void onResponse(ZLSDKStatusCode code, String msg)
      {
        if (code == ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM) {
          // With no network, the flow ends with a toast and sends no request. The loading dialog
          // has not been shown yet at this point.
          if (!DeviceUtil.isNetworkAvailable(mContext))
          {
            ZLLog.getInstance().d("WinStartLoginResponse win login isNetworkAvailable error!");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
          }
          else
          {
            FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener()
            {
              public void onResponse()
              {
                // The loading dialog opens only after the signature check calls back. closeDialog
                // closes it when the token-login reply reaches
                // WinLoginWithTokenResponse.onResponse.
                FennoLorSDK.showDialogLoading(WinStartLoginResponse.this.mContext);
                
                // extend_info is a JSON object holding memory, network access and an idfa that is
                // always empty. It is built before the device id lookup and captured by the inner
                // callback.
                final String extend_infoStr = JSONUtil.toJsonString(StringUtil.ofTable("memory", DeviceUtil.getSystemMemory(FennoLorSDK.getCurContext()), "network_access", DeviceUtil.getNetworkAccess(FennoLorSDK.getCurContext()), "idfa", ""));
                
                DeviceUtil.getDeviceId(new ZLCallbackListener()
                {
                  public void onResponse(ZLSDKStatusCode code, String msg)
                  {
                    // Any other device-id status ends the flow without sending a request or
                    // showing a message.
                    if (code == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS)
                    {
                      ZLLog.getInstance().d("WinStartLoginResponse token login start!");
                      
                      AccountKey accountKey = FennoLorSDK.getAccountInfo().getCurAccount();
                      String token = FennoLorSDK.getAccountInfo().getSaveToken(accountKey);
                      
                      // The token is read from storage for the current account key. A null or
                      // empty value leaves nothing to log in with.
                      if ((token == null) || (token.equals("")))
                      {
                        ZLLog.getInstance().d("WinStartLoginResponse win login get token is error!");
                        // If checkCurContext fails, the flow stops without navigating or showing a
                        // toast.
                        if (!FennoLorSDK.checkCurContext()) {
                          return;
                        }
                        
                        FennoLorSDK.gotoAccountSignFragment();
                        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_token_outofdate"));
                      }
                      else
                      {
                        String userid = accountKey.getUserId();
                        
                        // msg from the device-id callback becomes device_uuid, and mWinLoginStr
                        // becomes uuid. They are sent with the account's openid and token, the
                        // device details and the local signature.
                        Hashtable paramTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "openid", userid, "token", token, "device_uuid", msg, "device_type", DeviceUtil.getDeviceType(WinStartLoginResponse.this.mContext), "device_model", DeviceUtil.getDeviceModel(), "device_sys", DeviceUtil.getAndroidSysVersion(), "device_carrier", DeviceUtil.getDeviceCarrier(WinStartLoginResponse.this.mContext), "extend_info", extend_infoStr != null ? extend_infoStr : "", "sig", FennoLorSDK.getLocalSignature(), "uuid", WinStartLoginResponse.this.mWinLoginStr);
                        
                        WinLoginWithTokenResponse response = new WinLoginWithTokenResponse(WinStartLoginResponse.this.mContext);
                        
                        HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/loginwithtoken", paramTable, response);
                        
                        ZLLog.getInstance().d("WinStartLoginResponse token login http send!");
                      }
                    }
                  }
                });
              }
            });
          }
        }
      }
    });
  }
  
  public void onError(String errorCode)
  {
    // The error text is a resource string looked up with errorCode as the key.
    FennoLorSDK.showDialogError(FennoLorSDK.getResourceString(errorCode), null);
  }
}
