/*
 * The interface has a single method, so a caller can pass a lambda that takes the task's result.
 */
package com.fennolor.work.download.db;

/**
 * Receives the result of one AzureDownloadsManager task. The manager calls notifyAll on the
 * callback object after onResult, so a caller may also wait on it.
 */
public interface Callback<R> {
    void onResult(R value);
}
