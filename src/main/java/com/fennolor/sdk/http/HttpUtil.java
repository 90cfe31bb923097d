/*
 * Sends HTTPS GET and POST requests with form-encoded parameters, either blocking the caller or
 * handing the work to AsyncTask subclasses. The sync methods build the connection themselves, read
 * the body through getResponse, and return either the body text or one of the marker strings
 * eNetworkError and eNetworkTimeout. An exception during a sync request always yields
 * eNetworkError. The async methods check their inputs, insist on the main looper, pass base info
 * to the listener, and start a task whose result comes back through the listener. The parameter
 * copies written to ZLLog have appkey removed, while the request itself still carries it.
 */
package com.fennolor.sdk.http;

import android.os.Looper;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.util.LogStep;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * 说明：
 * 1. HTTP网络请求 工具类
 * 2. 提供同步/异步GET访问
 * 3. 提供同步/异步POST访问
 *
 * 使用：
 * 1. 同步GET
 * 	HttpUtil.httpGetSync
 * 2. 同步POST
 * 	HttpUtil.httpPostSync
 * 3. 异步GET
 * 	HttpUtil.httpGetAsync
 * 4. 异步POST
 * 	HttpUtil.httpPostAsync
 *
 * 其他：
 * 1. 使用异步操作，在主线程中调用时，结果回调在主线程中执行，不会阻塞主线程
 *
 */
public class HttpUtil {
	// 网络地址异常类型
	public static final String eNetworkError = "info_msg_network_exception";
	// 网络地址超时类型
	public static final String eNetworkTimeout = "info_msg_network_timeout";
	// log tag
	private static final String TAG = "HttpUtil";

	/**
	 * 同步POST请求
	 * 注意：请求不能在UI主线程中执行，否则将抛出NetworkOnMainThreadException这一RuntimeException
	 *
	 * @param url HTTP地址
	 * @param params 请求参数
	 * @return 返回结果字符串
	 */
	public static String httpPostSync(String url, Hashtable<String, String> params) {
		// Null arguments return null rather than a marker string, so a caller can tell bad input
		// apart from network trouble.
		if (url == null || params == null) {
			ZLLog.getInstance().d(TAG + " httpPostSync url or params is null !");
			return null;
		}

		ZLLog.getInstance().d(TAG + " httpPostSync url:" + url);
		// Work on a copy, so removing appkey for the log leaves the real request parameters
		// intact.
		Hashtable<String, String> loggedParams = new Hashtable<>(params);
		loggedParams.remove("appkey");
		ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_START, "{url=" + url + ",requestParam=" + loggedParams + "}");
		String responseInfo = null;
		// 请求过程中发生异常时为true，此时直接返回网络异常，不再上报结果日志
		boolean failed = false;
		// Taken before connecting, so resTime covers connecting, uploading the body and reading
		// the response.
		long start = System.currentTimeMillis();
		HttpsURLConnection conn = null;
		Map<String, String> logInfo = new LinkedHashMap<>();
		try {
			// The cast accepts only https URLs; an http URL raises ClassCastException, which the
			// catch below turns into eNetworkError.
			conn = (HttpsURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(HttpsUrlConnectBaseAsync.CONNECT_TIMEOUT);
			conn.setReadTimeout(HttpsUrlConnectBaseAsync.READ_TIMEOUT);
			conn.setRequestMethod("POST");
			// Redirects are not followed, so a 3xx status falls into the non-200 branch and
			// becomes eNetworkError.
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setDefaultUseCaches(false);
			conn.setUseCaches(false);

			// set HostnameVerifier
			conn.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
			// 未使用DNS时，设置默认的SSLSocketFactory
			if (!HttpConstant.useDns) {
				// set SSLSocketFactory
				conn.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
			}

			// Only values are URL-encoded; keys are appended as given. Hashtable iteration order
			// is unspecified, so the pairs need not follow insertion order. For example, {a="x y"}
			// gives "a=x+y&" before the trim.
			StringBuilder buffer = new StringBuilder();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				buffer.append(entry.getKey()).append("=");
				String value = entry.getValue();
				if (value != null) {
					buffer.append(URLEncoder.encode(value, "UTF-8")).append("&");
				} else {
					buffer.append("").append("&");
				}
			}

			// Drops the '&' left after the last pair. An empty table leaves the buffer empty.
			if (buffer.length() > 0) {
				buffer.deleteCharAt(buffer.length() - 1);
			}

			// writeBytes keeps only the low eight bits of each char, which leaves the ASCII output
			// of URLEncoder unchanged.
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			outStream.writeBytes(buffer.toString());
			outStream.flush();
			outStream.close();

			// Statuses 408 and 504 map to eNetworkTimeout and every other non-200 status to
			// eNetworkError, so the body of an error response is never read.
			int respCode = conn.getResponseCode();
			if (respCode != HttpURLConnection.HTTP_OK) {
				if (conn.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT
						|| conn.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
					responseInfo = eNetworkTimeout;
				} else {
					responseInfo = eNetworkError;
				}
			} else {
				InputStream inputStream = conn.getInputStream();
				StringBuffer response = new StringBuffer();
				if (getResponse(inputStream, response)) {
					responseInfo = response.toString();
				} else {
					responseInfo = eNetworkError;
				}
			}
		} catch (Exception e) {
			// Connect failures, socket timeouts and stream errors all land here, and the failed
			// flag makes even a socket timeout return eNetworkError.
			failed = true;
			if (conn != null) {
				conn.disconnect();
			}
			ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_EXCEPTION, e.getMessage());
		} finally {
			// Runs on both paths, but the map is only logged when no exception occurred.
			logInfo.put("url", url);
			Hashtable<String, String> requestParam = new Hashtable<>(params);
			requestParam.remove("appkey");
			logInfo.put("requestParam", requestParam.toString());
			if (conn != null) {
				try {
					// If the status cannot be read, an empty string is logged instead.
					logInfo.put("responseCode", conn.getResponseCode() + "");
				} catch (IOException e) {
					logInfo.put("responseCode", "");
				}
				conn.disconnect();
			}
		}
		// On the exception path only the exception message has been logged, and no result entry
		// follows.
		if (failed) {
			return HttpUtil.eNetworkError;
		}
		if (responseInfo != null && responseInfo.equals(HttpUtil.eNetworkError)) {
			ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_CONNECT_FAIL, logInfo.toString());
		} else if (responseInfo != null && responseInfo.equals(HttpUtil.eNetworkTimeout)) {
			ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_CONNECT_TIMEOUT, logInfo.toString());
		} else if (responseInfo != null) {
			logInfo.put("responseParam", responseInfo);
			long end = System.currentTimeMillis();
			// Yields the elapsed milliseconds as a decimal string; for example, 250 ms gives
			// "250.0".
			logInfo.put("resTime", (Math.round(100 * (end - start)) / 100.0) + "");
			ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SUCCESS, logInfo.toString());
		}
		return responseInfo;
	}

	/**
	 * 同步GET请求
	 * 注意：请求不能在UI主线程中执行，否则将抛出NetworkOnMainThreadException这一RuntimeException
	 *
	 * @param url HTTP地址
	 * @param params 请求参数
	 * @return 返回结果字符串
	 */
	public static String httpGetSync(String url, Hashtable<String, String> params) {
		if (url == null || params == null) {
			ZLLog.getInstance().d(TAG + " httpGetSync url or params is null !");
			return null;
		}

		ZLLog.getInstance().d(TAG + " httpGetSync url:" + url);
		Hashtable<String, String> loggedParams = new Hashtable<>(params);
		loggedParams.remove("appkey");
		ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_START, "{url=" + url + ",requestParam=" + loggedParams + "}");
		String responseInfo = null;
		// 请求过程中发生异常时为true，此时直接返回网络异常，不再上报结果日志
		boolean failed = false;
		long start = System.currentTimeMillis();
		HttpsURLConnection conn = null;
		Map<String, String> logInfo = new LinkedHashMap<>();
		try {
			// Parameters travel in the query string; an empty table leaves the URL bare, and {a=1}
			// gives url + "?a=1".
			String urlForGet = url;
			if (!params.isEmpty()) {
				urlForGet += "?" + formatParams(params);
			}

			conn = (HttpsURLConnection) new URL(urlForGet).openConnection();

			// The property is the process-wide switch that permits restricted headers such as
			// Host. The Host value comes from HttpConstant.getZlSvrHost() rather than from the
			// URL.
			System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
			conn.setRequestProperty("Host", HttpConstant.getZlSvrHost());

			conn.setConnectTimeout(HttpsUrlConnectBaseAsync.CONNECT_TIMEOUT);
			conn.setReadTimeout(HttpsUrlConnectBaseAsync.READ_TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Charset", "utf-8");
			// No body: with output on, the platform connection would send the GET as a POST.
			conn.setDoOutput(false);
			conn.setDoInput(true);
			conn.setDefaultUseCaches(false);
			conn.setUseCaches(false);

			// set HostnameVerifier
			conn.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
			// 未使用DNS时，设置默认的SSLSocketFactory
			if (!HttpConstant.useDns) {
				// set SSLSocketFactory
				conn.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
			}
			conn.connect();

			// Handled the same way as in httpPostSync: 408 or 504 gives eNetworkTimeout, any other
			// non-200 status gives eNetworkError, and 200 reads the body.
			int respCode = conn.getResponseCode();
			if (respCode != HttpURLConnection.HTTP_OK) {
				if (conn.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT
						|| conn.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
					responseInfo = eNetworkTimeout;
				} else {
					responseInfo = eNetworkError;
				}
			} else {
				InputStream inputStream = conn.getInputStream();
				StringBuffer response = new StringBuffer();
				if (getResponse(inputStream, response)) {
					responseInfo = response.toString();
				} else {
					responseInfo = eNetworkError;
				}
			}
		} catch (Exception e) {
			// As in the POST path, any exception ends in eNetworkError without a result log.
			failed = true;
			if (conn != null) {
				conn.disconnect();
			}
			ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_EXCEPTION, e.getMessage());
		} finally {
			logInfo.put("url", url);
			Hashtable<String, String> requestParam = new Hashtable<>(params);
			requestParam.remove("appkey");
			logInfo.put("requestParam", requestParam.toString());
			if (conn != null) {
				try {
					logInfo.put("responseCode", conn.getResponseCode() + "");
				} catch (IOException e) {
					logInfo.put("responseCode", "");
				}
				conn.disconnect();
			}
		}
		if (failed) {
			return HttpUtil.eNetworkError;
		}
		if (responseInfo != null && responseInfo.equals(HttpUtil.eNetworkError)) {
			ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_CONNECT_FAIL, logInfo.toString());
		} else if (responseInfo != null && responseInfo.equals(HttpUtil.eNetworkTimeout)) {
			ZLLog.getInstance().w(LogStep.STEPCODE_HTTP_CONNECT_TIMEOUT, logInfo.toString());
		} else if (responseInfo != null) {
			logInfo.put("responseParam", responseInfo);
			long end = System.currentTimeMillis();
			logInfo.put("resTime", (Math.round(100 * (end - start)) / 100.0) + "");
			ZLLog.getInstance().i(LogStep.STEPCODE_HTTP_SUCCESS, logInfo.toString());
		}
		return responseInfo;
	}

	/**
	 * 异步POST请求
	 *
	 * @param url HTTP地址
	 * @param params 请求参数
	 * @param onResponse 结果回调
	 */
	public static void httpPostAsync(String url, Hashtable<String, String> params, HttpResponseListener onResponse) {
		// With a null listener there is nobody to tell, so the failure is only logged.
		if (url == null || params == null || onResponse == null) {
			if (onResponse != null) {
				onResponse.onError(TAG + " httpPostAsync url or params or onResponse is null !");
			}
			ZLLog.getInstance().d(TAG + " httpPostAsync url or params is null !");
			return;
		}

		// check is main thread
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Hashtable<String, String> loggedParams = new Hashtable<>(params);
			loggedParams.remove("appkey");
			// The POST log copy also drops idcard and truename.
			loggedParams.remove("idcard");
			loggedParams.remove("truename");
			ZLLog.getInstance().d(TAG + " httpPostAsync url:" + url + " params: " + loggedParams);
			// set response listener base info
			onResponse.setHttpResponseBaseInfo(url, loggedParams.toString());

			HttpsUrlConnectPostAsync httpPost = new HttpsUrlConnectPostAsync(url, params, onResponse);
			// Each call creates a new cached thread pool, so the task does not wait behind the
			// default AsyncTask executor.
			httpPost.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			try {
				// The exception is thrown and caught at once, only to carry the message passed to
				// onError.
				throw new Exception("must run in ui thread");
			} catch (Exception e) {
				ZLLog.getInstance().d("httpPostAsync call error");
				onResponse.onError(TAG + " httpPostAsync " + e.getMessage());
			}
		}
	}

	/**
	 * 异步GET请求
	 *
	 * @param url HTTP地址
	 * @param params 请求参数
	 * @param onResponse 结果回调
	 */
	public static void httpGetAsync(String url, Hashtable<String, String> params, HttpResponseListener onResponse) {
		if (url == null || params == null || onResponse == null) {
			if (onResponse != null) {
				onResponse.onError(TAG + " httpGetAsync url or params or onResponse is null !");
			}

			ZLLog.getInstance().d(TAG + " httpGetAsync url or params is null !");
			return;
		}

		// check is main thread
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Hashtable<String, String> loggedParams = new Hashtable<>(params);
			loggedParams.remove("appkey");
			ZLLog.getInstance().d(TAG + " httpGetAsync url:" + url + " params: " + loggedParams);
			// set response listener base info
			onResponse.setHttpResponseBaseInfo(url, params.toString());

			// The task copies params itself, and its result arrives through onResponse or onError
			// on the main thread.
			HttpsUrlConnectGetAsync httpGet = new HttpsUrlConnectGetAsync(url, params, onResponse);
			httpGet.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			try {
				throw new Exception("must run in ui thread");
			} catch (Exception e) {
				ZLLog.getInstance().d("httpGetAsync call error");
				onResponse.onError(TAG + " httpGetAsync " + e.getMessage());
			}
		}
	}

	/**
	 * 将参数Map转换为字符串
	 *
	 * @param params 请求参数
	 * @return 字符串参数
	 */
	private static String formatParams(Hashtable<String, String> params)
			throws UnsupportedEncodingException {
		// Returning early keeps deleteCharAt away from an empty builder.
		if (params.isEmpty()) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey()).append("=");
			String value = entry.getValue();
			if (value != null) {
				sb.append(URLEncoder.encode(value, "UTF-8")).append("&");
			} else {
				sb.append("").append("&");
			}
		}

		// Removes the trailing '&'; for example, {a=1,b=2} becomes "a=1&b=2" in whatever order the
		// table iterates.
		return sb.deleteCharAt(sb.length() - 1).toString();
	}

	/**
	 * 获取请求的返回结果
	 *
	 * @param inputStream 返回数据请求
	 * @param response 保存返回结果的容器
	 * @return 请求结果是否成功，true-成功；false-失败
	 */
	private static boolean getResponse(InputStream inputStream,
									   StringBuffer response) {
		if (inputStream == null) {
			ZLLog.getInstance().d(TAG + " getResponse inputStream is null");
			return false;
		}

		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			// readLine strips line endings, so a body "a\nb" is returned as "ab".
			while ((line = in.readLine()) != null) {
				response.append(line);
			}

			ZLLog.getInstance().d(TAG + " Http Response = " + response.toString());

			return true;
		} catch (Exception e) {
			ZLLog.getInstance().d(TAG + " getResponse Exception=" + e.getMessage());
		} finally {
			if (in != null) {
				try {
					// Closing the reader also closes the connection's input stream.
					in.close();
				} catch (Exception e) {
					ZLLog.getInstance().d(TAG + " getResponse input close, exception=" + e.getMessage());
				}
			}
		}
		// Reached only when reading throws; the response buffer may already hold part of the body.
		return false;
	}
}
