/*
 * Keeps one download-coordinator record in the download_coordinator_info table through Room. Every
 * update and the read address the row with id 1, while insert writes whatever id the record
 * carries. insert writes the whole record, and most updates change one column, except that
 * cancelDownload sets the status and zeroes both length counters together and resetTotalLength
 * zeroes only the counters. get reads the row back into a DownloadCoordinatorInfo. Each write runs
 * in its own transaction, so until a row with id 1 exists the updates change nothing, return 0,
 * and get returns null.
 */
package com.fennolor.work.download.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.fennolor.work.download.db.entities.DownloadCoordinatorInfo;

import java.util.Collections;
import java.util.List;

public final class DownloadCoordinatorInfoDAO_Impl implements DownloadCoordinatorInfoDAO {
  private final RoomDatabase __db;

  /**
   * Builds the INSERT from createQuery and fills its five placeholders from a
   * DownloadCoordinatorInfo through bind, in the same column order as the statement.
   */
  private final EntityInsertionAdapter<DownloadCoordinatorInfo> __insertionAdapterOfDownloadCoordinatorInfo;

  /**
   * Each SharedSQLiteStatement field holds one fixed UPDATE that Room compiles once and hands to
   * one caller at a time. A second concurrent caller gets a fresh statement instead, so every
   * acquire below is paired with a release in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCleanDownloadingFile;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadTotalLength;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadedTotalLength;

  private final SharedSQLiteStatement __preparedStmtOfCancelDownload;

  private final SharedSQLiteStatement __preparedStmtOfResetTotalLength;

  public DownloadCoordinatorInfoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadCoordinatorInfo = new EntityInsertionAdapter<DownloadCoordinatorInfo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes any constraint conflict fail the statement with an exception rather than
        // replace the existing row.
        return "INSERT OR ABORT INTO `download_coordinator_info` (`id`,`status`,`clean_downloading_file`,`download_total_length`,`downloaded_total_length`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadCoordinatorInfo value) {
        // The id is bound exactly as the caller set it, so the record must carry id 1 for the
        // updates and get to find it.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.status);
        final int _tmp;
        // The boolean is stored as 1 or 0; get turns any nonzero value back into true.
        _tmp = value.cleanDownloadingFile ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.downloadTotalLength);
        stmt.bindLong(5, value.downloadedTotalLength);
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The row id is fixed in the SQL, so the only placeholder is the new status value.
        final String _query = "UPDATE download_coordinator_info SET status=? WHERE id=1";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCleanDownloadingFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_coordinator_info SET clean_downloading_file=? WHERE id=1";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadTotalLength = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_coordinator_info SET download_total_length=? WHERE id=1";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadedTotalLength = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_coordinator_info SET downloaded_total_length=? WHERE id=1";
        return _query;
      }
    };
    this.__preparedStmtOfCancelDownload = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Status and both counters change in one statement, so a reader never sees the new status
        // with stale lengths. For example, a row holding 500 total and 200 downloaded becomes the
        // given status with 0 and 0.
        final String _query = "UPDATE download_coordinator_info SET status=?, download_total_length=0, downloaded_total_length=0 WHERE id=1";
        return _query;
      }
    };
    this.__preparedStmtOfResetTotalLength = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This statement has no placeholders, which is why resetTotalLength binds nothing before
        // executing.
        final String _query = "UPDATE download_coordinator_info SET download_total_length=0, downloaded_total_length=0 WHERE id=1";
        return _query;
      }
    };
  }

  @Override
  public long insert(final DownloadCoordinatorInfo info) {
    // Room's check that this blocking call is not made from inside a coroutine-based transaction
    // on another thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id. If the insert throws, setTransactionSuccessful is skipped, so
      // endTransaction in finally rolls the transaction back.
      long _result = __insertionAdapterOfDownloadCoordinatorInfo.insertAndReturnId(info);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateStatus(final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, status);
    __db.beginTransaction();
    try {
      // Returns the number of changed rows: 1 when the row with id 1 exists and 0 when it has not
      // been inserted yet.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release runs after the transaction ends, even on failure, so the cached statement is free
      // for the next caller.
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public int updateCleanDownloadingFile(final boolean cleanDownloadingFile) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCleanDownloadingFile.acquire();
    int _argIndex = 1;
    // The same 1/0 mapping the insert uses, so get reads the flag back consistently.
    final int _tmp = cleanDownloadingFile ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCleanDownloadingFile.release(_stmt);
    }
  }

  @Override
  public int updateDownloadTotalLength(final long totalLength) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadTotalLength.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, totalLength);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadTotalLength.release(_stmt);
    }
  }

  @Override
  public int updateDownloadedTotalLength(final long totalLength) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadedTotalLength.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, totalLength);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadedTotalLength.release(_stmt);
    }
  }

  @Override
  public int cancelDownload(final int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCancelDownload.acquire();
    int _argIndex = 1;
    // The status given here is written together with the zeroed lengths, unlike resetTotalLength,
    // which leaves status as it is.
    _stmt.bindLong(_argIndex, status);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfCancelDownload.release(_stmt);
    }
  }

  @Override
  public int resetTotalLength() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetTotalLength.acquire();
    __db.beginTransaction();
    try {
      // No arguments are bound; the zeroing values are literals in the SQL.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetTotalLength.release(_stmt);
    }
  }

  @Override
  public DownloadCoordinatorInfo get() {
    final String _sql = "SELECT * FROM download_coordinator_info WHERE id=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Reads outside any transaction; the cursor and pooled query are both freed in finally
    // whatever happens.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(_cursor, "status");
      final int _cursorIndexOfCleanDownloadingFile = CursorUtil.getColumnIndex(_cursor, "clean_downloading_file");
      final int _cursorIndexOfDownloadTotalLength = CursorUtil.getColumnIndex(_cursor, "download_total_length");
      final int _cursorIndexOfDownloadedTotalLength = CursorUtil.getColumnIndex(_cursor, "downloaded_total_length");
      final DownloadCoordinatorInfo _result;
      // Only the first row is read. No row with id 1 means null, so callers must handle null
      // before the first insert.
      if(_cursor.moveToFirst()) {
        _result = new DownloadCoordinatorInfo();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCleanDownloadingFile);
        _result.cleanDownloadingFile = _tmp != 0;
        _result.downloadTotalLength = _cursor.getLong(_cursorIndexOfDownloadTotalLength);
        _result.downloadedTotalLength = _cursor.getLong(_cursorIndexOfDownloadedTotalLength);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every column maps to a plain int, long or boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
