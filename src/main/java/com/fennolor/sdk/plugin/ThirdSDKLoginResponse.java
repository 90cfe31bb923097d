/*
 * Handles the server reply to a third-party login request. The JSON body is parsed into a string
 * map, the shared loading dialog is closed, and the "retcode" field decides the outcome. A "0"
 * code reports step "1110" and passes the whole map to FennoLorSDK.dealPwdLoginSuccess. Any other
 * result reports "1111" and shows an error dialog, unless checkErrorType has already taken it.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.log.utils.DaizongUtil;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;

import java.util.Map;

public class ThirdSDKLoginResponse extends HttpResponseListener
{
  private static final String TAG = "ThirdSDKLoginResponse";
  /**
   * Activity handed to dealPwdLoginSuccess when the login succeeds.
   */
  protected Activity mContext;
  
  public ThirdSDKLoginResponse(Activity context)
  {
    mContext = context;
  }
  
  public void onResponse(String response)
  {
    ZLLog.getInstance().d("ThirdSDKLoginResponse=" + response);
    
    Map<String, String> params = JSONUtil.getStringMap(response);
    
    // An empty map is only logged here. The lookup below then finds no retcode and takes the early
    // return.
    if (params.size() <= 0)
    {
      ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{url=" + url + ",requestParam=" + requestParam + "}");
    }
    
    FennoLorSDK.closeDialog();
    
    String retCode = params.get("retcode");
    if ((retCode == null) || ("".equals(retCode)))
    {
      DaizongUtil.dzLogStepLogReport("1111", "", "三方登录");
      
      ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + response + "}"); return;
    }
    
    if (!retCode.equals("0"))
    {
      DaizongUtil.dzLogStepLogReport("1111", "", "三方登录");
      
      ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + response + "}");
      // When checkErrorType returns true, the code counts as handled elsewhere and no dialog is
      // shown here.
      if (FennoLorSDK.checkErrorType(retCode)) {
        return;
      }
      // For code 10072, a non-empty forbid_message is shown verbatim. Otherwise the description
      // built from errormsg is shown.
      if ("10072".equals(retCode))
      {
        String forbidMessage = params.get("forbid_message");
        if ((forbidMessage == null) || ("".equals(forbidMessage)))
        {
          String errorStr = params.containsKey("errormsg") ? params.get("errormsg") : "";
          FennoLorSDK.showDialogError(ErrorConstant.GetErrorDesc(retCode, errorStr), null);
          return;
        }
        
        FennoLorSDK.showDialogError(forbidMessage, null);
        return;
      }
      
      String errorStr = params.containsKey("errormsg") ? params.get("errormsg") : "";
      FennoLorSDK.showDialogError(ErrorConstant.GetErrorDesc(retCode, errorStr), null);
      ZLLog.getInstance().d("ThirdSDKLoginResponse error: " + retCode);
      return;
    }
    
    DaizongUtil.dzLogStepLogReport("1110", "", "三方登录");
    
    FennoLorSDK.dealPwdLoginSuccess(mContext, params, null);
  }
  
  public void onError(String errorCode)
  {
    DaizongUtil.dzLogStepLogReport("1111", "", "三方登录");
    
    ZLLog.getInstance().d("ThirdSDKLoginResponse　errorCode=" + errorCode);
    
    // A transport failure clears the logged-in flag, then shows the text looked up with the error
    // code as a resource key.
    FennoLorSDK.mAccountInfo.setIsLogined(false);
    
    FennoLorSDK.showDialogError(FennoLorSDK.getResourceString(errorCode), null);
  }
}
