/*
 * Carries the ids, status and callback of one finished download and runs DownloadDoneTransaction
 * through the database handler. On success it stores the new total in the manager's cache.
 * Whatever happens, a given callback receives the success flag and is then notified on its
 * monitor, so a waiting thread is woken even if onResult throws.
 */
package com.fennolor.work.download;

import android.content.Context;
import android.util.Pair;

import com.fennolor.work.download.db.Callback;
import com.fennolor.work.download.db.DownloadedInfoStatus;
import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;

import java.util.UUID;

/**
 * Finishes one download in the database and reports success to the optional callback, then wakes
 * threads waiting on that callback.
 */
class DownloadDoneTask implements Runnable {
    /**
     * Supplies the database handler and the downloadedTotalLengthCache that the result updates.
     */
    final AzureDownloadsManager manager;
    final Context ctx;
    final int pendingId;
    final int downloadingId;
    final UUID uuid;
    final DownloadedInfoStatus status;
    /**
     * May be null; then nothing is reported or notified.
     */
    final Callback callback;

    DownloadDoneTask(final AzureDownloadsManager manager, final Context context, final int pendingId, final int downloadingId, final UUID uuid, final DownloadedInfoStatus status, final Callback callback) {
        super();
        this.manager = manager;
        this.ctx = context;
        this.pendingId = pendingId;
        this.downloadingId = downloadingId;
        this.uuid = uuid;
        this.status = status;
        this.callback = callback;
    }

    public void run() {
        // Defaults to failure, so any exception below still delivers false to the callback.
        Pair<Boolean, Long> pair = new Pair<Boolean, Long>(false, 0L);
        try {
            final DownloadsDatabase downloadsDatabase = manager.getDatabaseHandler(ctx);
            // The transaction reads its ids through this task. pair is replaced only when
            // runInTransaction returns normally, so any exception keeps the (false, 0) default.
            pair = downloadsDatabase.runInTransaction(new DownloadDoneTransaction(this, downloadsDatabase));
            // The cache is refreshed only on success with a positive total. A success that moved
            // no downloading row returns 0 and leaves the cache alone.
            if (pair.first && pair.second > 0L) {
                manager.downloadedTotalLengthCache.set(pair.second);
            }
        } catch (final RoomTransactionRollbackException e) {
            Logger.e("AzureDownloads", String.format("AzureDownloadsManager.onDownloadDone@operate failed, because of transaction rollback|pending_id=%d|downloading_id=%d|uuid=%s|status=%s", pendingId, downloadingId, uuid, status), e);
        } catch (final Throwable e) {
            Logger.e("AzureDownloads", String.format("AzureDownloadsManager.onDownloadDone@operate failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s", pendingId, downloadingId, uuid, status), e);
        } finally {
            if (callback != null) {
                try {
                    // The flag is delivered even when it is false; a callback failure is logged
                    // and does not skip the wake-up below.
                    callback.onResult(pair.first);
                } catch (final Throwable e) {
                    Logger.e("AzureDownloads", String.format("AzureDownloadsManager.onDownloadDone@callback failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s", pendingId, downloadingId, uuid, status), e);
                } finally {
                    // wake up any thread waiting on the callback
                    synchronized (callback) {
                        // notifyAll needs the monitor of callback, hence the synchronized block.
                        // DownloadWorker's Waiter also notifies inside onResult, and this call
                        // covers callbacks that do not.
                        callback.notifyAll();
                    }
                }
            }
        }
    }
}
