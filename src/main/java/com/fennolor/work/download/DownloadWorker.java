/*
 * Runs as a WorkManager job that loops: it asks the manager for the next downloading row,
 * downloads that file, and records the result. Every manager call answers asynchronously, so each
 * call is paired with a Waiter that blocks the worker thread until the answer arrives. Outcomes
 * map onto WorkManager results. An empty, paused or canceled queue ends in success. Network
 * problems, I/O problems and stop requests end in retry, so the job is scheduled again. The ids of
 * the row just handled are passed back to the manager on the next round.
 */
package com.fennolor.work.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.ForegroundInfo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fennolor.work.download.db.Callback;
import com.fennolor.work.download.db.DownloadCoordinatorInfoStatus;
import com.fennolor.work.download.db.DownloadedInfoStatus;
import com.fennolor.work.download.db.entities.DownloadingInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the queue of AzureDownloadsManager one file at a time: takes the next row, fetches it
 * over HTTP into its output file (resuming a partial file with a Range request), keeps to the speed
 * limit, reports the lengths, and every REPORT_INTERVAL_MS asks the manager whether the queue was
 * paused or canceled. Off Wi-Fi, unless that is allowed, and on network errors the work is retried
 * after the back-off, and the row stays to be resumed.
 */
public class DownloadWorker extends Worker {
    private static final String TAG = "AzureDownloads";
    private static final String NOTIFICATION_CHANNEL_ID = "com.fennolor.navi.acoral_downloader_channel";
    private static final int NOTIFICATION_ID = 20230;
    private static final long REPORT_INTERVAL_MS = 200;

    /**
     * DONE moves on to the next row, STOPPED ends the work as success, and RETRY ends it as retry.
     */
    private enum Outcome { DONE, STOPPED, RETRY }

    /**
     * Waits for the result of one manager task, which is delivered on the manager's thread.
     */
    private static final class Waiter<R> implements Callback<R> {
        private R value = null;
        /**
         * Delivery is marked by done rather than by value, because null is a valid answer, for
         * example when the queue is empty.
         */
        private boolean done = false;

        @Override
        public synchronized void onResult(final R value) {
            this.value = value;
            this.done = true;
            notifyAll();
        }

        synchronized R get() throws InterruptedException {
            // Looping on done guards against spurious wake-ups and against the extra notifyAll
            // that DownloadDoneTask sends on this object.
            while (!done) {
                wait();
            }
            return value;
        }
    }

    public DownloadWorker(@NonNull final Context context, @NonNull final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        final Context ctx = getApplicationContext();
        final AzureDownloadsManager manager = AzureDownloadsManager.getInstance();
        // Both ids are zero on the first round; after that they name the row just handled.
        int pendingId = 0;
        int downloadingId = 0;
        // Becomes true once any file in this run ends in success, so onAllDownloadSuccess is never
        // called for a run that finished nothing.
        boolean downloadedAny = false;

        try {
            // Checked before each file: a stop request, or being off Wi-Fi when that is not
            // allowed, ends the loop and falls through to retry.
            while (!isStopped() && mayDownload(ctx, manager)) {
                final Waiter<DownloadingInfo> next = new Waiter<>();
                manager.tryToGetNextDownloadInfo(ctx, pendingId, downloadingId, getId(), next);
                final DownloadingInfo info = next.get();
                if (info == null) {
                    // The queue is empty, or paused or canceled: only an empty queue is all done.
                    if (downloadedAny && queryStatus(ctx, manager, pendingId, downloadingId).first == DownloadCoordinatorInfoStatus.STATUS_DOWNLOADING) {
                        manager.onAllDownloadSuccess();
                    }
                    return Result.success();
                }

                pendingId = info.pendingId;
                downloadingId = info.id;
                final Pair<Outcome, Boolean> outcome = download(ctx, manager, info);
                if (outcome.first == Outcome.STOPPED) {
                    return Result.success();
                }
                if (outcome.first == Outcome.RETRY) {
                    return Result.retry();
                }
                // A failed file (DONE with false) does not clear a true value set by an earlier
                // file.
                downloadedAny |= outcome.second;
            }
        } catch (final InterruptedException error) {
            // Interruption while waiting on a Waiter or sleeping for the speed limit ends the work
            // here, and the work is then retried.
            Logger.w(TAG, "DownloadWorker.doWork@interrupted", error);
        }

        // Reached when the loop ends because of isStopped or mayDownload.
        return Result.retry();
    }

    private boolean mayDownload(@NonNull final Context ctx, @NonNull final AzureDownloadsManager manager) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or any network type other than Wi-Fi, counts as not being on Wi-Fi.
        final boolean wifi = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        // The flag is read on every call, so a change takes effect at the next check, even in the
        // middle of a download.
        return wifi || manager.shouldDownloadWhenNoWifi.get();
    }

    private Pair<DownloadCoordinatorInfoStatus, Boolean> queryStatus(@NonNull final Context ctx, @NonNull final AzureDownloadsManager manager, final int pendingId, final int downloadingId) throws InterruptedException {
        final Waiter<Pair<DownloadCoordinatorInfoStatus, Boolean>> status = new Waiter<>();
        // The answer pairs the coordinator status with a flag; on cancel, that flag decides
        // whether the partial file is deleted.
        manager.queryDownloadCoordinatorInfoStatus(ctx, getId(), pendingId, downloadingId, status);
        return status.get();
    }

    private void report(@NonNull final Context ctx, @NonNull final AzureDownloadsManager manager, @NonNull final DownloadingInfo info, final long contentLength, final long downloadedLength) {
        final Data.Builder data = new Data.Builder().putLong("downloaded_length", downloadedLength);
        // A negative length leaves the key out, so reports made during the copy pass -1 and send
        // only downloaded_length.
        if (contentLength >= 0) {
            data.putLong("content_length", contentLength);
        }
        // The null callback means nobody waits for this update, so progress reports never block
        // the download.
        manager.updateDownloadingInfo(ctx, info.pendingId, info.id, data.build(), null);
    }

    /**
     * Returns how the file ended and whether it arrived whole.
     */
    private Pair<Outcome, Boolean> download(@NonNull final Context ctx, @NonNull final AzureDownloadsManager manager, @NonNull final DownloadingInfo info) throws InterruptedException {
        // Records this worker's UUID on the row before any network I/O, split into two longs
        // because Data has no UUID type.
        manager.updateDownloadingInfo(ctx, info.pendingId, info.id, new Data.Builder()
                .putBoolean("worker_id", true)
                .putLong("worker_id_least_sig_bits", getId().getLeastSignificantBits())
                .putLong("worker_id_most_sig_bits", getId().getMostSignificantBits())
                .build(), null);
        // When notifications are enabled, 0 % is shown before the connection opens.
        showProgress(ctx, manager, info, 0);

        final File file = new File(info.downloadDir);
        // Bytes already on disk from an earlier attempt. File.length gives 0 for a missing file,
        // so a fresh download sends no Range header.
        long downloadedLength = file.length();
        HttpURLConnection connection = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            final File parent = file.getParentFile();
            // A directory that cannot be created ends the file as failed instead of retrying it.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                Logger.e(TAG, String.format("DownloadWorker.download@make dir failed|download_dir=%s", info.downloadDir));
                return finish(ctx, manager, info, DownloadedInfoStatus.STATUS_FAILED);
            }

            connection = (HttpURLConnection) new URL(info.downloadURL).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (downloadedLength > 0) {
                // With 4096 bytes on disk, the header reads "bytes=4096-" and asks for the rest.
                connection.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
            }

            final int code = connection.getResponseCode();
            final long contentLength;
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                // For a 206 reply the header counts only the remaining bytes: 4096 on disk plus a
                // 6000-byte reply gives a total of 10096.
                contentLength = downloadedLength + connection.getContentLengthLong();
            } else if (code == HttpURLConnection.HTTP_OK) {
                // The server sends the whole file, so it is written from the start.
                downloadedLength = 0;
                // getContentLengthLong is -1 when the server sends no length, and the final
                // completeness check then does not apply.
                contentLength = connection.getContentLengthLong();
            } else if (code == 416 && downloadedLength > 0) {
                // Nothing left after the bytes on disk: the file is already whole.
                contentLength = downloadedLength;
            } else {
                // Any other code, including 416 with nothing on disk, fails the file outright
                // rather than retrying it.
                Logger.e(TAG, String.format("DownloadWorker.download@http error|download_url=%s|code=%d", info.downloadURL, code));
                return finish(ctx, manager, info, DownloadedInfoStatus.STATUS_FAILED);
            }
            // The first report carries the total, which later reports leave out.
            report(ctx, manager, info, contentLength, downloadedLength);

            // A 416 reply skips the copy, and its body is never read.
            if (code != 416) {
                in = connection.getInputStream();
                // Appends when resuming and overwrites otherwise, matching the reset of
                // downloadedLength after a 200.
                out = new FileOutputStream(file, downloadedLength > 0);
                final byte[] buffer = new byte[8192];
                // Timing starts with each connection, so the limit applies only to this attempt's
                // bytes, not to those already on disk.
                final long start = System.currentTimeMillis();
                long lastReport = start;
                long sinceStart = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloadedLength += read;
                    sinceStart += read;

                    // Sleeps until the bytes of this run fit the limit (bytes per second).
                    final long limit = manager.downloadLimitSpeed.get();
                    if (limit > 0) {
                        // With a limit of 100000 and 300000 bytes read after 2000 ms, due is 3000
                        // - 2000 = 1000 ms of sleep.
                        final long due = sinceStart * 1000 / limit - (System.currentTimeMillis() - start);
                        if (due > 0) {
                            Thread.sleep(due);
                        }
                    }

                    final long now = System.currentTimeMillis();
                    // Reports, progress updates and status checks run at most once per
                    // REPORT_INTERVAL_MS, not once per 8 KB buffer.
                    if (now - lastReport < REPORT_INTERVAL_MS) {
                        continue;
                    }
                    lastReport = now;
                    report(ctx, manager, info, -1, downloadedLength);
                    // The multiplication is done in long before the int cast: 5000 of 20000 bytes
                    // gives 25. An unknown total shows 0.
                    showProgress(ctx, manager, info, contentLength > 0 ? (int) (100 * downloadedLength / contentLength) : 0);

                    if (isStopped() || !mayDownload(ctx, manager)) {
                        // A stop or a lost permitted network leaves the partial file in place for
                        // the next attempt.
                        return new Pair<>(Outcome.RETRY, false);
                    }
                    final Pair<DownloadCoordinatorInfoStatus, Boolean> status = queryStatus(ctx, manager, info.pendingId, info.id);
                    if (status.first == DownloadCoordinatorInfoStatus.STATUS_PAUSED) {
                        // The partial file stays on disk, so a later attempt can resume from its
                        // length with a Range request.
                        manager.onDownloadPaused(info.downloadURL, info.downloadDir);
                        return new Pair<>(Outcome.STOPPED, false);
                    }
                    if (status.first == DownloadCoordinatorInfoStatus.STATUS_CANCELED) {
                        // The stream is closed before the delete; the finally block closes it a
                        // second time, which does nothing to a stream that is already closed.
                        out.close();
                        // The manager's flag decides whether the partial file is removed, and a
                        // failed delete is only logged.
                        if (status.second && !file.delete()) {
                            Logger.w(TAG, String.format("DownloadWorker.download@delete canceled file failed|download_dir=%s", info.downloadDir));
                        }
                        manager.onDownloadCanceled(info.downloadURL, info.downloadDir);
                        return new Pair<>(Outcome.STOPPED, false);
                    }
                }
                out.flush();
            }

            // A final report makes the stored length match what is on disk, including after a 416.
            report(ctx, manager, info, -1, downloadedLength);
            // An unknown total (0 or less) skips this check, so any clean end of the stream counts
            // as complete.
            if (contentLength > 0 && downloadedLength != contentLength) {
                // The connection ended early: the rest is fetched on the next attempt.
                Logger.w(TAG, String.format("DownloadWorker.download@incomplete|download_url=%s|downloaded=%d|content_length=%d", info.downloadURL, downloadedLength, contentLength));
                return new Pair<>(Outcome.RETRY, false);
            }
            return finish(ctx, manager, info, DownloadedInfoStatus.STATUS_SUCCESS);
        } catch (final IOException error) {
            Logger.w(TAG, String.format("DownloadWorker.download@io error|download_url=%s|download_dir=%s", info.downloadURL, info.downloadDir), error);
            // Timeouts and dropped connections land here; the bytes written so far stay on disk
            // for the retry.
            return new Pair<>(Outcome.RETRY, false);
        } finally {
            // Runs on every return path, including the paused and canceled ones.
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Pair<Outcome, Boolean> finish(@NonNull final Context ctx, @NonNull final AzureDownloadsManager manager, @NonNull final DownloadingInfo info, @NonNull final DownloadedInfoStatus status) throws InterruptedException {
        final Waiter<Boolean> done = new Waiter<>();
        // DownloadDoneTask runs on the manager's side, and the worker blocks until it reports
        // whether the database move committed.
        manager.onDownloadDone(ctx, info.pendingId, info.id, getId(), status, done);
        // A null answer is treated like false, because Boolean.TRUE.equals(null) is false.
        if (!Boolean.TRUE.equals(done.get())) {
            // The row is gone, for example canceled meanwhile: nothing more to report.
            return new Pair<>(Outcome.STOPPED, false);
        }

        if (status == DownloadedInfoStatus.STATUS_SUCCESS) {
            manager.onDownloadSuccess(info.downloadURL, info.downloadDir);
        } else {
            manager.onDownloadFailed(info.downloadURL, info.downloadDir);
        }
        // The second value tells doWork whether this file counts toward downloadedAny. A recorded
        // failure is DONE with false, so the loop moves on to the next row.
        return new Pair<>(Outcome.DONE, status == DownloadedInfoStatus.STATUS_SUCCESS);
    }

    /**
     * Runs the work in the foreground with a progress notification, unless that is disabled or
     * notifications are off.
     */
    private void showProgress(@NonNull final Context ctx, @NonNull final AzureDownloadsManager manager, @NonNull final DownloadingInfo info, final int percent) {
        // Both settings are read on every call, so toggling either one affects the next progress
        // update.
        if (manager.foregroundInfoDisabled.get() || !manager.areNotificationsEnabled(ctx)) {
            return;
        }

        // Notification work is handed to the manager's executor, so the download loop does not
        // wait for it.
        manager.getNotificationExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Channels exist only from Android 8.0 (API 26). Creating a channel with an
                    // existing id again is allowed, so this runs on every update.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        final NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
                    }
                    final Notification notification = new NotificationCompat.Builder(ctx, NOTIFICATION_CHANNEL_ID)
                            .setSmallIcon(android.R.drawable.stat_sys_download)
                            .setContentTitle(new File(info.downloadDir).getName())
                            .setProgress(100, percent, false)
                            .setOngoing(true)
                            .build();
                    // Every update uses the same notification id, so a single notification shows
                    // the latest percent.
                    setForegroundAsync(new ForegroundInfo(NOTIFICATION_ID, notification));
                } catch (final Throwable error) {
                    // Any failure here is only logged, and the download continues without the
                    // notification.
                    Logger.w(TAG, "DownloadWorker.showProgress@set foreground failed", error);
                }
            }
        });
    }

    private static void closeQuietly(final Closeable closeable) {
        // Null is expected here, because in and out stay null when download returns before opening
        // them.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (final IOException error) {
            Logger.w(TAG, "DownloadWorker.closeQuietly@close failed", error);
        }
    }
}
