/*
 * Room DAO over the finished-file table. Rows are looked up by their own id, by the downloading
 * row they came from, or by URL and directory.
 */
package com.fennolor.work.download.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.fennolor.work.download.db.entities.DownloadedInfo;

import java.util.List;

@Dao
public interface DownloadedInfoDAO {
    /**
     * Returns the row id that Room generated for the new row.
     */
    @Insert
    long insert(DownloadedInfo info);

    @Query("DELETE FROM downloaded_info WHERE id = :id")
    int deleteById(int id);

    @Query("SELECT count(*) FROM downloaded_info")
    int getCount();

    @Query("SELECT * FROM downloaded_info WHERE id = :id")
    DownloadedInfo getById(int id);

    @Query("SELECT * FROM downloaded_info WHERE downloading_id = :downloadingId")
    DownloadedInfo getByDownloadId(int downloadingId);

    @Query("SELECT * FROM downloaded_info")
    List<DownloadedInfo> getAll();

    /**
     * Matches on both code columns and both text columns, so rows whose codes are equal but whose
     * text differs are not returned.
     */
    @Query("SELECT * FROM downloaded_info WHERE download_url_code=:downDownloadURLCode AND download_dir_code=:downloadDirCode AND download_url=:downloadURL AND download_dir=:downloadDir")
    List<DownloadedInfo> get(String downloadURL, int downDownloadURLCode, String downloadDir, String downloadDirCode);
}
