/*
 * Runs one transfer on AsyncTask's background thread and reports on the main thread:
 * doInBackground resumes or restarts the file, copies the body while throttling, and returns a
 * status code that onPostExecute turns into one listener call. The controlling thread reaches the
 * running copy only through the volatile flags set by pauseDownload and cancelDownload, which the
 * copy loop checks after each read. Every received chunk is also added to the binder's
 * downloadedTotalLength, so the binder's count grows as the file does.
 */
package com.fennolor.offline.download;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into one file for DownloadService: execute(url, destFile). Bytes already in the
 * file are kept and the rest is asked for with a Range request. The speed is held to limitSpeed
 * bytes per second, and progress goes to the listener every REPORT_INTERVAL_MS. A pause or cancel
 * ends the task; a paused task stays with the service until it is resumed by a new task or
 * canceled.
 */
public class DownloadTask extends AsyncTask<String, Long, Integer> {
    private static final String TAG = "ZLOfflineDownload";
    /**
     * Status codes passed from doInBackground to onPostExecute; any value other than SUCCESS,
     * PAUSED or CANCELED is reported as a failure.
     */
    private static final int TYPE_SUCCESS = 0;
    private static final int TYPE_FAILED = 1;
    private static final int TYPE_PAUSED = 2;
    private static final int TYPE_CANCELED = 3;
    private static final long REPORT_INTERVAL_MS = 500;

    private final DownloadListener listener;
    private final long limitSpeed;
    private final DownloadService.DownloadBinder binder;
    private volatile boolean isPaused = false;
    private volatile boolean isCanceled = false;
    /**
     * Read in doInBackground's finally, so it has to be set before isCanceled.
     */
    private volatile boolean deleteFileOnCancel = false;
    /**
     * Set only when the loop actually stops for a pause, so a pause asked for after the last chunk
     * does not count.
     */
    private volatile boolean stoppedByPause = false;
    /**
     * Starts as the caller's expected size and is replaced from the server's answer; it keeps the
     * expected size if the request fails before an answer.
     */
    private volatile long downloadTotalLength;
    /**
     * Set when the background work starts; cancelDownload uses it to delete the file of a paused
     * task.
     */
    private String destFile;

    public DownloadTask(DownloadListener listener, long expectSize, long limitSpeed, DownloadService.DownloadBinder binder) {
        this.listener = listener;
        this.downloadTotalLength = expectSize;
        this.limitSpeed = limitSpeed;
        this.binder = binder;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // params[0] is the URL and params[1] the file path; both are required.
        final String downloadUrl = params[0];
        destFile = params[1];
        final File file = new File(destFile);
        // length() is 0 for a missing file, so a fresh download sends no Range header.
        long downloaded = file.length();
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            final File parent = file.getParentFile();
            // Fails only when the parent directory is missing and cannot be created.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return TYPE_FAILED;
            }

            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (downloaded > 0) {
                connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            final int code = connection.getResponseCode();
            // 416 after a Range request means the requested start is at or past the end on the
            // server, taken here as a complete file whose own length becomes the total.
            if (code == 416 && downloaded > 0) {
                // The file on disk is already whole.
                downloadTotalLength = downloaded;
                return TYPE_SUCCESS;
            }
            // 206: the server continues from the offset, so the total is what is on disk plus what
            // is left; 4,000 bytes on disk and a remaining length of 6,000 give 10,000. The call
            // with no values makes onProgressUpdate report onResume.
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                downloadTotalLength = downloaded + connection.getContentLengthLong();
                publishProgress();
            } else if (code == HttpURLConnection.HTTP_OK) {
                downloaded = 0;
                downloadTotalLength = connection.getContentLengthLong();
            } else {
                Log.i(TAG, String.format("DownloadTask http code %d for %s", code, downloadUrl));
                return TYPE_FAILED;
            }

            in = connection.getInputStream();
            // Append only when continuing after a 206.
            out = new FileOutputStream(file, downloaded > 0);
            final byte[] buffer = new byte[8192];
            final long start = System.currentTimeMillis();
            long sinceStart = 0;
            long lastReport = start;
            long sinceReport = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                // The flags are checked only after a read returns, so a pause or cancel takes
                // effect on the next chunk rather than during a blocked read or sleep, and the
                // chunk just read is not written.
                if (isCanceled) {
                    return TYPE_CANCELED;
                }
                if (isPaused) {
                    stoppedByPause = true;
                    return TYPE_PAUSED;
                }
                out.write(buffer, 0, read);
                downloaded += read;
                sinceStart += read;
                sinceReport += read;
                binder.downloadedTotalLength += read;

                if (limitSpeed > 0) {
                    // Sleeps until the average since the start is back down to limitSpeed: with
                    // limitSpeed 100,000 bytes/s and 250,000 bytes read after 2,000 ms, the target
                    // time is 2,500 ms, so the task sleeps 500 ms. A limitSpeed of 0 or below
                    // means no limit.
                    final long due = sinceStart * 1000 / limitSpeed - (System.currentTimeMillis() - start);
                    if (due > 0) {
                        Thread.sleep(due);
                    }
                }

                final long now = System.currentTimeMillis();
                // Reports at most every REPORT_INTERVAL_MS with the bytes and milliseconds since
                // the last report; 60,000 bytes over 600 ms becomes 100,000 bytes/s in
                // onProgressUpdate.
                if (now - lastReport >= REPORT_INTERVAL_MS) {
                    publishProgress(sinceReport, now - lastReport);
                    lastReport = now;
                    sinceReport = 0;
                }
            }
            out.flush();
            // Reports the bytes not yet reported; the elapsed time is kept at 1 ms or more so the
            // speed computation never divides by zero.
            if (sinceReport > 0) {
                publishProgress(sinceReport, Math.max(1, System.currentTimeMillis() - lastReport));
            }

            // A known total that the byte count misses, as when the connection closes early, is a
            // failure; an unknown length (-1 from getContentLengthLong) cannot be checked and
            // counts as success.
            return downloadTotalLength > 0 && downloaded != downloadTotalLength ? TYPE_FAILED : TYPE_SUCCESS;
        } catch (IOException | InterruptedException e) {
            Log.w(TAG, "DownloadTask failed for " + downloadUrl, e);
            return TYPE_FAILED;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
            // The file is deleted only for a cancel that asked for it; a paused or failed task
            // leaves its partial file for a later resume.
            if (isCanceled && deleteFileOnCancel) {
                file.delete();
            }
        }
    }

    /**
     * Two values (bytes, milliseconds) are a progress report; none marks a resumed file.
     */
    @Override
    protected void onProgressUpdate(Long... values) {
        if (values.length == 0) {
            listener.onResume();
            return;
        }
        // values[0] bytes over values[1] ms, scaled to bytes per second.
        listener.onProgress(values[0] * 1000f / values[1], values[0]);
    }

    @Override
    protected void onPostExecute(Integer status) {
        switch (status) {
            case TYPE_SUCCESS:
                listener.onSuccess();
                break;
            case TYPE_PAUSED:
                listener.onPaused();
                break;
            case TYPE_CANCELED:
                listener.onCanceled();
                break;
            default:
                listener.onFailed();
                break;
        }
    }

    public void pauseDownload() {
        isPaused = true;
    }

    /**
     * True once the task has stopped for a pause, so a new task may take the file over.
     */
    public boolean isDownloadPaused() {
        // The background work must also have finished, so nothing can still write to the file once
        // this returns true.
        return stoppedByPause && getStatus() == Status.FINISHED;
    }

    public long getDownloadTotalLength() {
        return downloadTotalLength;
    }

    /**
     * A running task stops and reports onCanceled; a task already stopped for a pause deletes the
     * file here, if asked, and reports onCanceled at once.
     */
    public void cancelDownload(boolean deleteFile) {
        // The delete flag is set before the cancel flag so that a finally block which sees the
        // cancel also sees the right delete choice.
        deleteFileOnCancel = deleteFile;
        isCanceled = true;
        // A task stopped by a pause no longer runs its loop or finally, so the delete and the
        // onCanceled report happen here on the calling thread; for a running task both come later
        // from doInBackground and onPostExecute.
        if (isDownloadPaused()) {
            if (deleteFile && destFile != null) {
                new File(destFile).delete();
            }
            listener.onCanceled();
        }
    }

    /**
     * Close failures are logged and dropped so they cannot replace the task's result from within
     * finally.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w(TAG, "DownloadTask close failed", e);
        }
    }
}
