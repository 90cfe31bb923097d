/*
 * Callbacks a DownloadTask makes from onProgressUpdate and onPostExecute. Each run ends with one
 * of onSuccess, onFailed, onPaused or onCanceled, and a paused task may later also report
 * onCanceled.
 */
package com.fennolor.offline.download;

/**
 * What a DownloadTask reports, on the main thread.
 */
public interface DownloadListener {
    /**
     * @param speed          bytes per second since the last report
     * @param bytesSinceLast bytes received since the last report
     */
    void onProgress(float speed, long bytesSinceLast);

    void onSuccess();

    void onFailed();

    void onPaused();

    /**
     * The task picked up a partial file where an earlier task stopped.
     */
    void onResume();

    void onCanceled();
}
