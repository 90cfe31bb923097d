/*
 * Room entity for the queue-wide state. A new object already has id 1, status 1 and file cleanup
 * on, which matches the column defaults.
 */
package com.fennolor.work.download.db.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The single row (id 1, the id every DAO query names) holding the queue's status, whether a
 * cancel deletes the file being downloaded, and the byte totals of the queue.
 */
@Entity(tableName = "download_coordinator_info")
public class DownloadCoordinatorInfo {
    @PrimaryKey
    public int id = 1;

    /**
     * Holds a DownloadCoordinatorInfoStatus code; 1 is STATUS_DOWNLOADING.
     */
    @ColumnInfo(name = "status", defaultValue = "1")
    public int status = 1;

    @ColumnInfo(name = "clean_downloading_file", defaultValue = "true")
    public boolean cleanDownloadingFile = true;

    /**
     * Both totals start at 0, and cancelDownload and resetTotalLength set them back to 0.
     */
    @ColumnInfo(name = "download_total_length", defaultValue = "0")
    public long downloadTotalLength;

    @ColumnInfo(name = "downloaded_total_length", defaultValue = "0")
    public long downloadedTotalLength;

    public DownloadCoordinatorInfo() {
    }
}
