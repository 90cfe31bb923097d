/*
 * Room DAO over the rows of files being downloaded. Rows are inserted, updated one column at a
 * time as the worker reports, read back, and deleted either one at a time or all together.
 */
package com.fennolor.work.download.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.fennolor.work.download.db.entities.DownloadingInfo;

import java.util.List;

@Dao
public interface DownloadingInfoDAO {
    @Insert
    long insert(DownloadingInfo downloadingInfo);

    @Query("DELETE FROM downloading_info WHERE id = :downloadId")
    int deleteById(int downloadId);

    @Query("DELETE FROM downloading_info")
    int deleteAll();

    /**
     * Writes both halves of the worker id in one statement, so a reader never sees one half new
     * and the other half old.
     */
    @Query("UPDATE downloading_info SET worker_id_least_sig_bits=:workerIdLeastSigBits, worker_id_most_sig_bits=:workerIdMostSigBits WHERE id=:downloadId")
    int updateWorkerId(int downloadId, long workerIdLeastSigBits, long workerIdMostSigBits);

    @Query("UPDATE downloading_info SET status=:status WHERE id=:id")
    int updateStatus(int id, int status);

    @Query("UPDATE downloading_info SET content_length=:contentLength WHERE id=:id")
    int updateContentLength(int id, long contentLength);

    @Query("UPDATE downloading_info SET downloaded_length=:downloadedLength WHERE id=:id")
    int updateDownloadedLength(int id, long downloadedLength);

    @Query("SELECT * FROM downloading_info")
    List<DownloadingInfo> getAll();

    /**
     * Returns the row with the lowest id, or null when the table is empty.
     */
    @Query("SELECT * FROM downloading_info ORDER BY id LIMIT 1")
    DownloadingInfo getFirst();

    @Query("SELECT * FROM downloading_info WHERE id = :downloadId")
    DownloadingInfo getById(int downloadId);

    @Query("SELECT count(*) FROM downloading_info")
    int getCount();
}
