/*
 * Room entity for files in progress. The copying constructor starts a row from a
 * PendingDownloadInfo. DAO updates then fill in the lengths, status and worker id as the download
 * goes on, and DownloadedInfo copies the row at the end.
 */
package com.fennolor.work.download.db.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * The file being downloaded, promoted from its pending row (pendingId), with the lengths and the
 * worker id the worker reports.
 */
@Entity(tableName = "downloading_info", indices = {@Index("pending_id"), @Index("download_url_code"), @Index("download_dir_code")})
public class DownloadingInfo {
    // This is 0 until the row is inserted, when Room picks the id.
    // PendingDownloadInfoDAO.updateDownloadingId can then link the pending row to it.
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "download_url", defaultValue = "NULL")
    public String downloadURL;

    @ColumnInfo(name = "download_url_code", defaultValue = "0")
    public int downloadURLCode;

    @ColumnInfo(name = "download_dir", defaultValue = "NULL")
    public String downloadDir;

    @ColumnInfo(name = "download_dir_code", defaultValue = "0")
    public int downloadDirCode;

    @ColumnInfo(name = "content_length", defaultValue = "0")
    public long contentLength;

    // Written by updateDownloadingInfo's updateDownloadedLength; it is not copied into
    // DownloadedInfo.
    @ColumnInfo(name = "downloaded_length", defaultValue = "0")
    public long downloadedLength;

    @ColumnInfo(name = "worker_id_least_sig_bits", defaultValue = "0")
    public long workerIdLeastSigBits;

    @ColumnInfo(name = "worker_id_most_sig_bits", defaultValue = "0")
    public long workerIdMostSigBits;

    // Starts at 1, and its value is copied to DownloadedInfo.status.
    @ColumnInfo(name = "status", defaultValue = "1")
    public int status = 1;

    @ColumnInfo(name = "pending_id", defaultValue = "0")
    public int pendingId;

    @ColumnInfo(name = "length", defaultValue = "0")
    public long length;

    public DownloadingInfo() {
    }

    /**
     * A new, not yet inserted row (id 0) for the given pending row.
     */
    @Ignore
    public DownloadingInfo(final PendingDownloadInfo pendingDownloadInfo) {
        // The lengths, status and worker id are left at their defaults: 0 for each, and 1 for
        // status.
        this.downloadURL = pendingDownloadInfo.downloadURL;
        this.downloadURLCode = pendingDownloadInfo.downloadURLCode;
        this.downloadDir = pendingDownloadInfo.downloadDir;
        this.downloadDirCode = pendingDownloadInfo.downloadDirCode;
        // The pending row must already be inserted; otherwise this records pendingId 0.
        this.pendingId = pendingDownloadInfo.id;
        this.length = pendingDownloadInfo.length;
    }
}
