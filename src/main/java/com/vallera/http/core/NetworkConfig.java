/*
 * Shared request defaults. The retry count is fixed once the object is built, while both timeouts
 * stay public and can be changed later.
 */
package com.vallera.http.core;

/**
 * Defaults for every request: how many times a failed request is retried, and the connect and read
 * timeouts in milliseconds.
 */
public class NetworkConfig {
    public int connectTimeout;
    public int readTimeout;
    /**
     * Final and without a setter, so the constructor is the only place it is set.
     */
    private final int retryTimes;

    public NetworkConfig(final int retryTimes, final int connectTimeout, final int readTimeout) {
        this.retryTimes = retryTimes;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public int getRetryTimes() {
        return retryTimes;
    }
}
