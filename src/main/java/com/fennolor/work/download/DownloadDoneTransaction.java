/*
 * Applies the bookkeeping for one finished download as a single transaction. It removes the
 * matching pending and downloading rows, copies the downloading row into the downloaded table with
 * the final status, and adds that row's length to the coordinator's downloaded total. callImp
 * takes these steps in order and returns false at the first check that fails. call turns that
 * false into a rollback exception, and DownloadDoneTask reads the total it returns. The
 * coordinator row is read first, because both the rule for missing rows and the stored total come
 * from it.
 */
package com.fennolor.work.download;

import android.util.Pair;

import com.fennolor.work.download.db.DownloadedInfoStatus;
import com.fennolor.work.download.db.DownloadsDatabase;
import com.fennolor.work.download.db.RoomTransactionRollbackException;
import com.fennolor.work.download.db.dao.DownloadCoordinatorInfoDAO;
import com.fennolor.work.download.db.dao.DownloadedInfoDAO;
import com.fennolor.work.download.db.dao.DownloadingInfoDAO;
import com.fennolor.work.download.db.dao.PendingDownloadInfoDAO;
import com.fennolor.work.download.db.entities.DownloadCoordinatorInfo;
import com.fennolor.work.download.db.entities.DownloadedInfo;
import com.fennolor.work.download.db.entities.DownloadingInfo;
import com.fennolor.work.download.db.entities.PendingDownloadInfo;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Runs inside a database transaction. Any false result becomes a thrown rollback exception, so the
 * deletes, the insert and the total update all commit together or not at all.
 */
class DownloadDoneTransaction implements Callable<Pair<Boolean, Long>> {
    /**
     * Source of the manager, ids and status; the transaction reads them and never changes the
     * task.
     */
    final DownloadDoneTask task;
    final DownloadsDatabase db;
    /**
     * Filled in by callImp just before the coordinator update and read by call afterward. Each
     * instance serves one transaction.
     */
    private long downloadedTotalLength;

    /**
     * Succeeds with the new downloaded total. That total is 0 when no downloading row existed.
     */
    public Pair<Boolean, Long> call() {
        if (callImp()) {
            return new Pair<Boolean, Long>(true, this.downloadedTotalLength);
        }

        // For example, if the insert fails after both deletes, throwing this is what undoes the
        // two deletes.
        throw new RoomTransactionRollbackException();
    }

    private boolean callImp() {
        final AzureDownloadsManager manager = task.manager;
        final int pendingId = task.pendingId;
        final int downloadingId = task.downloadingId;
        final UUID uuid = task.uuid;
        final DownloadedInfoStatus status = task.status;
        try {
            final DownloadCoordinatorInfoDAO downloadCoordinatorInfoDAO = db.downloadCoordinatorInfoDao();
            final DownloadCoordinatorInfo downloadCoordinatorInfo = manager.getDownloadCoordinatorInfo(downloadCoordinatorInfoDAO);
            // Computed once here, so both null checks below apply the same rule.
            final boolean showOnNotification = manager.shouldShowOnNotification(downloadCoordinatorInfo);

            final PendingDownloadInfoDAO pendingDownloadInfoDAO = db.pendingDownloadInfoDao();
            final PendingDownloadInfo pendingDownloadInfo = pendingDownloadInfoDAO.getById(pendingId);
            // A missing pending row is tolerated only when showOnNotification is true. Otherwise
            // the whole transaction fails.
            if (null == pendingDownloadInfo) {
                if (!showOnNotification) {
                    Logger.e("AzureDownloads", String.format("AzureDownloadsManager.onDownloadDone@pending download info is null|pending_id=%d|downloading_id=%d|uuid=%s|status=%s", pendingId, downloadingId, uuid, status));
                    return false;
                }
            } else {
                // The row must point back at the same downloading id. A mismatch always fails,
                // even when showOnNotification is true.
                if (pendingDownloadInfo.id == pendingId && pendingDownloadInfo.downloadingId == downloadingId) {
                    // The row's own id is passed, and the check above has already shown that it
                    // equals pendingId.
                    final int rows = pendingDownloadInfoDAO.deleteById(pendingDownloadInfo.id);
                    // Exactly one row must be removed. Zero or several fail the step.
                    if (1 != rows) {
                        Logger.e("AzureDownloads", String.format("AzureDownloadsManager.onDownloadDone@delete pending download info failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|pending_download_info=%s", pendingId, downloadingId, uuid, status, pendingDownloadInfo));
                        return false;
                    }
                } else {
                    Logger.e("AzureDownloads", String.format("AzureDownloadsManager.onDownloadDone@pending download info not match|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|pending_download_info=%s", pendingId, downloadingId, uuid, status, pendingDownloadInfo));
                    return false;
                }
            }

            final DownloadingInfoDAO downloadingInfoDAO = db.downloadingInfoDao();
            // Looked up by downloadingId only after the pending row is handled. With
            // showOnNotification true, both rows may be absent, and the step still succeeds with
            // nothing changed.
            final DownloadingInfo downloadingInfo = downloadingInfoDAO.getById(downloadingId);
            // The same rule as for the pending row: a missing row is tolerated only when
            // showOnNotification is true.
            if (null == downloadingInfo) {
                if (!showOnNotification) {
                    Logger.e("AzureDownloads", String.format("AzureDownloadsManager.onDownloadDone@downloading info is null|pending_id=%d|downloading_id=%d|uuid=%s|status=%s", pendingId, downloadingId, uuid, status));
                    return false;
                }
            } else {
                // Mirrors the pending check: each row must name the other, so a downloading row
                // that belongs to a different pending entry fails the step.
                if (downloadingInfo.id == downloadingId && downloadingInfo.pendingId == pendingId) {
                    // As with the pending delete, only exactly one removed row counts as success.
                    final int rows = downloadingInfoDAO.deleteById(downloadingInfo.id);
                    if (1 != rows) {
                        Logger.e("AzureDownloads", String.format("AzureDownloadsManager.onDownloadDone@delete downloading info failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|downloading_info=%s", pendingId, downloadingId, uuid, status, downloadingInfo));
                        return false;
                    }
                } else {
                    Logger.e("AzureDownloads", String.format("AzureDownloadsManager.onDownloadDone@downloading info not match|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|downloading_info=%s", pendingId, downloadingId, uuid, status, downloadingInfo));
                    return false;
                }
            }

            // With no downloading row, nothing moves to the downloaded table and the total keeps
            // its initial 0.
            if (null != downloadingInfo) {
                final DownloadedInfoDAO downloadedInfoDAO = db.downloadedInfoDao();
                // Built from the object read before the delete, so the deleted row's data carries
                // over. Its status is then replaced by the final outcome's code.
                final DownloadedInfo downloadedInfo = new DownloadedInfo(downloadingInfo);
                downloadedInfo.status = status.code;
                final long id = downloadedInfoDAO.insert(downloadedInfo);
                // The DAO insert signals failure with -1 rather than an exception.
                if (-1 == id) {
                    Logger.e("AzureDownloads", String.format("AzureDownloadsManager.onDownloadDone@insert downloaded info failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|downloaded_info=%s", pendingId, downloadingId, uuid, status, downloadedInfo));
                    return false;
                }

                // The row id is narrowed to int. Ids above Integer.MAX_VALUE would wrap.
                downloadedInfo.id = (int) id;

                // For example, a stored total of 1000 plus a finished length of 250 gives 1250.
                // That figure is written back and returned to the caller.
                downloadedTotalLength = downloadCoordinatorInfo.downloadedTotalLength + downloadingInfo.length;

                // Exactly one coordinator row must change. No row, or several rows, fails the step
                // and rolls back the deletes and the insert as well.
                final int rowCount = downloadCoordinatorInfoDAO.updateDownloadedTotalLength(downloadedTotalLength);
                if (1 != rowCount) {
                    Logger.e("AzureDownloads", String.format("AzureDownloadsManager.onDownloadDone@update downloaded total length failed|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|downloaded_total_length=%d|downloaded_info=%s", pendingId, downloadingId, uuid, status, downloadedTotalLength, downloadedInfo));
                    return false;
                }

                // The success message is formatted only when info logging is on.
                if (Logger.isInfoEnable()) {
                    Logger.i("AzureDownloads", String.format("AzureDownloadsManager.onDownloadDone@operate success|pending_id=%d|downloading_id=%d|uuid=%s|status=%s|downloaded_total_length=%d|downloaded_info=%s", pendingId, downloadingId, uuid, status, downloadedTotalLength, downloadedInfo));
                }
            }

            return true;
        } catch (final Throwable e) {
            Logger.e("AzureDownloads", String.format("AzureDownloadsManager.onDownloadDone@occurs error|pending_id=%d|downloading_id=%d|uuid=%s|status=%s", pendingId, downloadingId, uuid, status), e);
            return false;
        }
    }

    DownloadDoneTransaction(final DownloadDoneTask task, final DownloadsDatabase db) {
        super();
        this.task = task;
        this.db = db;
        this.downloadedTotalLength = 0l;
    }
}
