/*
 * Contract for one step in a chain of request handlers; each step may pass the response on or
 * replace it.
 */
package com.vallera.http.core;

/**
 * One step of running an HTTP request: takes the request and the response so far, returns the
 * response to go on with.
 */
public interface Interceptor {
    HttpResponse intercept(HttpRequest request, HttpResponse response);
}
