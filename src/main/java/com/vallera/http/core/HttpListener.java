/*
 * Observer contract for request attempts; each callback receives the request, and the later ones
 * also receive the attempt's HttpResponse.
 */
package com.vallera.http.core;

/**
 * Told when each attempt of a request starts and ends, and before each retry.
 */
public interface HttpListener {
    void onHttpStart(HttpRequest request);

    void onHttpRetry(int curRetryTime, int allRetryTime, HttpRequest request, HttpResponse response);

    void onHttpEnd(HttpRequest request, HttpResponse response);
}
