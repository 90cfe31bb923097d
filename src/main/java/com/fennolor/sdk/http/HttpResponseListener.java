/*
 * Abstract callback for one HTTP request; setHttpResponseBaseInfo stores the URL and parameters in
 * protected fields that subclasses can read in onResponse or onError.
 */
package com.fennolor.sdk.http;

/**
 * Handler of one HTTP request: the body on success, or an error key
 * ("info_msg_network_exception", "info_msg_network_timeout") or text on failure.
 */
public abstract class HttpResponseListener {
    protected String url;
    protected String requestParam;

    public HttpResponseListener() {
    }

    public void setHttpResponseBaseInfo(String url, String requestParam) {
        this.url = url;
        this.requestParam = requestParam;
    }

    public abstract void onResponse(String response);

    public abstract void onError(String errorKey);
}
