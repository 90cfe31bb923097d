/*
 * Handles the server's reply to the signature request made during SDK initialisation. The JSON
 * body is read into a string map, the shared progress dialog is closed, and the code branches on
 * "retcode". On "0" it stores "sig" and "life" in FennoLorSDK.mAccountInfo, then passes control to
 * the supplied callback so initialisation can continue. Other outcomes reset
 * FennoLorSDK.mInitStatus to UNINITED, unless it is already INITED, and report INIT_GET_SIG_ERROR
 * to FennoLorSDK.mListener. On a transport error it moves to the next server URL and repeats the
 * request with the same callback.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;

import java.util.Map;

public class GetSignResponse extends HttpResponseListener {
    private static final String TAG = "GetSignResponse";

    protected Activity mContext;
    /**
     * Continuation run after the signature is saved; onError passes it back into getSignInfo, so
     * it survives every retry against another server.
     */
    protected ZLGetHttpInfoCallbackListener zlGetHttpInfoCallbackListener;

    public GetSignResponse(Activity context, ZLGetHttpInfoCallbackListener zlGetHttpInfoCallbackListener) {
        mContext = context;
        this.zlGetHttpInfoCallbackListener = zlGetHttpInfoCallbackListener;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fennolor.sdk.http.HttpResponseListener#onResponse(java.lang.String)
     */
    @Override
    public void onResponse(String responseValue) {
        ZLLog.getInstance().d(TAG + " = " + responseValue);
        Map<String, String> responseMap = JSONUtil.getStringMap(responseValue);

        // An empty map is only logged; processing goes on, and since get("retcode") then yields
        // null, the response ends in the missing-retcode branch.
        if (responseMap.size() <= 0) {
            ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION,
                    "{url=" + url + "," + "requestParam=" + requestParam + "}");
        }

        FennoLorSDK.closeDialog();

        // 获取retCode
        String retCode = responseMap.get("retcode");
        // A null or empty retcode counts as a malformed reply and goes to the else branch, which
        // reports failure with no dialog.
        if (null != retCode && !("".equals(retCode))) {
            if (!retCode.equals("0")) {
                ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE,
                        "{url=" + url + "," + "requestParam=" + requestParam + "," + "responseParam=" + responseValue + "}");
                // When checkErrorType returns true this method stops here, so no error dialog is
                // shown and the init listener is not notified.
                if (FennoLorSDK.checkErrorType(retCode)) {
                    return;
                }

                String errorDesc = "";
                if (responseMap.containsKey("errormsg")) {
                    errorDesc = responseMap.get("errormsg");
                }
                // The text combines the retcode with the server's "errormsg", or with an empty
                // description when that key is absent.
                String errorStr = ErrorConstant.GetErrorDesc(retCode, errorDesc);
                FennoLorSDK.showDialogError(errorStr, new ZLCallbackListener() {
                    @Override
                    public void onResponse(ZLSDKStatusCode zlSDKStatusCode, String data) {
                        // Runs when the error dialog calls back: an SDK that is already INITED is
                        // left alone, otherwise it drops to UNINITED and the listener receives the
                        // failing retcode.
                        if (FennoLorSDK.mInitStatus != InitStatus.INITED) {
                            FennoLorSDK.mInitStatus = InitStatus.UNINITED;
                            if (null != FennoLorSDK.mListener)
                                FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_GET_SIG_ERROR,
                                        "getsignalinfo retcode : " + retCode);
                        }
                    }
                });

                ZLLog.getInstance().d(TAG + " error: " + retCode);
            } else {
                try {
                    // Both values are saved before the continuation runs; an exception from
                    // saving, or from the continuation itself since it is inside the same try,
                    // lands in the catch below.
                    FennoLorSDK.mAccountInfo.SaveSignature(responseMap.get("sig"));
                    FennoLorSDK.mAccountInfo.SaveSignLife(responseMap.get("life"));
                    ZLLog.getInstance().i(LogStep.STEPCODE_INIT_SUCCESS, "{sig=" +
                            responseMap.get("sig") + "}");

                    // 将初始化后续的逻辑交给回调来进行处理
                    if (zlGetHttpInfoCallbackListener != null) {
                        zlGetHttpInfoCallbackListener.onResponse();
                    }
                } catch (Exception e) {
                    FennoLorSDK.showDialogError(FennoLorSDK.getResourceString
                                    ("parameter_error"),
                            new ZLCallbackListener() {
                                @Override
                                public void onResponse(ZLSDKStatusCode zlSDKStatusCode, String data) {
                                    if (FennoLorSDK.mInitStatus != InitStatus.INITED) {
                                        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
                                        // Unlike the non-zero retcode path, the status is reset
                                        // regardless but the listener is told only when the dialog
                                        // reports SDK_SELF_LOGIC_EXECUTE_SUCCESS.
                                        if (zlSDKStatusCode == ZLSDKStatusCode.SDK_SELF_LOGIC_EXECUTE_SUCCESS
                                                && null !=
                                                FennoLorSDK.mListener)
                                            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_GET_SIG_ERROR,
                                                    "getsignalinfo retcode exists " +
                                                            "exception");
                                    }
                                }
                            });
                }
            }
        } else {
            ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE,
                    "{url=" + url + "," + "requestParam=" + requestParam + "," + "responseParam=" + responseValue + "}");
            if (FennoLorSDK.mInitStatus != InitStatus.INITED) {
                FennoLorSDK.mInitStatus = InitStatus.UNINITED;
                if (null != FennoLorSDK.mListener) {
                    FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_GET_SIG_ERROR, "getSignaInf call back error!");
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.fennolor.sdk.http.HttpResponseListener#onError(java.lang.String)
     */
    @Override
    public void onError(String errorMsg) {
        FennoLorSDK.closeDialog();

        // changeNextUrl calls onNext while another server address remains, which re-issues the
        // request and loops back here on each failure, and calls onFinish once the addresses are
        // exhausted.
        HttpConstant.changeNextUrl(new HttpConstant.UrlCallback() {
            @Override
            public void onNext() {
                FennoLorSDK.getSignInfo(zlGetHttpInfoCallbackListener);
            }

            @Override
            public void onFinish() {
                if (FennoLorSDK.mInitStatus != InitStatus.INITED) {
                    // 记录日志：腾讯 httpDNS 解析已完成，未能通过腾讯 httpDNS 解析的 ip 获取的 sign 信息
                    ZLLog.getInstance().d("腾讯 httpDNS 解析已完成，未能通过腾讯 httpDNS 解析的 ip 获取的 sign 信息");

                    FennoLorSDK.mInitStatus = InitStatus.UNINITED;
                    if (null != FennoLorSDK.mListener) {
                        // The failure message is the current server index as text, for example
                        // "2", not an error description.
                        FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_GET_SIG_ERROR,
                                String.valueOf(HttpConstant.getZlSvrIndex()));
                    }
                }
            }
        });
    }
}
