/*
 * Receives WeChat SDK callback intents, turns a send-message response into a platform and state
 * result map, and hands that map to the listener held by ShareSDKManager. Both onCreate and
 * onNewIntent get the shared IWXAPI from WXShareManager, building it from the app id resource if
 * it is still null, then call handleIntent with this activity as the handler so the SDK calls
 * onReq or onResp. onResp passes the response through getResult, reads back a state string and
 * turns its sign into cancel, success or failure. Both callbacks end with finish(), so the
 * activity closes after handling a callback.
 */
package com.zalmemex.share.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zalmemex.share.ShareSDKManager;
import com.zalmemex.share.listeners.ShareSDKListener;
import com.zalmemex.share.managers.WXShareManager;
import com.zalmemex.share.utils.ShareLogStep;
import com.zalmemex.share.utils.ShareSDKConstant;
import com.fennolor.log.ZLLog;

import java.util.HashMap;
import java.util.Map;

public class ShareSDKWXEntryActivity extends Activity implements IWXAPIEventHandler{
    /**
     * Prefixed to the debug log line that prints the raw result map in onResp.
     */
    private static final String TAG = ShareSDKWXEntryActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXShareManager.getIWXAPI();
        // If the shared API has not been created yet (a fresh process), it is built with the app id
        // the share init reads from the zl_share_wx_app_id string before the intent is handled.
        if(api == null){
            WXShareManager.getInstance(this, getString(getResources().getIdentifier("zl_share_wx_app_id", "string", getPackageName())));
            api = WXShareManager.getIWXAPI();
        }
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes a later getIntent() return this delivery instead of
        // the one that first launched the activity.
        setIntent(intent);
        IWXAPI api = WXShareManager.getIWXAPI();
        if(api == null){
            WXShareManager.getInstance(this, getString(getResources().getIdentifier("zl_share_wx_app_id", "string", getPackageName())));
            api = WXShareManager.getIWXAPI();
        }
        api.handleIntent(intent, this);

    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not processed; the activity only closes.
        finish();


    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only send-message responses reach the listener; any other response type just closes the
        // activity.
        if(baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
            ShareSDKListener listener = ShareSDKManager.getShareSDKListener();
            if(listener != null){
                Map<String, String> map = getResult(baseResp);
                ZLLog.getInstance().d(TAG +" WX onResp result: " + map);
                // getResult puts a state in every branch, so this is non-null for its maps;
                // removing it leaves only openId, transaction and the outcome fields in map.
                String state = map.remove("state");
                if(state != null){
                    int stateValue = Integer.parseInt(state);
                    Map<String, String> resultMap = new HashMap<>();
                    // Traced values: ERR_USER_CANCEL yields "1", so cancel; ERR_OK yields "0", so
                    // success; every other code yields "-1" and falls to the failure branch.
                    if(stateValue > 0){
                        ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_WX_CANCEL, "");
                        resultMap.put(ShareSDKListener.SHARE_PLATFORM_TAG, "wx");
                        resultMap.put(ShareSDKListener.SHARE_STATE_TAG, ShareSDKConstant.ShareSDKStateCode.SHARE_CANCEL.getValue());
                    }else if(stateValue == 0){
                        ZLLog.getInstance().d(ShareLogStep.STEPCODE_SHARE_WX_SUCCESS, "");
                        resultMap.put(ShareSDKListener.SHARE_PLATFORM_TAG, "wx");
                        resultMap.put(ShareSDKListener.SHARE_STATE_TAG, ShareSDKConstant.ShareSDKStateCode.SHARE_SUCCESS.getValue());
                    }else{
                        // On failure the listener receives the error code as well, while the
                        // message text only goes to the error log.
                        ZLLog.getInstance().e(ShareLogStep.STEPCODE_SHARE_WX_FAIL, "{errorCode=" + map.get("errorCode")+",errorMsg=" + map.get("errorMsg")+"}");
                        resultMap.put(ShareSDKListener.SHARE_PLATFORM_TAG, "wx");
                        resultMap.put(ShareSDKListener.SHARE_STATE_TAG, ShareSDKConstant.ShareSDKStateCode.SHARE_FAILED.getValue());
                        resultMap.put(ShareSDKListener.ERROR_CODE_TAG, map.get("errorCode"));
                    }
                    listener.onListener(resultMap);
                }
            }
        }
        finish();

    }

    /**
     * Builds the raw outcome map, copying openId and transaction unchanged (a null field becomes a
     * null value, which HashMap allows). It then adds a state of "1" for cancel, "0" for success
     * or "-1" for anything else. Each "-1" case also stores errorCode as the decimal errCode plus
     * a fixed errorMsg.
     */
    private Map<String, String> getResult(BaseResp resp){
        Map<String, String> map = new HashMap<>();
        String openId = resp.openId;
        String transaction = resp.transaction;
        map.put("openId", openId);
        map.put("transaction", transaction);
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                map.put("state", "-1");
                map.put("errorCode", String.valueOf(resp.errCode));
                map.put("errorMsg", "\u5fae\u4fe1\u6388\u6743\u5931\u8d25");
                break;
            case BaseResp.ErrCode.ERR_COMM:
                map.put("state", "-1");
                map.put("errorCode", String.valueOf(resp.errCode));
                map.put("errorMsg", "\u7f51\u7edc\u8fde\u63a5\u5931\u6548");
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                map.put("state", "-1");
                map.put("errorCode", String.valueOf(resp.errCode));
                map.put("errorMsg", "\u5fae\u4fe1\u5206\u4eab\u5931\u8d25");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                map.put("state", "1");
                break;
            case BaseResp.ErrCode.ERR_OK:
                map.put("state", "0");
                // This success text is not read by onResp, which uses only state.
                map.put("result", "\u5fae\u4fe1\u5206\u4eab\u6210\u529f");
                break;
            case BaseResp.ErrCode.ERR_BAN:
                map.put("state", "-1");
                map.put("errorCode", String.valueOf(resp.errCode));
                map.put("errorMsg", "\u5fae\u4fe1\u7981\u6b62\u9519\u8bef");
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                map.put("state", "-1");
                map.put("errorCode", String.valueOf(resp.errCode));
                map.put("errorMsg", "\u5fae\u4fe1\u4e0d\u652f\u6301\u8be5\u5206\u4eab");
                break;
            // Any error code not listed above is reported as a failure, with its own numeric code
            // passed through.
            default:
                map.put("state", "-1");
                map.put("errorCode", String.valueOf(resp.errCode));
                map.put("errorMsg", "\u672a\u77e5\u540d\u9519\u8bef");
                break;

        }
        return map;
    }
}
