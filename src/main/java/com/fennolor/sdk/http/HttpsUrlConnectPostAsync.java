/*
 * Runs one HTTPS POST as a background task, sending the parameters as a form-encoded body and
 * setting the inherited resultStr and stateCode from the reply. The connection is configured and
 * the body is written and closed before the response code is read. As in the GET task, 408 and 504
 * count as timeouts, while other non-200 codes and exceptions count as network exceptions. The
 * finally block builds a JSON status with the URL and a "0"/"1" state and sends it to the common
 * listener when one is registered.
 */
package com.fennolor.sdk.http;

import android.text.TextUtils;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpsUrlConnectPostAsync extends HttpsUrlConnectBaseAsync {
    private static final String TAG = "HttpsUrlConnectPostAsync";
    protected static String HTTPS_METHOD = "POST";

    protected HttpsUrlConnectPostAsync(String url, Hashtable<String, String> httpParams,
                                       HttpResponseListener httpResponseListener) {
        super(url, httpParams, httpResponseListener);
    }


    @Override
    protected Object doInBackground(Object... taskParams) {
        httpsURLConnection = null;
        try {
            httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
            /**
             * 设置连接超时时间
             */
            httpsURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
            /**
             * 设置读取时间
             */
            httpsURLConnection.setReadTimeout(READ_TIMEOUT);
            /**
             * 设置请求类型：POST
             */
            httpsURLConnection.setRequestMethod(HTTPS_METHOD);
            // Redirects are not followed, so a 3xx reply falls to the network-exception branch
            // instead of being fetched.
            httpsURLConnection.setInstanceFollowRedirects(false);
            /**
             * 设置编码格式
             */
            httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            /**
             * 设置返回时是否采用数据流的形式
             */
            httpsURLConnection.setDoInput(true);
            /**
             * 设置请求时是否采用数据流的形式
             */
            httpsURLConnection.setDoOutput(true);
            //设置是否使用缓存
            httpsURLConnection.setDefaultUseCaches(false);
            httpsURLConnection.setUseCaches(false);


            /**
             * 使用自定义的主机名校验器
             */
            httpsURLConnection.setHostnameVerifier(ZLSSLSocketUtil.getDefaultHostnameVerifier());
            // The custom SSL socket factory is used only when useDns is false, the same rule as in
            // the GET task.
            if (!HttpConstant.useDns) {
                httpsURLConnection.setSSLSocketFactory(ZLSSLSocketUtil.getDefaultSslSocketFactory());
            }
            //封装参数
            JSONObject jsonParams = new JSONObject();
            for (Map.Entry<String, String> entry : httpParams.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key == null || TextUtils.isEmpty(key)) {
                    continue;
                }
                if (value == null) {
                    value = "";
                }
                jsonParams.put(key, value);
            }

            StringBuffer params = new StringBuffer("");
            String finalParams = "";
            // The body uses the same encoding as the GET query: raw keys, UTF-8 URL-encoded
            // values, and pairs joined by '&' in Hashtable order. For example, {a="x&y"} gives
            // "a=x%26y".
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
            // Guards the empty map, where no '&' was appended and the body stays an empty string.
            if (params.length() > 0) {
                params.deleteCharAt(params.length() - 1);
            }
            finalParams = params.toString();


            // getOutputStream depends on setDoOutput(true) above. writeBytes keeps only the low
            // byte of each char, which is enough because URL encoding leaves only ASCII
            // characters.
            DataOutputStream dos = new DataOutputStream(httpsURLConnection.getOutputStream());
            dos.writeBytes(finalParams);
            /**
             * 刷新、关闭
             */
            dos.flush();
            // Flushing and closing here completes the body before the response code is requested.
            dos.close();

            // Only 200 counts as success. When getResponse reports a read failure, the request is
            // reported as a network exception.
            if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuffer response = new StringBuffer();
                if (!getResponse(httpsURLConnection.getInputStream(), response)) {
                    httpsURLConnection.disconnect();
                    stateCode = "info_msg_network_exception";
                } else {
                    stateCode = "";
                    resultStr = response.toString();
                }
            } else if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT || httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
                //链接超时
                httpsURLConnection.disconnect();
                stateCode = "info_msg_network_timeout";
            } else {
                httpsURLConnection.disconnect();
                stateCode = "info_msg_network_exception";
            }
        } catch (Exception e) {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
            ZLLog.getInstance().d(TAG + " HttpsUrlConnectPostAsync Exception" + " url=" + url + ",params=" + taskParams);
            Log.w(TAG, "", e);
            resultStr = "";
            // Any exception, whether from opening, writing or reading, is reported the same way as
            // a non-200 reply.
            stateCode = "info_msg_network_exception";
        } finally {
            try {
                //联网状态
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", url);
                if (stateCode.equals("info_msg_network_exception")||stateCode.equals("info_msg_network_timeout")) {
                    if (FennoLorSDK.getCommonListener() != null)
                        jsonObject.put("state", "1");
                } else {
                    if (FennoLorSDK.getCommonListener() != null)
                        jsonObject.put("state", "0");
                }
                // The listener is read once into a local and null-checked, so nothing is sent when
                // no listener is registered.
                ZLCallbackListener commonListener = FennoLorSDK.getCommonListener();
                if (commonListener != null) {
                    commonListener.onResponse(ZLSDKStatusCode.HTTP_CONNECT_STATE, jsonObject.toString());
                }
            } catch (Exception e) {
                // Failures while building or sending the state are only logged.
                Log.w(TAG, "", e);
            }
        }
        return null;
    }


}
