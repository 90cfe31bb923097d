/*
 * Handles the reply to the /api/loginwithtoken request that WinStartLoginResponse sends. The body
 * is parsed into a map and checked on "retcode". A failure goes through checkErrorType, then the
 * 10072 forbid message, then a dialog built from errormsg. On "0", the token, openid, user type
 * and display fields are copied into a new map and stored through mAccountInfo.saveAccountInfo.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class WinLoginWithTokenResponse extends HttpResponseListener
{
  private static final String TAG = "WinLoginWithTokenResponse";
  protected Activity mContext;
  
  public WinLoginWithTokenResponse(Activity context)
  {
    mContext = context;
  }
  
  public void onResponse(String response)
  {
    ZLLog.getInstance().d("WinLoginWithTokenResponse=" + response);
    
    Map<String, String> params = JSONUtil.getStringMap(response);
    
    // An empty map is only logged. retcode is then null, and the next branch returns with just a
    // log entry.
    if (params.size() <= 0)
    {
      ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{url=" + url + ",requestParam=" + requestParam + "}");
    }
    
    FennoLorSDK.closeDialog();
    
    String retCode = params.get("retcode");
    if ((retCode == null) || ("".equals(retCode)))
    {
      ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + response + "}");
      return;
    }
    else if (!retCode.equals("0"))
    {
      ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + response + "}");
      if (FennoLorSDK.checkErrorType(retCode)) {
        return;
      }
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
      ZLLog.getInstance().d("WinLoginWithTokenResponse error: " + retCode);
      return;
    }
    try
    {
      // usertype must be a decimal integer. parseInt below throws on anything else, for example
      // "2a", and the catch then shows the parameter_error dialog instead of saving.
      String userType = StringUtil.formatString(params.get("usertype"));
      
      Map<String, String> ext_param = new HashMap();
      ext_param.put("token", StringUtil.formatString(params.get("token")));
      // The server's openid is stored under the "userid" key.
      ext_param.put("userid", StringUtil.formatString(params.get("openid")));
      ext_param.put("usertype", userType);
      ext_param.put("showname", StringUtil.formatString(params.get("showname")));
      ext_param.put("showtype", StringUtil.formatString(params.get("showtype")));
      
      // The account is saved only if parseInt succeeds. Any exception while building the map or
      // saving lands in the catch.
      FennoLorSDK.mAccountInfo.saveAccountInfo(Integer.parseInt(userType), ext_param);
      ZLLog.getInstance().d("WinLoginWithToken success! win login success!");
    }
    catch (Exception e)
    {
      ZLLog.getInstance().d("WinLoginWithToken exists exception error! " + e.getMessage());
      FennoLorSDK.showDialogError(FennoLorSDK.getResourceString("parameter_error"), null);
    }
  }
  
  public void onError(String errorCode)
  {
    // Unlike the third-party login listener, a transport error here leaves the logged-in flag
    // unchanged.
    FennoLorSDK.showDialogError(FennoLorSDK.getResourceString(errorCode), null);
  }
}
