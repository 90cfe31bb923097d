/*
 * Performs a blocking HTTP GET and turns every outcome into a plain string, so callers never
 * handle an exception. The connection is disconnected in the finally block on every return path.
 */
package com.fennolor.sdk.core.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests made off the main thread.
 */
public class HttpRequestUtil {

    private static final String TAG = "HttpRequestUtil";

    /**
     * GET request. Returns the body with its lines joined by '\n', or "" when the request fails or
     * the answer is not HTTP 200.
     */
    public static String sendGetRequest(String urlAddress) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlAddress).openConnection();
            connection.setRequestMethod("GET");
            // Connecting and reading each give up after 15 seconds; a timeout is an IOException
            // and so also ends in "".
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any code other than 200, such as 204 or 404, gives "", so an empty answer and a
            // failed request cannot be told apart.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "sendGetRequest " + urlAddress + " answered " + connection.getResponseCode());
                return "";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips each line ending and this appends '\n' after every line, so a
                // body "a\r\nb" comes back as "a\nb\n".
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString();
        } catch (IOException e) {
            Log.w(TAG, "sendGetRequest " + urlAddress + " failed", e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
