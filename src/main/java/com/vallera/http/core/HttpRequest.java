/*
 * Describes one HTTP request and holds the state its attempts record. Callers build it with a
 * method and URL, then add form parameters and headers. getFullURLString and constructAllParams
 * turn the parameters into a query string or a form-encoded string with UTF-8 URL encoding. The
 * public timing, connection and retry fields are plain mutable state with no checks. stop sets a
 * volatile flag that another thread reads through isStopped.
 */
package com.vallera.http.core;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * A GET or POST request with form parameters and headers, and the timing and retry state its
 * attempts record. A negative maxRetryTime leaves the retry count to the NetworkConfig; positive
 * timeouts override the config's.
 */
public class HttpRequest {
    public static final String GET = "GET";
    public static final String POST = "POST";

    public long startTime;
    public long currentTryTime;
    public long currentTryTimeConsume;
    public long currentGetOutputStreamTime;
    public long currentGetInputStreamTime;
    public HttpURLConnection httpURLConnection;
    public boolean isAllRetriesFailed;
    public int maxRetryTime = -1;
    public int retryTimes;
    public int connectTimeout;
    public int readTimeout;

    private final String method;
    private final String url;
    /**
     * LinkedHashMap keeps parameters in the order they were added, so the encoded string lists
     * them that way; re-adding a key replaces its value but keeps its first position.
     */
    private final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
    /**
     * A plain HashMap, so header order is not kept and a repeated key keeps only its last value.
     */
    private final HashMap<String, String> httpHeaders = new HashMap<>();
    private HostnameVerifier customHostnameVerifier;
    private SSLSocketFactory customSSLSocketFactory;
    /**
     * volatile so a stop() called on one thread is seen by the thread running the request.
     */
    private volatile boolean stopped;

    public HttpRequest(final String method, final String url) {
        this.method = method;
        this.url = url;
    }

    public void addParameter(final String key, final String value) {
        parameters.put(key, value);
    }

    public void addHeader(final String key, final String value) {
        httpHeaders.put(key, value);
    }

    public void setCustomHostnameVerifier(final HostnameVerifier hostnameVerifier) {
        this.customHostnameVerifier = hostnameVerifier;
    }

    public void setCustomSSLSocketFactory(final SSLSocketFactory sslSocketFactory) {
        this.customSSLSocketFactory = sslSocketFactory;
    }

    /**
     * Stops the request: attempts not yet sending or reading end early.
     */
    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isPostRequest() {
        // The method check ignores case, so "post" counts as POST; a method that is neither GET
        // nor POST answers false to both checks.
        return POST.equalsIgnoreCase(method);
    }

    public boolean isGetRequest() {
        return GET.equalsIgnoreCase(method);
    }

    public boolean isHttpsRequest() {
        return url != null && url.toLowerCase().startsWith("https://");
    }

    public boolean hasParameters() {
        return !parameters.isEmpty();
    }

    /**
     * Returns the live map, so changes made through it change this request's headers.
     */
    public HashMap<String, String> getHttpHeaders() {
        return httpHeaders;
    }

    public HostnameVerifier getCustomHostnameVerifier() {
        return customHostnameVerifier;
    }

    public SSLSocketFactory getCustomSSLSocketFactory() {
        return customSSLSocketFactory;
    }

    public void resetGetOutputStreamTimeAndGetInputStreamTime() {
        currentGetOutputStreamTime = 0;
        currentGetInputStreamTime = 0;
    }

    /**
     * The parameters as a UTF-8 form-encoded string, "a=1&b=2".
     */
    public String constructAllParams() throws UnsupportedEncodingException {
        final StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // The separator goes before every pair except the first, so the result has no leading
            // or trailing '&'.
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Key and value are both encoded, and a null value becomes empty; for example {a=1,
            // b=null, c="x y"} gives "a=1&b=&c=x+y".
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    /**
     * The URL to open: for a GET the parameters are appended as its query.
     */
    public String getFullURLString() throws UnsupportedEncodingException {
        // POST and any other method, and a GET without parameters, get the URL unchanged.
        if (!isGetRequest() || !hasParameters()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + constructAllParams();
    }
}
