/*
 * Two outcomes for a finished file, kept as the integer codes 1 and 2; nothing here looks up a
 * constant from its code.
 */
package com.fennolor.work.download.db;

/**
 * How a finished download ended, stored as its code in downloaded_info.status (column default 1,
 * success).
 */
public enum DownloadedInfoStatus {
    STATUS_SUCCESS(1),
    STATUS_FAILED(2);

    public final int code;

    DownloadedInfoStatus(final int code) {
        this.code = code;
    }
}
