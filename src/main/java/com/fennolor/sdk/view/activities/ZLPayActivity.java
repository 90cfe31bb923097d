/*
 * Hosts a payment page in a WebView and turns the payment method picked there into a native
 * payment flow, reporting every outcome to the listener registered with FennoLorSDK. onCreate sets
 * up the window, then initData builds the PaySDKManager with its result callback and reads the
 * ZLPayInfo from the intent extras. Only if the activity is not finishing does initView load the
 * server page with the order's parameters. The page calls back through two JavaScript bridges: one
 * closes the page, reported as a cancel, and one starts a payment. The static sCanSubmit flag
 * blocks a second payment while one is under way, and the pay info saved in FennoLorSDK lets the
 * result callback recover the order id.
 */
package com.fennolor.sdk.view.activities;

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
import android.view.KeyEvent;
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
import android.widget.Toast;

import com.zalmemex.pay.PaySDKManager;
import com.zalmemex.pay.listeners.PaySDKCallBackListener;
import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.GetAliPayBindInfoResponse;
import com.fennolor.sdk.plugin.GetTenPayBindInfoResponse;
import com.fennolor.sdk.plugin.GetWXPayBindInfoResponse;
import com.fennolor.sdk.plugin.ZLPayInfo;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class ZLPayActivity extends Activity {
	private static final String TAG = "ZLPayActivity";

	/**
	 * Extras key under which the caller must put a Serializable ZLPayInfo; initData fails the
	 * payment with PAY_PARAMS_PASS_ERROR when it is missing.
	 */
	public static final String sIntentTag = "payInfo";

	private PaySDKManager mPaySDKManager;
	private WebView mWebView;
	private Hashtable<String, String> mParamTable;

	/**
	 * Kept from the pay info so onPageFinished can check whether the paying account is a guest
	 * account.
	 */
	private String mOpenId;

	private ZLPayInfo mPayInfo;
	
	/**
	 * Sent to the server as the "model" query parameter; onCreate sets it to 0 in landscape and
	 * leaves 1 otherwise.
	 */
	private int model = 1; // 全屏:0, 半屏:1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FennoLorSDK.addActivity(this);

		// Layout and view ids are looked up by resource name at run time, so these names must
		// exist in the host app's resources or getIdentifier returns 0.
		int layoutId = getResources().getIdentifier("zl_sdk_pay_layout", "layout", getPackageName());
		int contentLayoutId = getResources().getIdentifier("zl_sdk_pay_layout_content", "id", getPackageName());
		
		// 以下这段代码设置全屏
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		// requestWindowFeature only works before setContentView, which is why the window is
		// configured ahead of loading the layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		  WindowManager.LayoutParams.FLAG_FULLSCREEN);

		    // Cutout mode exists only from API 28, so older devices skip it and keep the plain
		    // full-screen flag.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
		        WindowManager.LayoutParams lp = getWindow().getAttributes();
		        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;      // 设置后全面屏穿
		        getWindow().setAttributes(lp);
		    }

		    // 隐藏状态栏和导航栏，沉浸式全屏
		  getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		    model = 0;
		}
		
		setContentView(layoutId);

		mWebView = findViewById(contentLayoutId);

		// initData must come first: it creates mPaySDKManager and sets mPayInfo, both used by
		// initView and the JavaScript bridges.
		initData();
		// Every failure path in initData calls FennoLorSDK.clearActivities after reporting
		// PAY_FAIL; this check keeps initView from loading the page once the activity is
		// finishing.
		if (!isFinishing()) {
			initView();
		}
	}

	private void initView() {
		// WebView视图
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Caching is off and the cache is cleared so each visit fetches a fresh payment page for
		// the current order.
		mWebView.clearCache(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// The page reaches native code as window.usercenter for closing and window.payment for
		// starting a payment; methods called through these bridges run on a WebView background
		// thread, not the UI thread.
		mWebView.addJavascriptInterface(new ObjectForJS(), "usercenter");
		mWebView.addJavascriptInterface(new ObjectForPayJS(), "payment");

		// The page is loaded only after the device id arrives; if the lookup reports anything but
		// GET_DEVICE_ID_SUCCESS, nothing is loaded.
		DeviceUtil.getDeviceId(new ZLCallbackListener() {
			@Override
			public void onResponse(ZLSDKStatusCode type, final String deviceId) {
				if (type == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
					mParamTable = StringUtil.ofTable("appid", HttpConstant.getZlAppId(),
							"openid", mPayInfo.getOpenid(),
							"sig", FennoLorSDK.getLocalSignature(),
							"token", FennoLorSDK.getAccessToken(),
							"server_id", mPayInfo.getServer_id(),
							"product_id", mPayInfo.getProduct_id(),
							"amount", mPayInfo.getAmount(),
							"currency", mPayInfo.getCurrency(),
							"device_uuid", deviceId,
							"device_type", DeviceUtil.getDeviceType(ZLPayActivity.this),
							"device_os", DeviceUtil.getAndroidSysVersion(),
							"roleid", mPayInfo.getRoleId(),
							"ext_info", mPayInfo.getExtInfo(),
							"payflag", FennoLorSDK.getPayFlag(),
							"order_id", mPayInfo.getOrderId(),
							"callback_url", mPayInfo.getGm_callback_url(),
							"model", String.valueOf(model));

					try {
						String payUrl = HttpConstant.getZlSvrUrl();
                        payUrl += "/get_new_payjsp_with_openid";
						// formatParams can throw UnsupportedEncodingException; in that case the
						// error is only logged and no page is loaded.
						payUrl = payUrl + "?" + StringUtil.formatParams(mParamTable);
                        ZLLog.getInstance().d("url:" + payUrl);
						mWebView.loadUrl(payUrl);
					} catch (UnsupportedEncodingException e) {
						Log.w(TAG, "", e);
					}
					
					ZLLog.getInstance().d("ZLPayActivity start!");
				}
			}
		});
	}

	private void initData() {
		Map<String, String> paySDKParam = new HashMap<String, String>();

		// Together with the Tenpay and WeChat app ids, these parameters set up the payment manager
		// before any payment type is chosen.
		paySDKParam.put("paySupportType", String.valueOf(7));
		paySDKParam.put("tenAppId", HttpConstant.getTenpay_appid());
		paySDKParam.put("wxAppId", HttpConstant.getWxpay_appid());

		// The callback maps each payment result to one listener call and then always calls
		// clearActivities, even when no listener is registered.
		mPaySDKManager = PaySDKManager.getInstance(ZLPayActivity.this, paySDKParam, new PaySDKCallBackListener() {
			@Override
			public void onPayResponse(String payTypeStr, int payRet, Map<String, String> payResultMap) {
				ZLPayCallbackListener listener = FennoLorSDK.getZLPayCallbackListener();
				if (listener != null) {
					HashMap<String, String> out = new HashMap<String, String>();

					// The current pay info is the parameter table saved by callPaymentType, so for
					// a table whose order_id is "A1" the result carries orderId "A1"; with no
					// saved table the order id stays empty.
					Hashtable<String, String> payInfo = FennoLorSDK.get_curPayInfo();
					String orderId = "";
					if (payInfo != null && false == payInfo.isEmpty()) {
						String id = payInfo.get("order_id");
						if (id != null && "" != id) {
							orderId = id;
						}
					}
					out.put("orderId", orderId);
					String errorCode = "";

					// Each known type writes its payType, then branches on payRet: PAY_SUCCESS
					// reports PAY_SUCCESS, PAY_FAILED reports PAY_FAIL with the errorCode from the
					// result map, and any other value counts as a cancel.
					switch (payTypeStr) {
						case PaySDKCallBackListener.ALI_PAY_TYPE:
							out.put("payType", ZLPayCallbackListener.PayTypeEnum.ALI.getValue());
							Log.e(TAG, "onPayResponse ali pay");
							if (PaySDKCallBackListener.PAY_SUCCESS == payRet) {
								ZLLog.getInstance().i(LogStep.STEPCODE_PAY_SUCCESS, "{payType=ali,orderId=" + orderId + "}");
								listener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, out);
							} else if (PaySDKCallBackListener.PAY_FAILED == payRet) {
								// A missing errorCode becomes an empty string, so the errorCode
								// entry in out is never null.
								errorCode = payResultMap.get("errorCode");
								if (errorCode == null) {
									errorCode = "";
								}
								ZLLog.getInstance().i(LogStep.STEPCODE_PAY_FAIL, "{payType=ali,errorCode=" + errorCode + "}");
								out.put("errorCode", errorCode);
								listener.onResponse(ZLSDKStatusCode.PAY_FAIL, out);
								FennoLorSDK.thirdSDKCallbackPayErrorNotify("alipay", errorCode);
							} else { // 取消支付
								ZLLog.getInstance().i(LogStep.STEPCODE_PAY_CANCEL, "{payType=ali}");
								// On cancel, the SDK's cancelCode is passed only to
								// thirdSDKCallbackPayErrorNotify; the map sent to the listener has
								// no errorCode entry.
								String cancelCode = payResultMap.get("cancelCode");
								if (cancelCode != null) {
									errorCode = cancelCode;
								}
								listener.onResponse(ZLSDKStatusCode.PAY_CANCEL, out);
								FennoLorSDK.thirdSDKCallbackPayErrorNotify("alipay", errorCode);
							}
							break;
						case PaySDKCallBackListener.TEN_PAY_TYPE:
							out.put("payType", ZLPayCallbackListener.PayTypeEnum.QQ.getValue());
							Log.e(TAG, "onPayResponse ten pay");
							if (PaySDKCallBackListener.PAY_SUCCESS == payRet) {
								ZLLog.getInstance().i(LogStep.STEPCODE_PAY_SUCCESS, "{payType=qq,orderId=" + orderId + "}");
								listener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, out);
							} else if (PaySDKCallBackListener.PAY_FAILED == payRet) {
								errorCode = payResultMap.get("errorCode");
								if (errorCode == null) {
									errorCode = "";
								}
								ZLLog.getInstance().i(LogStep.STEPCODE_PAY_FAIL, "{payType=qq,errorCode=" + errorCode + "}");
								out.put("errorCode", errorCode);
								listener.onResponse(ZLSDKStatusCode.PAY_FAIL, out);
								FennoLorSDK.thirdSDKCallbackPayErrorNotify("tenpay", errorCode);
							} else { // 取消支付
								ZLLog.getInstance().i(LogStep.STEPCODE_PAY_CANCEL, "{payType=qq}");
								String cancelCode = payResultMap.get("cancelCode");
								if (cancelCode != null) {
									errorCode = cancelCode;
								}
								listener.onResponse(ZLSDKStatusCode.PAY_CANCEL, out);
								FennoLorSDK.thirdSDKCallbackPayErrorNotify("tenpay", errorCode);
							}
							break;
						case PaySDKCallBackListener.WX_PAY_TYPE:
							out.put("payType", ZLPayCallbackListener.PayTypeEnum.WX.getValue());
							Log.e(TAG, "onPayResponse wx pay");
							if (PaySDKCallBackListener.PAY_SUCCESS == payRet) {
								ZLLog.getInstance().i(LogStep.STEPCODE_PAY_SUCCESS, "{payType=wx,orderId=" + orderId + "}");
								listener.onResponse(ZLSDKStatusCode.PAY_SUCCESS, out);
							} else if (PaySDKCallBackListener.PAY_FAILED == payRet) {
								errorCode = payResultMap.get("errorCode");
								if (errorCode == null) {
									errorCode = "";
								}
								ZLLog.getInstance().i(LogStep.STEPCODE_PAY_FAIL, "{payType=wx,errorCode=" + errorCode + "}");
								out.put("errorCode", errorCode);
								listener.onResponse(ZLSDKStatusCode.PAY_FAIL, out);
								FennoLorSDK.thirdSDKCallbackPayErrorNotify("wechatpay", errorCode);
							} else { // 取消支付
								ZLLog.getInstance().i(LogStep.STEPCODE_PAY_CANCEL, "{payType=wx}");
								String cancelCode = payResultMap.get("cancelCode");
								if (cancelCode != null) {
									errorCode = cancelCode;
								}
								listener.onResponse(ZLSDKStatusCode.PAY_CANCEL, out);
								FennoLorSDK.thirdSDKCallbackPayErrorNotify("wechatpay", errorCode);
							}
							break;
						// An unrecognised type string is reported as a failure from the ANDROID
						// type with PAY_UNKNOWN_ERROR, and no third-party error notification is
						// sent.
						default:
							ZLLog.getInstance().e(LogStep.STEPCODE_PAY_UNKNOWN_TYPE, "{payType=" + payTypeStr + "}");
							String payErrorCode = ZLPayCallbackListener.PayErrorCodeEnum.PAY_UNKNOWN_ERROR.getValue();
							out.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
							out.put("errorCode", payErrorCode);
							listener.onResponse(ZLSDKStatusCode.PAY_FAIL, out);
							break;
					}
				}
				FennoLorSDK.clearActivities();
			}
		});

		Intent intent = getIntent();
		HashMap<String, String> resultMap = new HashMap<String, String>();

		// Each of the three parameter checks below reports the same result: PAY_FAIL with an empty
		// order id, payType ANDROID and PAY_PARAMS_PASS_ERROR.
		if (intent == null) {
			resultMap.put("orderId", "");
			resultMap.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
			resultMap.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_PARAMS_PASS_ERROR.getValue());
			payCallbackResponse(ZLSDKStatusCode.PAY_FAIL, resultMap);
			FennoLorSDK.clearActivities();
			return;
		}

		Bundle bundle = intent.getExtras();
		if (null == bundle) {
			resultMap.put("orderId", "");
			resultMap.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
			resultMap.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_PARAMS_PASS_ERROR.getValue());
			payCallbackResponse(ZLSDKStatusCode.PAY_FAIL, resultMap);
			FennoLorSDK.clearActivities();
			return;
		}
		mPayInfo = (ZLPayInfo) bundle.getSerializable(sIntentTag);

		// Beyond being present, the pay info needs a non-null order id and must pass its own
		// checkPayInfo before the page is loaded.
		if (null == mPayInfo || null == mPayInfo.getOrderId() || false == mPayInfo.checkPayInfo()) {
			resultMap.put("orderId", "");
			resultMap.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
			resultMap.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_PARAMS_PASS_ERROR.getValue());
			payCallbackResponse(ZLSDKStatusCode.PAY_FAIL, resultMap);
			FennoLorSDK.clearActivities();
			return;
		}

		mOpenId = mPayInfo.getOpenid();
	}

	/**
	 * Results are dropped when no listener is registered with FennoLorSDK.
	 */
	private void payCallbackResponse(ZLSDKStatusCode statusCode, HashMap<String, String> outMap) {
		ZLPayCallbackListener listener = FennoLorSDK.getZLPayCallbackListener();
		if (listener != null) {
			listener.onResponse(statusCode, outMap);
		}
	}

	/**
	 * The back key never navigates back within the WebView: it reports PAY_CANCEL with the order
	 * id and closes the payment flow; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				HashMap<String, String> outMap = new HashMap<String, String>();
				outMap.put("orderId", mPayInfo.getOrderId());
				outMap.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
				payCallbackResponse(ZLSDKStatusCode.PAY_CANCEL, outMap);
				FennoLorSDK.clearActivities();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Mirrors onCreate: closes any SDK dialog that might still be showing and unregisters the
		// activity added with addActivity.
		FennoLorSDK.dismiss();
		FennoLorSDK.removeActivity(this);
	}

	private class MyWebViewClient extends WebViewClient {
		// 15秒计时，页面仍在加载时超时关闭loadingDialog
		private Runnable mTimer;
		private Handler mHandler;

		/**
		 * Cleared by onPageFinished and onReceivedSslError, so a timer that fires after either of
		 * these leaves the dialog alone.
		 */
		private boolean isPageLoading = true;

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissProgressDialog();
			// For a guest account the user is shown a toast, built from two resource strings
			// around the open id, telling them to bind the account.
			if (FennoLorSDK.getAccountInfo().checkGuestUser(mOpenId)) {
				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_guest_account") + mOpenId + "，" + FennoLorSDK.getResourceString("info_bind_guest_account"));
			}
			isPageLoading = false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			ZLLog.getInstance().d(TAG + " " + url);
			showProgressDialog();
			isPageLoading = true;
			// Each page start creates a new handler and timer, so the 15-second limit is measured
			// from the latest navigation.
			mHandler = new Handler();
			mTimer = new Runnable() {
				@Override
				public void run() {
					if (isPageLoading) {
						if (null != mHandler) {
							mHandler.removeCallbacks(mTimer);
							mHandler = null;
						}
						if (null != mTimer) {
							mTimer = null;
						}
						FennoLorSDK.closeDialog();
					}
				}
			};
			mHandler.postDelayed(mTimer, 15000);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书校验失败时不继续加载
			handler.cancel();

			// The pending timer now sees the page as no longer loading and will not close the
			// dialog.
			isPageLoading = false;
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ZLPayActivity.this);
			builder.setMessage(message)
					.setPositiveButton(FennoLorSDK.getResourceString("plugin_tip_sure"), null);
			AlertDialog dialog = builder.create();
			dialog.show();
			result.confirm();// 因为没有绑定事件，需要强行confirm,否则页面会变黑显示不了内容。
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(ZLPayActivity.this).setMessage(message)
					.setPositiveButton(FennoLorSDK.getResourceString("plugin_tip_sure"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
					.setNegativeButton(FennoLorSDK.getResourceString("plugin_tip_cancel"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					}).create().show();
			return true;
		}
	}

	/**
	 * Exposed as "usercenter"; both methods report PAY_CANCEL with the current order id and then
	 * call clearActivities.
	 */
	private class ObjectForJS {
		@JavascriptInterface
		public void closeUsercenter() {
			ZLLog.getInstance().d("ZLPayActivity closeUsercenter web");
			HashMap<String, String> outMap = new HashMap<String, String>();
			outMap.put("orderId", mPayInfo.getOrderId());
			outMap.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
			payCallbackResponse(ZLSDKStatusCode.PAY_CANCEL, outMap);
			FennoLorSDK.clearActivities();
		}

		@JavascriptInterface
		public void close() {
			ZLLog.getInstance().d("ZLPayActivity close web");
			HashMap<String, String> outMap = new HashMap<String, String>();
			outMap.put("orderId", mPayInfo.getOrderId());
			outMap.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
			payCallbackResponse(ZLSDKStatusCode.PAY_CANCEL, outMap);
			FennoLorSDK.clearActivities();
		}
	}

	/**
	 * Static, so it is shared by every instance of the activity: false while a payment request is
	 * under way, and a later callPaymentType only shows the "paying" toast until resetCanSubmit
	 * sets it back.
	 */
	private static boolean sCanSubmit = true;

	public static void resetCanSubmit() {
		sCanSubmit = true;
	}

	/**
	 * Exposed as "payment"; the page passes "alipay", "tenpay" or "wechatpay" to start that
	 * payment, and any other value matches no case, so no request is sent.
	 */
	private class ObjectForPayJS {
		@JavascriptInterface
		public void callPaymentType(final String payType) {
			ZLLog.getInstance().d(TAG + " callPlugin: " + payType);
			if (!sCanSubmit) {
				Toast.makeText(ZLPayActivity.this, FennoLorSDK.getResourceString("info_msg_paying"), Toast.LENGTH_SHORT).show();
				return;
			}
			// With no network, only a toast is shown and sCanSubmit is unchanged, so the user can
			// try again.
			if (DeviceUtil.isNetworkAvailable(ZLPayActivity.this)) {
				DeviceUtil.getDeviceId(new ZLCallbackListener() {
					@Override
					public void onResponse(ZLSDKStatusCode type, final String deviceId) {
						if (type == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {
							// The table holds the order fields plus the chosen pay_type and the
							// device details, and is used both as the POST body and as the saved
							// current pay info.
							final Hashtable<String, String> paramTable = StringUtil.ofTable(
									"appid", HttpConstant.getZlAppId(),
									"openid", mPayInfo.getOpenid(),
									"sig", FennoLorSDK.getLocalSignature(),
									"token", FennoLorSDK.getAccessToken(),
									"order_id", mPayInfo.getOrderId(),
									"server_id", mPayInfo.getServer_id(),
									"product_id", mPayInfo.getProduct_id(),
									"amount", mPayInfo.getAmount(),
									"currency", mPayInfo.getCurrency(),
									"callback_url", mPayInfo.getGm_callback_url(),
									"pay_type", payType,
									"device_uuid", deviceId,
									"device_type", DeviceUtil.getDeviceType(ZLPayActivity.this),
									"device_os", DeviceUtil.getAndroidSysVersion(),
									"roleid", mPayInfo.getRoleId(),
									"ext_info", mPayInfo.getExtInfo(),
									"isZcoinPay", "0");

							ZLLog.getInstance().i(LogStep.STEPCODE_PAY_ORDER, paramTable.toString());


							FennoLorSDK.showDialogLoading(ZLPayActivity.this);
							// Saving the table before the request lets onPayResponse read its
							// order_id once the payment SDK reports back.
							FennoLorSDK.set_curPayInfo(paramTable); // 保存当前支付请求paramTable

							switch (payType) {
								case "alipay": {
									// The flag is set before the request is queued, so a second
									// tap while it is pending is refused.
									sCanSubmit = false;
									// The request is started through runOnMainThread because this
									// callback may not be on the UI thread; the response object
									// gets the activity and pay info to carry the payment on.
									FennoLorSDK.runOnMainThread(new Runnable() {
										@Override
										public void run() {
											GetAliPayBindInfoResponse rsp = new GetAliPayBindInfoResponse(ZLPayActivity.this, mPayInfo);
											HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/get_alipay_billid_with_openid", paramTable, rsp);
										}
									});
								}
								break;
								case "tenpay": {
									sCanSubmit = false;
									// QQ payment is sent only when the QQ app is installed and
									// supports the API; otherwise an error dialog is shown and
									// sCanSubmit is set back to true so another method can be
									// chosen.
									if (mPaySDKManager.getTenPayManager().isMobileQQInstalled() && mPaySDKManager.getTenPayManager().isMobileQQSupportApi()) { // 手机QQ已安装且支持API时才发起支付
										FennoLorSDK.runOnMainThread(new Runnable() {
											@Override
											public void run() {
												GetTenPayBindInfoResponse rsp = new GetTenPayBindInfoResponse(ZLPayActivity.this, mPayInfo);
												HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/get_qqpay_billid_with_openid", paramTable, rsp);
											}
										});
									} else {
										FennoLorSDK.showDialogError(FennoLorSDK.getResourceString("error_get_tenpayapp_info"), null);
										ZLLog.getInstance().e(LogStep.STEPCODE_PAY_APP_NOT_SUPPORT, "{payType=qq}");
										sCanSubmit = true;
									}
								}
								break;
								case "wechatpay": {
									sCanSubmit = false;
									// Same gate as for QQ, applied to the WeChat app; on failure
									// the error dialog is shown and the submit flag is restored.
									if (mPaySDKManager.getWxPayManager().isWXAppInstalled() && mPaySDKManager.getWxPayManager().isWXAppSupportApi()) {
										FennoLorSDK.runOnMainThread(new Runnable() {
											@Override
											public void run() {
												GetWXPayBindInfoResponse rsp = new GetWXPayBindInfoResponse(ZLPayActivity.this, mPayInfo);
												HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/get_wxpay_billid_with_openid", paramTable, rsp);
											}
										});
									} else {
										FennoLorSDK.showDialogError(FennoLorSDK.getResourceString("error_get_wxpayapp_info"), null);
										ZLLog.getInstance().e(LogStep.STEPCODE_PAY_APP_NOT_SUPPORT, "{payType=wx}");
										sCanSubmit = true;
									}
								}
								break;
							}
						}
					}
				});
			} else {
				FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
			}
		}
	}

	private void dismissProgressDialog() {
		FennoLorSDK.closeDialog();
	}

	private void showProgressDialog() {
		FennoLorSDK.showDialogLoading(this);
	}

	/**
	 * Called only for configuration changes the manifest declares as handled by the activity; it
	 * only logs, so the layout and window flags set in onCreate are not reapplied.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		ZLLog.getInstance().d(TAG + " onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Gives outside code access to the manager created in initData; it is null until initData has
	 * run.
	 */
	public PaySDKManager getPaySDKManager() {
		return mPaySDKManager;
	}
}
