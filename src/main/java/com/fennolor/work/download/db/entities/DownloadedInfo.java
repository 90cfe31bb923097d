/*
 * Room entity for finished files. The copying constructor fills a row from a DownloadingInfo and
 * keeps that row's id as downloadingId; the DAO then inserts it, and Room assigns id. Room reads
 * rows back through the no-argument constructor, because the other one carries @Ignore.
 */
package com.fennolor.work.download.db.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * A finished file, moved from its downloading row (downloadingId, pendingId), with how it ended in
 * status.
 */
@Entity(tableName = "downloaded_info", indices = {@Index("pending_id"), @Index("downloading_id"), @Index("download_url_code"), @Index("download_dir_code")})
public class DownloadedInfo {
    // This is 0 until the row is inserted; autoGenerate makes Room treat 0 as unset and pick a new
    // id.
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "download_url", defaultValue = "NULL")
    public String downloadURL;

    // Indexed, like download_dir_code, for the lookup that matches both URL and directory.
    @ColumnInfo(name = "download_url_code", defaultValue = "0")
    public int downloadURLCode;

    @ColumnInfo(name = "download_dir", defaultValue = "NULL")
    public String downloadDir;

    @ColumnInfo(name = "download_dir_code", defaultValue = "0")
    public int downloadDirCode;

    @ColumnInfo(name = "content_length", defaultValue = "0")
    public long contentLength;

    @ColumnInfo(name = "worker_id_least_sig_bits", defaultValue = "0")
    public long workerIdLeastSigBits;

    @ColumnInfo(name = "worker_id_most_sig_bits", defaultValue = "0")
    public long workerIdMostSigBits;

    // Holds a DownloadedInfoStatus code, copied as is from the downloading row.
    @ColumnInfo(name = "status", defaultValue = "1")
    public int status = 1;

    @ColumnInfo(name = "pending_id", defaultValue = "0")
    public int pendingId;

    // The downloading row this one came from; getByDownloadId finds rows by this column.
    @ColumnInfo(name = "downloading_id", defaultValue = "0")
    public int downloadingId;

    @ColumnInfo(name = "length", defaultValue = "0")
    public long length;

    public DownloadedInfo() {
    }

    /**
     * A new, not yet inserted row (id 0) for the given downloading row.
     */
    @Ignore
    public DownloadedInfo(final DownloadingInfo downloadingInfo) {
        this.downloadURL = downloadingInfo.downloadURL;
        this.downloadURLCode = downloadingInfo.downloadURLCode;
        this.downloadDir = downloadingInfo.downloadDir;
        this.downloadDirCode = downloadingInfo.downloadDirCode;
        this.contentLength = downloadingInfo.contentLength;
        this.workerIdLeastSigBits = downloadingInfo.workerIdLeastSigBits;
        this.workerIdMostSigBits = downloadingInfo.workerIdMostSigBits;
        // downloadedLength has no column in this table, so it is not carried over.
        this.status = downloadingInfo.status;
        this.pendingId = downloadingInfo.pendingId;
        this.downloadingId = downloadingInfo.id;
        this.length = downloadingInfo.length;
    }
}
