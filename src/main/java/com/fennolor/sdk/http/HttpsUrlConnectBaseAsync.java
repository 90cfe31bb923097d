/*
 * Base AsyncTask for async HTTPS requests. The constructor copies the parameters and stamps the
 * start time, and the subclass's background work leaves the connection, stateCode and resultStr in
 * the protected fields. onPostExecute then reads these fields on the main thread to log the
 * outcome and answer the listener. An empty stateCode means success; otherwise the field holds a
 * marker string. Successful response times go into a static ring of the last 20 entries shared by
 * every task, and its average is logged as resTime.
 */
package com.fennolor.sdk.http;

import android.os.AsyncTask;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.util.LogStep;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * 说明：
 * 1. 基于 AsyncTask 的 HTTP网络请求 基类
 * 2. 提供异步GET/POST访问
 */
public abstract class HttpsUrlConnectBaseAsync extends AsyncTask {

	// log tag
	private static final String TAG = "HttpsUrlConnectBaseAsync";
	// 网络地址连接超时时间
	static final int CONNECT_TIMEOUT = 15 * 1000;
	// 网络地址读取超时时间
	static final int READ_TIMEOUT = 15 * 1000;
	// 参与平均响应时间计算的最大请求数
	private static final int REQUEST_MAX_COUNT = 20;
	// 请求总次数
	private static int mRequestCount = 0;
	// 最新的请求索引
	private static int mRequestIndex = 0;
	// 本次请求的开始时间
	private long mRequestTime = 0;
	// 本次请求的响应时间
	private long mResponseTime = 0;
	// HTTP请求返回时间
	private static int[] mRequestTimes = new int[REQUEST_MAX_COUNT];


	// 网络地址异常类型
	public static final String eNetworkError = "info_msg_network_exception";
	// 网络地址超时类型
	public static final String eNetworkTimeout = "info_msg_network_timeout";
	// HTTPS 连接对象
	protected HttpsURLConnection httpsURLConnection = null;
	// HTTP请求结果状态
	protected String stateCode = "";
	// HTTP请求结果
	protected String resultStr = "";
	// HTTP 请求参数
	protected Hashtable<String, String> httpParams = new Hashtable<String, String>();
	// HTTP 请求地址
	protected String url;
	// HTTP请求结果回调
	protected HttpResponseListener onResponse;

	/**
	 * HTTPS 网络请求基类
	 *
	 * @param url HTTP地址
	 * @param params 请求参数
	 * @param onResponse 结果回调
	 */
	protected HttpsUrlConnectBaseAsync (String url, Hashtable<String, String> params, HttpResponseListener onResponse) {
		this.url = url;
		this.onResponse = onResponse;
		// Null params leave httpParams empty, and requestParam is then logged as an empty string.
		if (params != null) {
			httpParams.putAll(params);
		}

		// HTTP请求开始时间戳
		mRequestTime = System.currentTimeMillis();

		// mRequestTime belongs to this task and is set at construction, so requests in flight
		// together each keep their own start time.
		Hashtable<String, String> loggedParams = new Hashtable<String, String>(httpParams);
		loggedParams.remove("appkey");
		loggedParams.remove("idcard");
		loggedParams.remove("truename");
		ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_START, "{url=" + url + ",requestParam=" + (params != null ? loggedParams.toString() : "") + "}");
	}

	/**
	 * 获取请求返回结果
	 *
	 * @param inputStream 返回结果的输入流
	 * @param response 保存返回结果的容器
	 * @return 返回请求是否成功，true-成功；false-失败
	 */
	protected boolean getResponse(InputStream inputStream, StringBuffer response) {
		if (inputStream == null) {
			ZLLog.getInstance().d(TAG + " getResponse inputStream is null");
			return false;
		}
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			while ((line = in.readLine()) != null) {
				response.append(line);
			}

			// Stamped only after the whole body is read; if reading fails it stays 0.
			mResponseTime = System.currentTimeMillis();

			ZLLog.getInstance().d(TAG + " Http Response = " + response.toString());

			return true;
		} catch (Exception e) {
			ZLLog.getInstance().d(TAG + " getResponse Exception=" + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					ZLLog.getInstance().d(TAG + " getResponse input close, exception=" + e.getMessage());
				}
			}
		}
		return false;
	}

	protected void onStop() {
		// Called at the end of onPostExecute, once the task has already delivered its result.
		super.cancel(true);
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		Map<String, String> logInfo = new LinkedHashMap<String, String>();
		// Set once the listener has been called, so an exception it throws is not answered again.
		boolean answered = false;
		logInfo.put("url", url);
		Hashtable<String, String> requestParam = new Hashtable<String, String>(httpParams);
		requestParam.remove("appkey");
		requestParam.remove("idcard");
		requestParam.remove("truename");
		logInfo.put("requestParam", requestParam.toString());
		try {
			// Both the connection and the status code must be available here; if either is
			// missing, control passes to the catch blocks below.
			logInfo.put("responseCode", httpsURLConnection.getResponseCode() + "");
			if(stateCode.equals("")){
				logInfo.put("responseParam", resultStr);
				logInfo.put("resTime", getAverageResponseTime());
				ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SUCCESS, logInfo.toString());
				answered = true;
				onResponse.onResponse(resultStr);
			} else {
				// Any stateCode other than the network-error marker is logged as a timeout, while
				// the listener receives stateCode unchanged.
				if(stateCode.equals("info_msg_network_exception")) {
					ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_CONNECT_FAIL, logInfo.toString());
				}else {
					ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_CONNECT_TIMEOUT, logInfo.toString());
				}
				onResponse.onError(stateCode);
			}
		} catch (SocketTimeoutException e) {
			ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_CONNECT_TIMEOUT, logInfo.toString());
			onResponse.onError(HttpsUrlConnectBaseAsync.eNetworkTimeout);
		} catch (Exception e) {
			ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_EXCEPTION, e.getMessage());
			if (!answered) {
				onResponse.onError(HttpsUrlConnectBaseAsync.eNetworkError);
			}
		}

		// 上传日志完成后，停止任务，清理资源
		httpsURLConnection = null;
		this.onStop(); // 结束Task
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		ZLLog.getInstance().d(TAG + " HttpsUrlConnectBaseAsync onPreExecute");
	}

	/**
	 * 计算平均响应时间
	 *
	 * @return 平均响应时间
	 */
	String getAverageResponseTime() {
		// Updates shared statics, so it should run once per successful request. Slots are filled 0
		// to 19 and then wrap, and the average covers min(count, 20) slots. For example, after
		// 100, 200 and 300 ms the sum 600 divided by 3 gives "200.0".
		mRequestCount++;

		mRequestTimes[mRequestIndex++] = getResponseTime();

		if (mRequestIndex >= REQUEST_MAX_COUNT) {
			mRequestIndex = 0;
		}

		double requestTimeSum = 0;
		int size = (mRequestCount > REQUEST_MAX_COUNT) ? REQUEST_MAX_COUNT :mRequestCount;
		for (int i = 0; i < size; i++) {
			requestTimeSum += mRequestTimes[i];
		}

		return (Math.round(100 * (requestTimeSum/size)) / 100.0)+"";
	}

	/**
	 * 获取响应时间
	 *
	 * @return int 响应时间
	 */
	int getResponseTime() {
		// This is the gap between this task's stamps, narrowed to int.
		return (int)(mResponseTime - mRequestTime);
	}
}
