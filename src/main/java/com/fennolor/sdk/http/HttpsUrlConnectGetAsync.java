/*
 * Runs one HTTPS GET request as a background task. The base class supplies url, httpParams, the
 * timeouts, the shared connection field and getResponse, and this subclass fills in the inherited
 * resultStr and stateCode. Parameters are URL-encoded into a query string, then the connection is
 * configured and opened, and the response code decides the state code. The finally block then
 * builds a JSON status with the URL, holding state "1" after a network error or timeout and "0"
 * otherwise, and passes it to the SDK's common listener under HTTP_CONNECT_STATE.
 */
package com.fennolor.sdk.http;

import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpsUrlConnectGetAsync extends HttpsUrlConnectBaseAsync {
    private static final String TAG = "HttpsUrlConnectGetAsync";
    protected static String HTTPS_METHOD = "GET";

    protected HttpsUrlConnectGetAsync(String url, Hashtable<String, String> httpParams,
                                      HttpResponseListener httpResponseListener) {
        super(url, httpParams, httpResponseListener);
    }

    /**
     * Builds key=value pairs joined by '&'. Only values are URL-encoded as UTF-8; keys go in raw.
     * Pairs follow Hashtable iteration order, which is not insertion order. Example: {q="a b"}
     * gives "q=a+b".
     */
    private String formatParams() throws UnsupportedEncodingException {
        if (httpParams.isEmpty()) {
            return "";
        }
        StringBuffer params = new StringBuffer("");
        for (Map.Entry<String, String> entry : httpParams.entrySet()) {
            params.append(entry.getKey());
            params.append("=");
            String value = entry.getValue();
            if (value != null) {
                params.append(URLEncoder.encode(value, "UTF-8"));
                params.append("&");
            } else {
                params.append("");
                params.append("&");
            }
        }
        // Removes the trailing '&'. The empty-map return above ensures at least one pair was
        // appended; without it deleteCharAt(-1) would throw.
        params.deleteCharAt(params.length() - 1);
        return params.toString();
    }

    @Override
    protected Object doInBackground(Object... taskParams) {
        // Reset first so the null check in the catch block reflects only the connection opened in
        // this run.
        httpsURLConnection = null;
        try {
            String sendUrl;
            if (httpParams.isEmpty()) {
                sendUrl = url;
            } else {
                // The '?' is added only when there are parameters. For example, url "base" with
                // {a="1"} becomes "base?a=1", and an empty map sends url unchanged.
                sendUrl = url + "?" + formatParams();
            }
            httpsURLConnection = (HttpsURLConnection) new URL(sendUrl).openConnection();
            //设置Header支持
            System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
            //设置自定义：Host值
            httpsURLConnection.setRequestProperty("Host", HttpConstant.getZlSvrHost());
            /**
             * 设置连接超时时间
             */
            httpsURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
            /**
             * 设置读取时间
             */
            httpsURLConnection.setReadTimeout(READ_TIMEOUT);
            /**
             * 设置请求类型：GET
             */
            httpsURLConnection.setRequestMethod(HTTPS_METHOD);
            /**
             * 设置发送的内容类型
             */
            httpsURLConnection.setRequestProperty("Accept", "application/json");
            /**
             * 设置编码格式
             */
            httpsURLConnection.setRequestProperty("Charset", "utf-8");
            /**
             * 设置请求时是否采用数据流的形式
             */
            // No body: with output on, the platform connection would send the GET as a POST.
            httpsURLConnection.setDoOutput(false);
            /**
             * 设置返回时是否采用数据流的形式
             */
            httpsURLConnection.setDoInput(true);
            //设置是否使用缓存
            httpsURLConnection.setDefaultUseCaches(false);
            httpsURLConnection.setUseCaches(false);


            /**
             * 使用自定义的主机名校验器
             */
            httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
            // The custom SSL socket factory is set only when useDns is false. With HTTP DNS on,
            // the connection keeps its default factory, while the hostname verifier above is set
            // in both cases.
            if (!HttpConstant.useDns) {
                httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
            }
            httpsURLConnection.connect();


            // Only 200 counts as success. getResponse fills the buffer and returns false when
            // reading fails, and that case is reported as a network exception.
            if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuffer response = new StringBuffer("");

                if (!getResponse(httpsURLConnection.getInputStream(), response)) {
                    httpsURLConnection.disconnect();
                    stateCode = "info_msg_network_exception";
                } else {
                    // An empty stateCode marks success, which the finally block turns into state
                    // "0".
                    stateCode = "";
                    resultStr = response.toString();
                }
            } else if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT || httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                //网络链接超时
                httpsURLConnection.disconnect();
                // 408 and 504 are reported as timeouts. Every other non-200 code falls to the
                // network-exception branch below.
                stateCode = "info_msg_network_timeout";
            } else {
                httpsURLConnection.disconnect();
                stateCode = "info_msg_network_exception";
            }
        } catch (final Exception e) {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            ZLLog.getInstance().d(TAG + " HttpsUrlConnectGetAsync Exception" + " url=" + url + ",params=" + taskParams);
            Log.w(TAG, "", e);
            // resultStr is cleared only here. The non-200 branches above leave whatever value it
            // already had.
            resultStr = "";
            stateCode = "info_msg_network_exception";
        } finally {
            try {
                //联网状态
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", url);
                // Both failure codes map to state "1" and anything else to "0". The state is only
                // put into the JSON when a listener is registered.
                if (stateCode.equals("info_msg_network_exception")||stateCode.equals("info_msg_network_timeout")) {
                    if (FennoLorSDK.getCommonListener() != null)
                        jsonObject.put("state", "1");
                } else {
                    if (FennoLorSDK.getCommonListener() != null)
                        jsonObject.put("state", "0");
                }
                // An exception thrown here or by the listener is caught below and only logged, so
                // the task still ends normally.
                FennoLorSDK.getCommonListener().onResponse(ZLSDKStatusCode.HTTP_CONNECT_STATE, jsonObject.toString());
            } catch (Exception e) {
                Log.w(TAG, "", e);
                ZLLog.getInstance().d("send http connect state eeror!");
            }
        }
        // The outcome is passed on through resultStr and stateCode, not through this return value.
        return null;
    }
}
