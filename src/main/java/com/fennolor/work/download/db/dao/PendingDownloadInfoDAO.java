/*
 * Room DAO over the queue of files not yet started. Rows are read in id order through getFirst,
 * linked to their downloading row through updateDownloadingId, and deleted one at a time or all at
 * once.
 */
package com.fennolor.work.download.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.fennolor.work.download.db.entities.PendingDownloadInfo;

import java.util.List;

@Dao
public interface PendingDownloadInfoDAO {
    @Insert
    long insert(PendingDownloadInfo info);

    @Query("DELETE FROM pending_download_info WHERE id = :id")
    int deleteById(int id);

    @Query("DELETE FROM pending_download_info")
    int deleteAll();

    @Query("SELECT count(*) FROM pending_download_info")
    int getCount();

    /**
     * Returns 0 when no pending row has that id.
     */
    @Query("UPDATE pending_download_info SET downloading_id=:downloadingId WHERE id=:id")
    int updateDownloadingId(int id, int downloadingId);

    @Query("SELECT * FROM pending_download_info WHERE id = :id")
    PendingDownloadInfo getById(int id);

    @Query("SELECT * FROM pending_download_info ORDER BY id LIMIT 1")
    PendingDownloadInfo getFirst();

    @Query("SELECT * FROM pending_download_info")
    List<PendingDownloadInfo> getAll();

    /**
     * A list is returned because duplicates are possible: the table has no unique constraint on
     * URL and directory.
     */
    @Query("SELECT * FROM pending_download_info WHERE download_url_code=:dUrlCode AND download_dir_code=:dDirCode AND download_url=:downloadURL AND download_dir=:downloadDir")
    List<PendingDownloadInfo> get(String downloadURL, int dUrlCode, String downloadDir, String dDirCode);
}
