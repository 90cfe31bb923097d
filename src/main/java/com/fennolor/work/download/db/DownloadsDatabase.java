/*
 * Extends Room's RoomDatabase and declares four abstract accessors, each returning one DAO for
 * downloading, coordinator, pending or downloaded records. A concrete subclass must supply their
 * implementations.
 */
package com.fennolor.work.download.db;

import androidx.room.RoomDatabase;

import com.fennolor.work.download.db.dao.DownloadCoordinatorInfoDAO;
import com.fennolor.work.download.db.dao.DownloadedInfoDAO;
import com.fennolor.work.download.db.dao.DownloadingInfoDAO;
import com.fennolor.work.download.db.dao.PendingDownloadInfoDAO;

public abstract class DownloadsDatabase extends RoomDatabase {

    public abstract DownloadingInfoDAO downloadingInfoDao();

    public abstract DownloadCoordinatorInfoDAO downloadCoordinatorInfoDao();

    public abstract PendingDownloadInfoDAO pendingDownloadInfoDao();

    public abstract DownloadedInfoDAO downloadedInfoDao();

}
