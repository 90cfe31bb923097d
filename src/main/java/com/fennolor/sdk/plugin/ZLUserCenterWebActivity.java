/*
 * Shows a user-center web page in a WebView and lets that page push account changes back into the
 * SDK. onCreate first fixes the screen mode: landscape gets a fullscreen window and model 0, and
 * portrait keeps model 1. It then sets up the WebView with no cache, JavaScript enabled and the
 * "usercenter" bridge. It loads the page only after an asynchronous device id lookup, using a
 * query built from the intent extras and SDK state. MyWebViewClient shows a loading dialog when it
 * is created and closes the screen with an error dialog if no page finishes within 15 seconds.
 * ObjectForJS is what the page calls to update the stored account, close the screen or remove the
 * account and log out.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountSaveInfo;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.view.dialogs.ZLUniversalDialog;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;

public class ZLUserCenterWebActivity extends Activity
{
    
    /**
     * Used only as the tag for the warning logged when the query parameters cannot be encoded.
     */
    private static final String TAG = ZLUserCenterWebActivity.class.getSimpleName();
    
    /**
     * Sent to the server as the "model" query parameter, either "1" or "0"; it must be set before
     * the device id callback builds the query.
     */
    private int model = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {        
        super.onCreate(savedInstanceState);
        // Registers this screen with the SDK so that clearActivities can reach it; onDestroy
        // undoes this.
        FennoLorSDK.addActivity(this);
        int viewID = FennoLorSDK.getResourceId("zl_sdk_user_center_web_view", "layout");
        // A missing layout resource comes back as an id of zero or less, so the screen clears the
        // SDK activities instead of inflating anything.
        if (viewID <= 0)
        {
            FennoLorSDK.clearActivities();
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            model = 0;
            // requestWindowFeature has to run before setContentView further down, or Android
            // throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // layoutInDisplayCutoutMode exists only from API 28, so the cutout setting is skipped
            // on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes(); // 获取属性
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; // 设置后，显示区域可以延申至刘海区域
                getWindow().setAttributes(attrs);
            }
            // Hides the status and navigation bars, and sticky immersive mode lets them come back
            // only briefly after a swipe.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        setContentView(viewID);
        Intent intent = getIntent();
        final WebView webView = findViewById(FennoLorSDK.getResourceId("zl_sdk_user_center_web_view_content"));
        // Together with clearCache(true), this makes every visit fetch the page from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        // Building MyWebViewClient at once shows the loading dialog and starts the 15-second
        // timer, so the device id lookup below counts against that limit.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // The page calls the @JavascriptInterface methods of ObjectForJS as
        // usercenter.methodName(...).
        webView.addJavascriptInterface(new ObjectForJS(), "usercenter");
        final Bundle bundle = intent.getExtras();
        // The userid, token and optional page path all come from these extras, so nothing can be
        // loaded without them.
        if (bundle == null)
        {
            ZLLog.getInstance().d("usercenter intent param error");
            FennoLorSDK.clearActivities();
            return;
        }
        // The page is loaded only on GET_DEVICE_ID_SUCCESS; any other status leaves the WebView
        // empty until the timer in MyWebViewClient fires.
        DeviceUtil.getDeviceId(new ZLCallbackListener(){
            @Override
            public void onResponse(ZLSDKStatusCode statusCode, String response) {
                if (statusCode == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
                    // ofTable is given alternating key and value arguments; response is the device
                    // id, and model goes in as "0" or "1".
                    Hashtable<String, String> argTb = StringUtil.ofTable("appid", HttpConstant.getZlAppId(), "openid",
                            bundle.getString("userid"), "sig", FennoLorSDK.getLocalSignature(), "device_uuid", response,
                            "token", bundle.getString("token"), "device_type", DeviceUtil.getDeviceType(ZLUserCenterWebActivity.this), "device_os", DeviceUtil.getAndroidSysVersion(), "payflag",
                            FennoLorSDK.getPayFlag(), "ext_from_auany", UserExtInfoConstant.getUserAuanyExtInfoStr(), "model", String.valueOf(model));
                    try
                    {
                        String pageUrl = bundle.getString("urlfunadd");
                        // If the extra is missing or empty, the default path is used, giving the
                        // server base URL +
                        // "/newusercenter/getusercenterjsp?appid=...&openid=...".
                        if(pageUrl == null || pageUrl.isEmpty()){
                            pageUrl = "/newusercenter/getusercenterjsp";
                        }
                        pageUrl = HttpConstant.getZlSvrUrl()+pageUrl;
                        webView.loadUrl(pageUrl+"?"+StringUtil.formatParams(argTb));
                        String url = pageUrl+"?"+StringUtil.formatParams(argTb);
                        ZLLog.getInstance().d(LogStep.STEPCODE_USERCENTER, "{url=" + url + "}");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // If encoding fails, no URL is loaded, and the timer later reports the
                        // error.
                        Log.w(TAG, "", e);
                    }
                    ZLLog.getInstance().d("ZLUserCenterWebActivity start. param = " + argTb);
                }
            }
        });

    }
    
    /**
     * Tracks whether a page is still loading, so that a one-shot 15-second timer can close the
     * screen when loading stalls.
     */
    private class MyWebViewClient extends WebViewClient
    {
        private Handler mHandler;
        
        private Runnable mTimer;
        
        /**
         * Starts as true, so the time before the first onPageStarted also counts as loading.
         */
        private boolean isPageLoading = true;

        public MyWebViewClient()
        {
            ZLUserCenterWebActivity.this.showProgressDialog();
            mHandler = new Handler();
            mTimer = new Runnable()
            {
                @Override
                public void run()
                {
                    // Runs once, 15 s after construction, and acts only if no page has finished,
                    // no SSL error has ended the load and the activity is still alive.
                    if (isPageLoading && !isDestroyed())
                    {
                        if (mHandler != null)
                        {
                            mHandler.removeCallbacks(mTimer);
                            mHandler = null;
                        }
                        if(mTimer != null){
                            mTimer = null;
                        }
                        ZLUserCenterWebActivity.this.dismissProgressDialog();
                        FennoLorSDK.clearActivities();
                        // The dialog is built on FennoLorSDK.mContext rather than on this
                        // activity.
                        final ZLUniversalDialog dialog = new ZLUniversalDialog(FennoLorSDK.mContext, FennoLorSDK.getResourceString("plugin_tip_title"),
                                FennoLorSDK.getResourceString("gamecenter_auth_response_error"), null,  FennoLorSDK.getResourceString("plugin_tip_sure"));
                        dialog.setCancelable(false);
                        dialog.setConfirmListener(new ZLUniversalDialog.ConfirmListener() {
                            @Override
                            public void onListener() {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            };
            // 15000 ms is 15 seconds. The timer is posted only once per client, so page loads
            // after it has run are not watched.
            mHandler.postDelayed(mTimer, 15000);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            ZLUserCenterWebActivity.this.dismissProgressDialog();
            // Clearing the flag makes a timer that fires later do nothing.
            isPageLoading = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            ZLLog.getInstance().d("ZLUserCenterWebActivity " + url);
            // Each new navigation counts as loading again until its onPageFinished.
            isPageLoading = true;
        }
        
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // A page with a certificate error is not loaded. Clearing the flag keeps the timer
            // from showing the error dialog for this case.
            handler.cancel();
            isPageLoading = false;
        }
    }
    
    /**
     * Methods called from the page's JavaScript; WebView runs them on its own background thread,
     * not the UI thread.
     */
    private class ObjectForJS
    {
        @JavascriptInterface
        public void updateTokenToClient(String userid, String showname, String showtype, String usertype, String token,
            String cellphone, String email, String reserved)
        {
            if (FennoLorSDK.mAccountInfo == null)
            {
                ZLLog.getInstance().d("ZLUserCenterWebActivity updateTokenToClient account info is null");
                return;
            }
            AccountKey account = FennoLorSDK.mAccountInfo.getCurAccount();
            if (account == null)
            {
                ZLLog.getInstance().d("ZLUserCenterWebActivity updateTokenToClient : cur account key is null");
                return;
            }
            Map<String, String> accountMap = FennoLorSDK.mAccountInfo.getAccountMap(account);
            if (accountMap == null || accountMap.isEmpty())
            {
                ZLLog.getInstance().d("ZLUserCenterWebActivity updateTokenToClient : account info is empty");
                return;
            }
            // The page may only refresh the account that is signed in now: the stored userid must
            // equal the one passed in.
            if (!accountMap.get("userid").equals(userid))
            {
                ZLLog.getInstance().d("ZLUserCenterWebActivity updateTokenToClient : update opendi not match local info");
                return;
            }
            accountMap.put("userid", userid);
            accountMap.put("token", token);
            accountMap.put("usertype", usertype);
            accountMap.put("showname", showname);
            accountMap.put("showtype", showtype);
            accountMap.put("cellphone", cellphone);
            accountMap.put("email", email);
            // The account entry is removed and saved again under the new type, so usertype must be
            // a decimal string such as "3", or Integer.valueOf throws.
            FennoLorSDK.mAccountInfo.removeAccountType(account);
            FennoLorSDK.mAccountInfo.saveAccountInfo(Integer.valueOf(usertype), accountMap);
            // Hands the updated map to the SDK's account refresh callback.
            FennoLorSDK.refreshAccountInfoCallBack(accountMap);
        }
        
        /**
         * 关闭界面
         */
        @JavascriptInterface
        public void closeUsercenter()
        {
            ZLLog.getInstance().d("ZLUserCenterWebActivity close web");
            FennoLorSDK.clearActivities();
        }
        
        /**
         * 关闭界面
         */
        @JavascriptInterface
        public void close()
        {
            // Does the same as closeUsercenter; the page can use either name.
            ZLLog.getInstance().d("ZLUserCenterWebActivity close web");
            FennoLorSDK.clearActivities();
        }
        
        /**
         * 韩国版定制，注销账号
         */
        @JavascriptInterface
        public void KoreaHTLogoutAccount()
        {
            AccountSaveInfo accountInfo = FennoLorSDK.getAccountInfo(); 
            if (accountInfo == null)
            {
                ZLLog.getInstance().d("ZLUserCenterWebActivity KoreaHTLogoutAccount account info is null");
                return;
            }
            AccountKey accountKey = accountInfo.getCurAccount();
            if (accountKey == null)
            {
                ZLLog.getInstance().d("ZLUserCenterWebActivity KoreaHTLogoutAccount : cur account key is null");
                return;
            }
            // The stored current account is removed before the SDK logs out, and then the SDK
            // listener gets ACCOUNT_WRITE_OFF with an empty message.
            accountInfo.removeAccountType(accountKey);
            FennoLorSDK.logout();
            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.ACCOUNT_WRITE_OFF, "");
        }
    }
    
    /**
     * Replaces the WebView's default JavaScript dialogs with native AlertDialogs.
     */
    private class MyWebChromeClient extends WebChromeClient
    {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(ZLUserCenterWebActivity.this);
            builder.setMessage(message).setPositiveButton(FennoLorSDK.getResourceString("plugin_tip_sure"), null);
            AlertDialog dialog = builder.create();
            dialog.show();
            // The alert is confirmed at once, so alert() in the page returns without waiting for a
            // tap; returning true tells WebView the dialog was handled.
            result.confirm();
            return true;
        }
        
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
        {
            // confirm() in the page waits until a button is tapped: the sure button returns true
            // and the cancel button returns false.
            new AlertDialog.Builder(ZLUserCenterWebActivity.this).setMessage(message)
                .setPositiveButton(FennoLorSDK.getResourceString("plugin_tip_sure"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.confirm();
                    }
                })
                .setNegativeButton(FennoLorSDK.getResourceString("plugin_tip_cancel"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        result.cancel();
                    }
                })
                .create()
                .show();
            return true;
        }
    }
    
    /**
     * The loading dialog belongs to FennoLorSDK, so it is shown and closed through it.
     */
    private void dismissProgressDialog()
    {
        FennoLorSDK.closeDialog();
    }
    
    private void showProgressDialog()
    {
        FennoLorSDK.showDialogLoading(this);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        FennoLorSDK.removeActivity(this);
    }
}
