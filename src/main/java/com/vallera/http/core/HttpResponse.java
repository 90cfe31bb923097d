/*
 * Mutable result holder for one attempt, linked back to its HttpRequest; success needs both an OK
 * status and no recorded exception.
 */
package com.vallera.http.core;

import java.net.HttpURLConnection;

/**
 * Result of one attempt: the status code, the body (read for 200 only) and the exception, if any.
 */
public class HttpResponse {
    public int responseCode;
    public String responseBody;
    public Exception exception;
    private HttpRequest request;

    public HttpResponse() {
    }

    public void setRequest(final HttpRequest request) {
        this.request = request;
    }

    public HttpRequest getRequest() {
        return request;
    }

    /**
     * A 200 read without an exception.
     */
    public boolean isSuccess() {
        // A 200 that also carries an exception still counts as a failure.
        return responseCode == HttpURLConnection.HTTP_OK && exception == null;
    }
}
