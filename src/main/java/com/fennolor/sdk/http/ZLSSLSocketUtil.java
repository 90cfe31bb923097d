/*
 * Hands out HttpsURLConnection's current static defaults for hostname checking and socket
 * creation, so callers get whatever was last installed through its setDefault methods.
 */
package com.fennolor.sdk.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS settings of the SDK's HTTPS connections: the platform's defaults.
 */
public class ZLSSLSocketUtil {

    public static HostnameVerifier getDefaultHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    public static SSLSocketFactory getDefaultSslSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
