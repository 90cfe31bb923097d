/*
 * Room entity for a queued file. Room assigns its id on insert. DownloadingInfo copies its URL,
 * directory, their codes, its length and its id when the file starts.
 */
package com.fennolor.work.download.db.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One queued file. downloadingId links it to its downloading_info row once it is promoted.
 */
@Entity(tableName = "pending_download_info", indices = {@Index("downloading_id"), @Index("download_url_code"), @Index("download_dir_code")})
public class PendingDownloadInfo {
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

    // Stays 0, the column default, until updateDownloadingId sets it.
    @ColumnInfo(name = "downloading_id", defaultValue = "0")
    public int downloadingId;

    // Copied as is into DownloadingInfo.length, and from there into DownloadedInfo.length.
    @ColumnInfo(name = "length", defaultValue = "0")
    public long length;

    public PendingDownloadInfo() {
    }
}
