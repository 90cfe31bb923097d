/*
 * Sends one HTTP request over HttpURLConnection and retries it a bounded number of times, telling
 * registered listeners about each step. intercept hands the request to launchRequest, which works
 * out the retry budget and calls doRequest once per attempt. doRequest sets up timeouts, SSL and
 * headers, writes any POST body and reads the body only for a 200 response. In its finally block
 * it always tears down the connection and notifies listeners. Each attempt overwrites timing
 * fields on the shared HttpRequest, and it also overwrites httpURLConnection, retryTimes and
 * isAllRetriesFailed.
 */
package com.vallera.http.core;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ConnectTimeoutException;

import logging.Logger;

class RetryInterceptor implements Interceptor {

    private final NetworkConfig config;
    /**
     * Held in registration order: start and retry callbacks walk it forwards, end callbacks walk
     * it backwards.
     */
    private final ArrayList<HttpListener> listeners = new ArrayList<>();

    RetryInterceptor(NetworkConfig config) {
        this.config = config;
    }

    void addListener(HttpListener listener) {
        // Null is ignored but duplicates are not checked, so a listener added twice is called
        // twice for every event.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public HttpResponse intercept(HttpRequest request, HttpResponse inResponse) {
        // Only a null request passes inResponse through; otherwise inResponse is discarded and a
        // fresh response from launchRequest is returned.
        if (request == null) {
            // 请求为空.
            return inResponse;
        }

        return launchRequest(request);
    }

    private void notifyRetry(int curRetryTime, int allRetryTime, HttpRequest request, HttpResponse responseInfo) {
        if (listeners.size() == 0) {
            return;
        }

        for (HttpListener listener : listeners) {
            // curRetryTime is 1-based here, matching request.retryTimes, so the first retry
            // reports 1 of allRetryTime.
            listener.onHttpRetry(curRetryTime, allRetryTime, request, responseInfo);
        }
    }


    private void notifyStart(HttpRequest request) {
        if (listeners.size() == 0) {
            return;
        }

        for (HttpListener listener : listeners) {
            listener.onHttpStart(request);
        }
    }

    private void notifyEnd(HttpRequest request, HttpResponse responseInfo) {
        if (listeners.size() == 0) {
            return;
        }

        // 按照 监听的添加赋值倒序回调.
        ListIterator<HttpListener> listIterator = listeners.listIterator(listeners.size());
        // Starting the iterator at size() walks from the last-added listener to the first, so the
        // first listener to see onHttpStart is the last to see onHttpEnd.
        while (listIterator.hasPrevious()) {
            HttpListener listener = listIterator.previous();
            listener.onHttpEnd(request, responseInfo);
        }
    }

    /**
     * http 请求结束后 输入输出流的关闭
     */
    private void closeStreams(InputStream in, OutputStream out) {
        if (in != null) {
            // Each close is guarded on its own, so a failure closing the input stream still lets
            // the output stream be flushed and closed.
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (out != null) {
            try {
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Http 核心请求
     *
     * @param request      请求头部参数,包括URL
     * @param isLastTry    是否是最后一次重试请求
     */
    private HttpResponse doRequest(HttpRequest request, boolean isLastTry) {
        // Never returns null; a null request yields an empty response without any listener
        // callbacks or logging.
        HttpResponse responseObject = new HttpResponse();
        if (request == null) {
            return responseObject;
        }
        responseObject.setRequest(request);

        //请求开始回调
        notifyStart(request);
        // ================ 开始请求 ================
        request.currentTryTime = System.currentTimeMillis();
        // Declared outside the try so the finally block can disconnect it on every exit path.
        HttpURLConnection currentHttpURLConnection = null;
        //网络请求URL
        String requestUrl = "";
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        // 请求参数
        String requestParams = "";
        try {
            // Cleared per attempt so timings from an earlier failed try are not reported for this
            // one.
            request.resetGetOutputStreamTimeAndGetInputStreamTime();
            requestUrl = request.getFullURLString();
            // An empty URL skips all network work, but the finally block still runs, so listeners
            // still get onHttpEnd.
            if (!TextUtils.isEmpty(requestUrl)) {
                URL url = new URL(requestUrl);
                URLConnection urlConnection = url.openConnection();
                if (urlConnection != null) {
                    // A connection that is not HTTP leaves the response with neither a code nor an
                    // exception.
                    if (urlConnection instanceof HttpURLConnection) {
                        currentHttpURLConnection = (HttpURLConnection) urlConnection;
                        // Exposes the live connection on the request for the duration of this
                        // attempt; it is reset to null in finally.
                        request.httpURLConnection = currentHttpURLConnection;
                        // 设置通用 HttpRequest
                        currentHttpURLConnection.setUseCaches(false);
                        // 不要自动处理 302 重定向
                        currentHttpURLConnection.setInstanceFollowRedirects(false);

                        // Timeouts, SSL settings and headers must all be applied before
                        // getOutputStream or getResponseCode connects, since HttpURLConnection
                        // rejects such changes once connected.
                        applyTimeouts(currentHttpURLConnection, request);
                        applySslSettings(currentHttpURLConnection, request);
                        applyHeaders(currentHttpURLConnection, request);

                        currentHttpURLConnection.setDoInput(true);

                        // API 默认情况下连接打开之后 doOutput 字段的值为 false
                        // 即为 GET 请求的情况，此时传递的数据需拼接到 URL 中
                        requestParams = request.constructAllParams();

                        // If the request is neither POST nor GET, no method is set and
                        // HttpURLConnection's default of GET applies.
                        if (request.isPostRequest()) {
                            // 以 POST 方式发送请求参数
                            currentHttpURLConnection.setRequestMethod("POST");
                            currentHttpURLConnection.setDoOutput(true);
                            if (request.hasParameters()) {
                                // A POST with empty parameters still enables output but writes no
                                // body.
                                if (!TextUtils.isEmpty(requestParams)) {
                                    byte[] postData;
                                    postData = requestParams.getBytes("UTF-8");
                                    // The length counts UTF-8 bytes, not characters: "a=é" is 3
                                    // characters but 4 bytes, and the fixed-length mode needs
                                    // exactly the number of bytes written.
                                    int postDataLength = postData.length;
                                    currentHttpURLConnection.setRequestProperty("Content-Length", String.valueOf(postDataLength));
                                    currentHttpURLConnection.setFixedLengthStreamingMode(postDataLength);
                                    // This timing spans obtaining the stream, which opens the
                                    // connection, plus writing the body; it ends before the flush.
                                    long startOutputStreamGettingTime = System.currentTimeMillis();
                                    // 请求已停止，不再发送数据
                                    if (request.isStopped()) {
                                        // Returning here still runs finally, so the connection is
                                        // closed and listeners are notified, with no response code
                                        // recorded.
                                        return responseObject;
                                    }
                                    DataOutputStream output = new DataOutputStream(currentHttpURLConnection.getOutputStream());
                                    output.write(postData);
                                    long stopOutputStreamGettingTime = System.currentTimeMillis();
                                    request.currentGetOutputStreamTime = (stopOutputStreamGettingTime - startOutputStreamGettingTime);
                                    output.flush();
                                    try {
                                        // A failure on close is only printed, because the body has
                                        // already been written and flushed.
                                        output.close();
                                    } catch (IOException ioException) {
                                        ioException.printStackTrace();
                                    }
                                }
                            }
                        } else if (request.isGetRequest()) {
                            currentHttpURLConnection.setRequestMethod("GET");
                        }

                        if (request.isStopped()) {
                            return responseObject;
                        }
                        // For GET this is the call that actually connects and sends the request.
                        responseObject.responseCode = currentHttpURLConnection.getResponseCode();
                        // Only 200 reads a body; any other code, including 3xx since redirects are
                        // not followed, leaves responseBody unset.
                        if (responseObject.responseCode == HttpURLConnection.HTTP_OK) {
                            long startInputStreamGettingTime = System.currentTimeMillis();
                            if (request.isStopped()) {
                                return responseObject;
                            }
                            in = currentHttpURLConnection.getInputStream();
                            long endInputStreamGettingTime = System.currentTimeMillis();
                            request.currentGetInputStreamTime = endInputStreamGettingTime - startInputStreamGettingTime;
                            byte[] buf;
                            baos = new ByteArrayOutputStream();
                            buf = new byte[1024];
                            int iLen;
                            // read returns -1 at end of stream, which ends the loop.
                            while ((iLen = in.read(buf)) > 0) {
                                baos.write(buf, 0, iLen);
                            }
                            buf = baos.toByteArray();
                            // The body is always decoded as UTF-8, whatever charset the server
                            // declares.
                            responseObject.responseBody = new String(buf, "UTF-8");
                        }
                    }
                }
            }

        } catch (ConnectTimeoutException connectException) {
            // Each catch only records the exception on the response; nothing is rethrown, so
            // callers see failures only through the response.
            connectException.printStackTrace();
            responseObject.exception = connectException;
        } catch (SocketTimeoutException socketException) {
            socketException.printStackTrace();
            responseObject.exception = socketException;
        } catch (IOException exception) {
            exception.printStackTrace();
            responseObject.exception = exception;
        } catch (Exception e) {
            e.printStackTrace();
            responseObject.exception = e;
        } finally {
            closeStreams(in, baos);
            // 断开连接
            if (currentHttpURLConnection != null) {
                currentHttpURLConnection.disconnect();
            }
            request.httpURLConnection = null;
            // The consumed time covers the whole attempt, from setup through reading the body.
            request.currentTryTimeConsume = System.currentTimeMillis() - request.currentTryTime;
            // Set only when the final allowed attempt ends without a 200, including an early
            // return because the request was stopped.
            if (isLastTry && responseObject.responseCode != HttpURLConnection.HTTP_OK) {
                request.isAllRetriesFailed = true;
            }
            // Runs on every exit path, so each onHttpStart is matched by exactly one onHttpEnd.
            notifyEnd(request, responseObject);
            Logger.debug("HTTP", "Network response url = " + requestUrl);
            Logger.debug("HTTP", "Network response param = " + requestParams);
            Logger.debug("HTTP", "Network response code = " + responseObject.responseCode);
            Logger.debug("HTTP", "Network response message = " + responseObject.responseBody);
            // Logged at error level on every attempt, even successful ones.
            Logger.error("HTTP", "Network response exception = " + responseObject.exception + " Is stop = " + request.isStopped());
        }
        return responseObject;
    }


    /**
     * Makes at most maxRetryTime + 1 attempts, returning the first successful response or
     * otherwise the last one.
     */
    private HttpResponse launchRequest(HttpRequest request) {
        HttpResponse responseObject = new HttpResponse();
        if (request == null) {
            return responseObject;
        }
        responseObject.setRequest(request);
        // 记录开始请求时间，即第一次开始请求时的时间
        request.startTime = System.currentTimeMillis();

        // 获取配置重试次数
        int maxRetryTime = 0;
        if (this.config != null) {
            maxRetryTime = this.config.getRetryTimes();
            // The config value is clamped to 0..5: 8 becomes 5 and -2 becomes 0.
            if (maxRetryTime > 5) {
                maxRetryTime = 5;
            } else if (maxRetryTime < 0) {
                maxRetryTime = 0;
            }
        }

        // 如果请求体配置了重试次数，使用请求体配置的重试次数，最多 5 次
        if (request.maxRetryTime > 5) {
            maxRetryTime = 5;
        } else if (request.maxRetryTime >= 0) {
            maxRetryTime = request.maxRetryTime;
        }

        // 发起一次请求
        boolean isLastRetryTime = maxRetryTime <= 0;
        responseObject = doRequest(request, isLastRetryTime);

        if (responseObject != null && responseObject.isSuccess()) {
            return responseObject;
        }

        // 执行重试逻辑
        for (int curRetryTime = 0; curRetryTime < maxRetryTime && !request.isStopped(); curRetryTime++) {
            request.retryTimes = curRetryTime + 1;
            notifyRetry(request.retryTimes, maxRetryTime, request, responseObject);
            // True only on the final iteration, when curRetryTime equals maxRetryTime - 1.
            isLastRetryTime = curRetryTime == maxRetryTime - 1;
            responseObject = doRequest(request, isLastRetryTime);
            if (responseObject != null && responseObject.isSuccess()) {
                return responseObject;
            }
        }
        
        // If the loop ends because the request was stopped, isAllRetriesFailed may still be false.
        return responseObject;
    }

    private void applyHeaders(HttpURLConnection connection, HttpRequest request) {
        if (request == null) {
            return;
        }
        // 请求添加请求头.
        HashMap<String, String> headers = request.getHttpHeaders();
        // A null or empty map adds no headers.
        if (headers == null) {
            return;
        }
        if (headers.size() <= 0) {
            return;
        }

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Entries with empty keys are skipped; values are passed through as given.
            if (!TextUtils.isEmpty(key)) {
                connection.setRequestProperty(key, value);
            }
        }
    }

    private void applyTimeouts(HttpURLConnection connection, HttpRequest request) {
        if (connection == null) {
            return;
        }

        // The fallback is 15000 ms, used when the config is absent.
        int defaultConnectionTimeout = 15000;
        int defaultReadTimeout = 15000;
        if (this.config != null) {
            defaultConnectionTimeout = this.config.connectTimeout;
            defaultReadTimeout = this.config.readTimeout;
        }

        int connectionTimeout = defaultConnectionTimeout;
        int readTimeout = defaultReadTimeout;

        // A positive request timeout overrides the config; for example, config 8000 with request
        // 3000 gives 3000.
        if (request != null && request.connectTimeout > 0) {
            connectionTimeout = request.connectTimeout;
        }
        if (request != null && request.readTimeout > 0) {
            readTimeout = request.readTimeout;
        }

        // Reached only when both the request and the config give non-positive values, so 15000 is
        // used instead of 0, which would mean wait forever.
        if (readTimeout <= 0) {
            readTimeout = defaultReadTimeout > 0 ? defaultReadTimeout : 15000;
        }

        if (connectionTimeout <= 0) {
            connectionTimeout = defaultConnectionTimeout > 0 ? defaultConnectionTimeout : 15000;
        }

        connection.setConnectTimeout(connectionTimeout);
        connection.setReadTimeout(readTimeout);
    }

    private static void applySslSettings(HttpURLConnection connection, HttpRequest request) {
        if (connection == null) {
            return;
        }

        if (request == null) {
            return;
        }

        // 仅针对 https 请求
        if (!request.isHttpsRequest()) {
            return;
        }

        if (!(connection instanceof HttpsURLConnection)) {
            return;
        }

        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
        HostnameVerifier customHostnameVerifier = request.getCustomHostnameVerifier();
        // Each custom setting replaces the connection default only when the request supplies one;
        // otherwise the platform defaults stay.
        if (customHostnameVerifier != null) {
            httpsURLConnection.setHostnameVerifier(customHostnameVerifier);
        }

        SSLSocketFactory customSSLSocketFactory = request.getCustomSSLSocketFactory();
        if (customSSLSocketFactory != null) {
            httpsURLConnection.setSSLSocketFactory(customSSLSocketFactory);
        }
    }
}
