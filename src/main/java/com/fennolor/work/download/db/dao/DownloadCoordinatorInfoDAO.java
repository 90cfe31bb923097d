/*
 * Room DAO for the queue's coordinator row: one insert creates the row, and each update changes
 * one or two of its columns.
 */
package com.fennolor.work.download.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.fennolor.work.download.db.entities.DownloadCoordinatorInfo;

/**
 * Every statement works on the single coordinator row, id 1.
 */
@Dao
public interface DownloadCoordinatorInfoDAO {
    @Insert
    long insert(DownloadCoordinatorInfo info);

    /**
     * Each update returns the number of rows it changed, so 0 means the coordinator row has not
     * been inserted yet.
     */
    @Query("UPDATE download_coordinator_info SET status=:status WHERE id=1")
    int updateStatus(int status);

    @Query("UPDATE download_coordinator_info SET clean_downloading_file=:cleanDownloadingFile WHERE id=1")
    int updateCleanDownloadingFile(boolean cleanDownloadingFile);

    @Query("UPDATE download_coordinator_info SET download_total_length=:totalLength WHERE id=1")
    int updateDownloadTotalLength(long totalLength);

    @Query("UPDATE download_coordinator_info SET downloaded_total_length=:totalLength WHERE id=1")
    int updateDownloadedTotalLength(long totalLength);

    /**
     * Sets the status and clears both byte totals in one statement, so no reader sees the new
     * status alongside the old totals.
     */
    @Query("UPDATE download_coordinator_info SET status=:status, download_total_length=0, downloaded_total_length=0 WHERE id=1")
    int cancelDownload(int status);

    @Query("UPDATE download_coordinator_info SET download_total_length=0, downloaded_total_length=0 WHERE id=1")
    int resetTotalLength();

    /**
     * Returns null when row 1 does not exist.
     */
    @Query("SELECT * FROM download_coordinator_info WHERE id=1")
    DownloadCoordinatorInfo get();
}
