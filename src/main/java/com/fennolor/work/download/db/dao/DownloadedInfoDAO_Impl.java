/*
 * Stores and queries download records in the downloaded_info table through Room. insert adds a
 * record and returns its row id, and deleteById removes one by id. The readers count rows, fetch a
 * single record by id or by downloading id, list every record, or filter on URL and directory
 * together with their numeric codes. Each reader maps cursor columns by name onto a fresh
 * DownloadedInfo, turning NULL text into null strings, and frees the cursor and pooled query in
 * finally. Each write runs in its own transaction, so a failed insert or delete leaves the table
 * as it was.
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

import com.fennolor.work.download.db.entities.DownloadedInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DownloadedInfoDAO_Impl implements DownloadedInfoDAO {
  private final RoomDatabase __db;

  /**
   * Turns a DownloadedInfo into one INSERT, filling its twelve placeholders in column order
   * through bind.
   */
  private final EntityInsertionAdapter<DownloadedInfo> __insertionAdapterOfDownloadedInfo;

  /**
   * One compiled DELETE reused across calls; acquire and release must stay paired, as in
   * deleteById.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public DownloadedInfoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadedInfo = new EntityInsertionAdapter<DownloadedInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of an id of 0. A record whose id is still 0 therefore
        // gets a row id chosen by SQLite when id is the integer primary key, while an id of 7 is
        // inserted as 7. OR ABORT makes a conflicting id throw rather than overwrite.
        return "INSERT OR ABORT INTO `downloaded_info` (`id`,`download_url`,`download_url_code`,`download_dir`,`download_dir_code`,`content_length`,`worker_id_least_sig_bits`,`worker_id_most_sig_bits`,`status`,`pending_id`,`downloading_id`,`length`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadedInfo value) {
        stmt.bindLong(1, value.id);
        // A null string cannot be bound as text, so NULL is bound explicitly. The readers below
        // map it back to null.
        if (value.downloadURL == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.downloadURL);
        }
        stmt.bindLong(3, value.downloadURLCode);
        if (value.downloadDir == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.downloadDir);
        }
        stmt.bindLong(5, value.downloadDirCode);
        stmt.bindLong(6, value.contentLength);
        // The two worker-id halves are stored as separate long columns, and the readers copy them
        // back into the same two fields unchanged.
        stmt.bindLong(7, value.workerIdLeastSigBits);
        stmt.bindLong(8, value.workerIdMostSigBits);
        stmt.bindLong(9, value.status);
        stmt.bindLong(10, value.pendingId);
        stmt.bindLong(11, value.downloadingId);
        stmt.bindLong(12, value.length);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM downloaded_info WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final DownloadedInfo info) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite used, which is the generated one when the id was 0. An exception
      // skips setTransactionSuccessful, so the insert is rolled back.
      long _result = __insertionAdapterOfDownloadedInfo.insertAndReturnId(info);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Returns how many rows were deleted, which is 0 when no record has that id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release happens after the transaction ends, even on failure, so the shared statement can
      // be handed out again.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public int getCount() {
    // count(*) always yields one row, so the 0 fallback below only covers a cursor that
    // unexpectedly has none.
    final String _sql = "SELECT count(*) FROM downloaded_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DownloadedInfo getById(final int id) {
    final String _sql = "SELECT * FROM downloaded_info WHERE id = ?";
    // The pooled query is sized for one argument and returned to the pool in finally after the
    // cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the order of columns in SELECT * does not matter to the
      // mapping.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndex(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndex(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndex(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndex(_cursor, "download_dir_code");
      final int _cursorIndexOfContentLength = CursorUtil.getColumnIndex(_cursor, "content_length");
      final int _cursorIndexOfWorkerIdLeastSigBits = CursorUtil.getColumnIndex(_cursor, "worker_id_least_sig_bits");
      final int _cursorIndexOfWorkerIdMostSigBits = CursorUtil.getColumnIndex(_cursor, "worker_id_most_sig_bits");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(_cursor, "status");
      final int _cursorIndexOfPendingId = CursorUtil.getColumnIndex(_cursor, "pending_id");
      final int _cursorIndexOfDownloadingId = CursorUtil.getColumnIndex(_cursor, "downloading_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndex(_cursor, "length");
      final DownloadedInfo _result;
      // Only the first matching row is read; no match returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        _result = new DownloadedInfo();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        // Checking isNull first keeps a NULL URL as null instead of whatever getString would give.
        if (_cursor.isNull(_cursorIndexOfDownloadURL)) {
          _result.downloadURL = null;
        } else {
          _result.downloadURL = _cursor.getString(_cursorIndexOfDownloadURL);
        }
        _result.downloadURLCode = _cursor.getInt(_cursorIndexOfDownloadURLCode);
        if (_cursor.isNull(_cursorIndexOfDownloadDir)) {
          _result.downloadDir = null;
        } else {
          _result.downloadDir = _cursor.getString(_cursorIndexOfDownloadDir);
        }
        _result.downloadDirCode = _cursor.getInt(_cursorIndexOfDownloadDirCode);
        // Lengths are read as long, so sizes beyond the int range survive the round trip.
        _result.contentLength = _cursor.getLong(_cursorIndexOfContentLength);
        _result.workerIdLeastSigBits = _cursor.getLong(_cursorIndexOfWorkerIdLeastSigBits);
        _result.workerIdMostSigBits = _cursor.getLong(_cursorIndexOfWorkerIdMostSigBits);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.pendingId = _cursor.getInt(_cursorIndexOfPendingId);
        _result.downloadingId = _cursor.getInt(_cursorIndexOfDownloadingId);
        _result.length = _cursor.getLong(_cursorIndexOfLength);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DownloadedInfo getByDownloadId(final int downloadingId) {
    // Matches on the downloading_id column, not the row id, so a record can be found from the id
    // it had while downloading.
    final String _sql = "SELECT * FROM downloaded_info WHERE downloading_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadingId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndex(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndex(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndex(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndex(_cursor, "download_dir_code");
      final int _cursorIndexOfContentLength = CursorUtil.getColumnIndex(_cursor, "content_length");
      final int _cursorIndexOfWorkerIdLeastSigBits = CursorUtil.getColumnIndex(_cursor, "worker_id_least_sig_bits");
      final int _cursorIndexOfWorkerIdMostSigBits = CursorUtil.getColumnIndex(_cursor, "worker_id_most_sig_bits");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(_cursor, "status");
      final int _cursorIndexOfPendingId = CursorUtil.getColumnIndex(_cursor, "pending_id");
      final int _cursorIndexOfDownloadingId = CursorUtil.getColumnIndex(_cursor, "downloading_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndex(_cursor, "length");
      final DownloadedInfo _result;
      // A downloading id is moved here at most once, so the first row is the one; none gives null.
      if(_cursor.moveToFirst()) {
        _result = new DownloadedInfo();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfDownloadURL)) {
          _result.downloadURL = null;
        } else {
          _result.downloadURL = _cursor.getString(_cursorIndexOfDownloadURL);
        }
        _result.downloadURLCode = _cursor.getInt(_cursorIndexOfDownloadURLCode);
        if (_cursor.isNull(_cursorIndexOfDownloadDir)) {
          _result.downloadDir = null;
        } else {
          _result.downloadDir = _cursor.getString(_cursorIndexOfDownloadDir);
        }
        _result.downloadDirCode = _cursor.getInt(_cursorIndexOfDownloadDirCode);
        _result.contentLength = _cursor.getLong(_cursorIndexOfContentLength);
        _result.workerIdLeastSigBits = _cursor.getLong(_cursorIndexOfWorkerIdLeastSigBits);
        _result.workerIdMostSigBits = _cursor.getLong(_cursorIndexOfWorkerIdMostSigBits);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.pendingId = _cursor.getInt(_cursorIndexOfPendingId);
        _result.downloadingId = _cursor.getInt(_cursorIndexOfDownloadingId);
        _result.length = _cursor.getLong(_cursorIndexOfLength);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DownloadedInfo> getAll() {
    final String _sql = "SELECT * FROM downloaded_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndex(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndex(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndex(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndex(_cursor, "download_dir_code");
      final int _cursorIndexOfContentLength = CursorUtil.getColumnIndex(_cursor, "content_length");
      final int _cursorIndexOfWorkerIdLeastSigBits = CursorUtil.getColumnIndex(_cursor, "worker_id_least_sig_bits");
      final int _cursorIndexOfWorkerIdMostSigBits = CursorUtil.getColumnIndex(_cursor, "worker_id_most_sig_bits");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(_cursor, "status");
      final int _cursorIndexOfPendingId = CursorUtil.getColumnIndex(_cursor, "pending_id");
      final int _cursorIndexOfDownloadingId = CursorUtil.getColumnIndex(_cursor, "downloading_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndex(_cursor, "length");
      // The list is presized to the row count. An empty table gives an empty list, never null.
      final List<DownloadedInfo> _result = new ArrayList<DownloadedInfo>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row exactly once in
      // cursor order.
      while(_cursor.moveToNext()) {
        final DownloadedInfo _item;
        _item = new DownloadedInfo();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfDownloadURL)) {
          _item.downloadURL = null;
        } else {
          _item.downloadURL = _cursor.getString(_cursorIndexOfDownloadURL);
        }
        _item.downloadURLCode = _cursor.getInt(_cursorIndexOfDownloadURLCode);
        if (_cursor.isNull(_cursorIndexOfDownloadDir)) {
          _item.downloadDir = null;
        } else {
          _item.downloadDir = _cursor.getString(_cursorIndexOfDownloadDir);
        }
        _item.downloadDirCode = _cursor.getInt(_cursorIndexOfDownloadDirCode);
        _item.contentLength = _cursor.getLong(_cursorIndexOfContentLength);
        _item.workerIdLeastSigBits = _cursor.getLong(_cursorIndexOfWorkerIdLeastSigBits);
        _item.workerIdMostSigBits = _cursor.getLong(_cursorIndexOfWorkerIdMostSigBits);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.pendingId = _cursor.getInt(_cursorIndexOfPendingId);
        _item.downloadingId = _cursor.getInt(_cursorIndexOfDownloadingId);
        _item.length = _cursor.getLong(_cursorIndexOfLength);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DownloadedInfo> get(final String downloadURL, final int downDownloadURLCode,
      final String downloadDir, final String downloadDirCode) {
    // The placeholders follow the SQL order: 1 is the URL code, 2 the directory code, 3 the URL
    // and 4 the directory. The bindings below follow that order, not the order of the parameters.
    final String _sql = "SELECT * FROM downloaded_info WHERE download_url_code=? AND download_dir_code=? AND download_url=? AND download_dir=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // downDownloadURLCode is bound as a number to the first placeholder.
    _statement.bindLong(_argIndex, downDownloadURLCode);
    _argIndex = 2;
    // A null argument binds NULL, and in SQL a comparison with NULL is never true, so any null
    // among the four arguments yields an empty list.
    if (downloadDirCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, downloadDirCode);
    }
    _argIndex = 3;
    // The text columns are compared exactly, so a URL differing only in case or trailing slash
    // does not match.
    if (downloadURL == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, downloadURL);
    }
    _argIndex = 4;
    if (downloadDir == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, downloadDir);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndex(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndex(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndex(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndex(_cursor, "download_dir_code");
      final int _cursorIndexOfContentLength = CursorUtil.getColumnIndex(_cursor, "content_length");
      final int _cursorIndexOfWorkerIdLeastSigBits = CursorUtil.getColumnIndex(_cursor, "worker_id_least_sig_bits");
      final int _cursorIndexOfWorkerIdMostSigBits = CursorUtil.getColumnIndex(_cursor, "worker_id_most_sig_bits");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(_cursor, "status");
      final int _cursorIndexOfPendingId = CursorUtil.getColumnIndex(_cursor, "pending_id");
      final int _cursorIndexOfDownloadingId = CursorUtil.getColumnIndex(_cursor, "downloading_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndex(_cursor, "length");
      // Every row matching all four conditions is returned, which may be several, none, or one.
      final List<DownloadedInfo> _result = new ArrayList<DownloadedInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadedInfo _item;
        _item = new DownloadedInfo();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfDownloadURL)) {
          _item.downloadURL = null;
        } else {
          _item.downloadURL = _cursor.getString(_cursorIndexOfDownloadURL);
        }
        _item.downloadURLCode = _cursor.getInt(_cursorIndexOfDownloadURLCode);
        if (_cursor.isNull(_cursorIndexOfDownloadDir)) {
          _item.downloadDir = null;
        } else {
          _item.downloadDir = _cursor.getString(_cursorIndexOfDownloadDir);
        }
        _item.downloadDirCode = _cursor.getInt(_cursorIndexOfDownloadDirCode);
        _item.contentLength = _cursor.getLong(_cursorIndexOfContentLength);
        _item.workerIdLeastSigBits = _cursor.getLong(_cursorIndexOfWorkerIdLeastSigBits);
        _item.workerIdMostSigBits = _cursor.getLong(_cursorIndexOfWorkerIdMostSigBits);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.pendingId = _cursor.getInt(_cursorIndexOfPendingId);
        _item.downloadingId = _cursor.getInt(_cursorIndexOfDownloadingId);
        _item.length = _cursor.getLong(_cursorIndexOfLength);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because the columns are plain numbers and strings.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
