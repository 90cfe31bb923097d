/*
 * Maps each queue status to the integer code that the coordinator row stores, and maps a code back
 * to its status through valueOf(int).
 */
package com.fennolor.work.download.db;

/**
 * Status of the whole download queue, stored as its code in download_coordinator_info.status
 * (column default 1, downloading).
 */
public enum DownloadCoordinatorInfoStatus {
    STATUS_DOWNLOADING(1),
    STATUS_PAUSED(2),
    STATUS_CANCELED(3);

    public final int code;

    DownloadCoordinatorInfoStatus(final int code) {
        this.code = code;
    }

    /**
     * Returns null for a code no status has.
     */
    public static DownloadCoordinatorInfoStatus valueOf(final int code) {
        // This is a linear scan over the three constants. For example, code 2 returns
        // STATUS_PAUSED and code 0 returns null, so callers must handle a row that holds an
        // unknown value.
        for (final DownloadCoordinatorInfoStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }

        return null;
    }
}
