/*
 * Handles the server reply to a WeChat Pay order request. It parses the JSON body into a string
 * map, closes the loading dialog, re-enables the pay screen's submit, then branches on retcode.
 * When retcode is 0 and all seven payment fields are present, it logs success, hands those fields
 * to the pay activity's payment manager on the main thread and stores the bill id in the SDK's
 * current pay info. Most failures show an error dialog and report PAY_FAIL through the SDK-wide
 * pay callback, using the order id from the ZLPayInfo given at construction; transport failures
 * come through onError with a no-network error code.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.view.activities.ZLPayActivity;

import java.util.HashMap;
import java.util.Map;

public class GetWXPayBindInfoResponse extends HttpResponseListener {
	private final static String TAG = GetWXPayBindInfoResponse.class.getSimpleName();
	/**
	 * Payment is only launched when this is a ZLPayActivity, since the pay manager is reached
	 * through that class.
	 */
	protected Activity mContext;
	/**
	 * Only read in failure paths, to put the order id into the PAY_FAIL result map.
	 */
	protected ZLPayInfo mZLPayInfo;

	public GetWXPayBindInfoResponse(Activity context, ZLPayInfo payInfo) {
		mContext = context;
		mZLPayInfo = payInfo;
	}

	@Override
	public void onResponse(String result) {
		ZLLog zLog = ZLLog.getInstance();
		zLog.d(TAG + " = " + result);
		final Map<String, String> jsonResult = JSONUtil.getStringMap(result);
		// An empty map is only logged here; processing continues, the retcode lookup yields null,
		// and the final else branch reports the failure.
		if (jsonResult.size() <= 0) {
			// 可疑
			ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_SERVER_JSON_EXCEPTION, "{url=" + url + ",requestParam=" + requestParam + "}");
		}

		// These resets come before any branching, so every outcome, including the early returns
		// below, leaves the dialog closed and submit enabled again.
		FennoLorSDK.closeDialog();
		ZLPayActivity.resetCanSubmit();
		// Shared by the anonymous dialog listeners below, which fill it only when the user-facing
		// dialog calls back.
		final HashMap<String, String> resultParams = new HashMap<String, String>();
		String retCode = jsonResult.get("retcode");
		// A missing or empty retcode skips to the last else branch, which calls the pay callback
		// directly without a dialog.
		if (retCode != null && !"".equals(retCode)) {
			if (retCode.equals("0")) {
				try {
					// The first seven values are what the WeChat payment call needs; the five
					// after them are only used for logging and for recording the bill id.
					final String appId = StringUtil.formatString(jsonResult.get("appid"));
					final String partnerId = StringUtil.formatString(jsonResult.get("partnerId"));
					final String prepayId = StringUtil.formatString(jsonResult.get("prepayId"));
					final String packageValue = StringUtil.formatString(jsonResult.get("packageValue"));
					final String nonceStr = StringUtil.formatString(jsonResult.get("nonceStr"));
					final String timeStamp = StringUtil.formatString(jsonResult.get("timeStamp"));
					final String sign = StringUtil.formatString(jsonResult.get("sign"));

					final String billId = StringUtil.formatString(jsonResult.get("bill_id"));
					final String orderId = StringUtil.formatString(jsonResult.get("order_id"));
					final String productId = StringUtil.formatString(jsonResult.get("product_id"));
					final String amount = StringUtil.formatString(jsonResult.get("amount"));
					final String currency = StringUtil.formatString(jsonResult.get("currency"));

					// Built once so both missing-field checks log the same snapshot of every
					// value.
					final String errParams = "{appId=" + appId + "sign=" + sign + "partnerId=" + partnerId + "prepayId=" + prepayId + "packageValue=" + packageValue + "nonceStr=" + nonceStr + "timeStamp=" + timeStamp + "bill_id=" + billId + "order_id=" + orderId + "product_id=" + productId + "amount=" + amount + "currency=" + currency + "}";
					// An empty value in any of the seven payment fields aborts before payment: it
					// logs, clears activities, and the dialog's listener reports PAY_FAIL with
					// PAY_SERVER_WX_ORDER_PARAMS_ERROR.
					if (appId.equals("") || sign.equals("") || partnerId.equals("") || prepayId.equals("") || packageValue.equals("") || nonceStr.equals("") || timeStamp.equals("")) {
						ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_PARAM_NULL, errParams);
						FennoLorSDK.clearActivities();
						FennoLorSDK.showDialogError(FennoLorSDK.getResourceString("error_pay_server"), new ZLCallbackListener() {
							@Override
							public void onResponse(ZLSDKStatusCode statusCode, String responseParam) {
								ZLPayCallbackListener zlPayCallbackListener = FennoLorSDK.getZLPayCallbackListener();
								if (zlPayCallbackListener != null) {
									resultParams.put("orderId", mZLPayInfo.getOrderId());
									resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
									resultParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_SERVER_WX_ORDER_PARAMS_ERROR.getValue());
									zlPayCallbackListener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
								}
							}
						});
						// Returning here skips both the payment launch and the bill id
						// bookkeeping.
						return;
					}

					ZLLog.getInstance().i(LogStep.STEPCODE_PAY_ORDER_SUCCESS, "{payType=wx,billId=" + billId + ",orderId=" + orderId + "}");
					// The payment call is handed to the main thread; the bookkeeping below does
					// not depend on this Runnable having run.
					FennoLorSDK.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							Map<String, String> params = new HashMap<String, String>();
							params.put("appId", appId);
							params.put("partnerId", partnerId);
							params.put("prepayId", prepayId);
							params.put("nonceStr", nonceStr);
							params.put("timeStamp", timeStamp);
							params.put("packageValue", packageValue);
							params.put("sign", sign);
							// If the context is not a ZLPayActivity, nothing is launched and no
							// pay callback is sent.
							if(mContext instanceof ZLPayActivity){
								((ZLPayActivity) mContext).getPaySDKManager().pay(mContext, "wx_pay_type", params);
							}
						}
					});

					// This check runs after payment was already handed off, so missing bookkeeping
					// fields or a null pay info only produce an error log, not a failure report.
					Map<String, String> payParams = FennoLorSDK.get_curPayInfo();
					if (payParams == null || billId.equals("") || orderId.equals("") || productId.equals("") || amount.equals("") || currency.equals("")) {
						ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_PARAM_NULL, errParams);
					} else {
						String paytype = payParams.get("pay_type");
						// bill_id is written into the shared pay info map in place, and only when
						// its pay_type is exactly "wechatpay".
						if (paytype != null && paytype.equals("wechatpay")) {
							payParams.put("bill_id", billId);
						}
					}
				} catch (Exception err) {
					// Catches exceptions from reading the fields through the bookkeeping step and
					// reports the same params-error code as the missing-field path.
					ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_EXCEPTION, err);
					FennoLorSDK.showDialogError(FennoLorSDK.getResourceString("parameter_error"), new ZLCallbackListener() {
						@Override
						public void onResponse(ZLSDKStatusCode statusCode, String responseParam) {
							ZLPayCallbackListener zlPayCallbackListener = FennoLorSDK.getZLPayCallbackListener();
							if (zlPayCallbackListener != null) {
								resultParams.put("orderId", mZLPayInfo.getOrderId());
								resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
								resultParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_SERVER_WX_ORDER_PARAMS_ERROR.getValue());
								zlPayCallbackListener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
							}
						}
					});
				}
			} else {
				// 可疑
				ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + result + "}");
				ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR, "{\"className\":\"" + TAG + "\",\"retCode\":\"" + retCode + "\"}");
				// When checkErrorType returns true, the method ends with no dialog and no pay
				// callback.
				if (FennoLorSDK.checkErrorType(retCode)) {
					return;
				}
				// The dialog text comes from GetErrorDesc with the server's errormsg, or "" when
				// absent; the callback reports payType SERVER and passes the raw retcode as
				// errorCode, so retcode "10072" gives errorCode "10072".
				FennoLorSDK.showDialogError(ErrorConstant.GetErrorDesc(retCode, jsonResult.containsKey("errormsg") ? jsonResult.get("errormsg") : ""), new ZLCallbackListener() {
					@Override
					public void onResponse(ZLSDKStatusCode statusCode, String responseParam) {
						ZLPayCallbackListener zlPayCallbackListener = FennoLorSDK.getZLPayCallbackListener();
						if (zlPayCallbackListener != null) {
							resultParams.put("orderId", mZLPayInfo.getOrderId());
							resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.SERVER.getValue());
							resultParams.put("errorCode", retCode);
							zlPayCallbackListener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
						}
					}
				});
				zLog.d(TAG + " errorCode: " + retCode);
			}
		} else {
			// 可疑
			ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SERVER_ERROR_CODE, "{url=" + url + ",requestParam=" + requestParam + ",responseParam=" + result  + "}");
			// This branch sends the failure straight to the pay callback and shows no dialog.
			ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR, "{\"className\":\"" + TAG + "\",\"retCode\":\"" + retCode + "\"}");
			// send order params
			ZLPayCallbackListener zlPayCallbackListener = FennoLorSDK.getZLPayCallbackListener();
			if (zlPayCallbackListener != null) {
				resultParams.put("orderId", mZLPayInfo.getOrderId());
				resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
				resultParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_SERVER_WX_ORDER_PARAMS_ERROR.getValue());
				zlPayCallbackListener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
			}
		}
	}

	@Override
	public void onError(String errorCode) {
		// Whatever errorCode is received, the pay callback gets PAY_NO_NETWORK_ERROR; errorCode
		// only picks the dialog's resource string.
		ZLLog.getInstance().e(LogStep.STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR, "{\"className\":\"" + TAG + "\",\"errorCode\":\"" + errorCode + "\"}");
		FennoLorSDK.showDialogError(FennoLorSDK.getResourceString(errorCode), null);
		ZLPayActivity.resetCanSubmit();
		// send order params
		ZLPayCallbackListener zlPayCallbackListener =  FennoLorSDK.getZLPayCallbackListener();
		if (zlPayCallbackListener != null) {
			// A fresh map is needed because the one in onResponse is local to that call.
			final HashMap<String, String> resultParams = new HashMap<String, String>();
			resultParams.put("orderId", mZLPayInfo.getOrderId());
			resultParams.put("payType", ZLPayCallbackListener.PayTypeEnum.ANDROID.getValue());
			resultParams.put("errorCode", ZLPayCallbackListener.PayErrorCodeEnum.PAY_NO_NETWORK_ERROR.getValue());
		    zlPayCallbackListener.onResponse(ZLSDKStatusCode.PAY_FAIL, resultParams);
		}
	}
}
