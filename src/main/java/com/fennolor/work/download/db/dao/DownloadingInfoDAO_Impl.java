/*
 * Stores and reads download records in the downloading_info table of a Room database. The
 * constructor binds one insertion adapter and six reusable write statements to the same database.
 * Each update and delete method acquires its statement, binds the arguments, runs it inside its
 * own transaction and releases it in a finally block, while insert goes through the adapter in the
 * same kind of transaction. The three row queries take a pooled RoomSQLiteQuery and copy each
 * cursor row, column by column, into a DownloadingInfo, and getCount reads a single number. Every
 * method first asserts that no suspending transaction is active, so all of them are blocking
 * calls.
 */
package com.fennolor.work.download.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.fennolor.work.download.db.entities.DownloadingInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DownloadingInfoDAO_Impl implements DownloadingInfoDAO {
  // Database handle shared by the adapter and every statement; each method begins and ends its
  // transaction on it.
  private final RoomDatabase __db;

  // Builds and binds the INSERT for a DownloadingInfo; insert is its only user.
  private final EntityInsertionAdapter<DownloadingInfo> __insertionAdapterOfDownloadingInfo;

  // Shared statements are compiled once and reused: acquire hands out the cached statement and
  // release gives it back, so each must be paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateWorkerId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateContentLength;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadedLength;

  public DownloadingInfoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadingInfo = new EntityInsertionAdapter<DownloadingInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes NULL for the id when the entity's id is 0; any other id is inserted
        // as given. OR ABORT makes a constraint conflict, such as an existing id, raise an error
        // instead of replacing the row.
        return "INSERT OR ABORT INTO `downloading_info` (`id`,`download_url`,`download_url_code`,`download_dir`,`download_dir_code`,`content_length`,`downloaded_length`,`worker_id_least_sig_bits`,`worker_id_most_sig_bits`,`status`,`pending_id`,`length`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadingInfo value) {
        // Bind positions 1 to 12 must follow the column order of the INSERT text exactly;
        // reordering either one alone would put values in the wrong columns.
        stmt.bindLong(1, value.id);
        // Nullable text is bound with bindNull because bindString does not take null; the numeric
        // fields after it are primitives and never need this check.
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
        stmt.bindLong(7, value.downloadedLength);
        // The worker id is kept as two long columns, low half then high half; both are needed to
        // rebuild it, which is why updateWorkerId always sets them together.
        stmt.bindLong(8, value.workerIdLeastSigBits);
        stmt.bindLong(9, value.workerIdMostSigBits);
        stmt.bindLong(10, value.status);
        stmt.bindLong(11, value.pendingId);
        stmt.bindLong(12, value.length);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM downloading_info WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM downloading_info";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWorkerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is least bits, most bits, then id; updateWorkerId binds its arguments
        // in that order.
        final String _query = "UPDATE downloading_info SET worker_id_least_sig_bits=?, worker_id_most_sig_bits=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE downloading_info SET status=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateContentLength = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE downloading_info SET content_length=? WHERE id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadedLength = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE downloading_info SET downloaded_length=? WHERE id=?";
        return _query;
      }
    };
  }

  @Override
  public long insert(DownloadingInfo downloadingInfo) {
    // Room check that throws if this blocking call is made while a suspending transaction is open.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted row; when the entity's id was 0 this is the key the
      // database assigned.
      long _result = __insertionAdapterOfDownloadingInfo.insertAndReturnId(downloadingInfo);
      // Only marking the transaction successful lets endTransaction commit; if the insert throws,
      // this is skipped and endTransaction in the finally block rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(int downloadId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // The int id is widened to long for binding; it fills the only placeholder in the DELETE.
    _stmt.bindLong(_argIndex, downloadId);
    __db.beginTransaction();
    try {
      // Number of rows deleted: 1 when the id exists, 0 when it does not, so callers can tell a
      // missing record from a removed one.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even on failure, so the next call can reuse the
      // cached statement instead of compiling a new one.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Returns how many rows were removed; an empty table gives 0.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int updateWorkerId(int downloadId, long workerIdLeastSigBits,
      long workerIdMostSigBits) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWorkerId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, workerIdLeastSigBits);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, workerIdMostSigBits);
    _argIndex = 3;
    // The id goes to the third placeholder because it belongs to the WHERE clause after both SET
    // values.
    _stmt.bindLong(_argIndex, downloadId);
    __db.beginTransaction();
    try {
      // Returns the number of rows changed, 0 when no row has this id, so the worker id is never
      // written for a record that does not exist.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateWorkerId.release(_stmt);
    }
  }

  @Override
  public int updateStatus(int id, int status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
    int _argIndex = 1;
    // Status fills the SET placeholder and the id the WHERE placeholder, matching their order in
    // the query text.
    _stmt.bindLong(_argIndex, status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  @Override
  public int updateContentLength(int id, long contentLength) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContentLength.acquire();
    int _argIndex = 1;
    // Content length is bound first and the id second; a return of 0 means no row has that id.
    _stmt.bindLong(_argIndex, contentLength);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateContentLength.release(_stmt);
    }
  }

  @Override
  public int updateDownloadedLength(int id, long downloadedLength) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadedLength.acquire();
    int _argIndex = 1;
    // Downloaded length replaces the stored value outright; this statement does no addition, so
    // callers pass the running total.
    _stmt.bindLong(_argIndex, downloadedLength);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadedLength.release(_stmt);
    }
  }

  @Override
  public List<DownloadingInfo> getAll() {
    final String _sql = "SELECT * FROM downloading_info";
    // Pooled query with zero arguments; it goes back to the pool in the finally block along with
    // the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor into memory and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once before the loop; getColumnIndexOrThrow throws if a
      // column is missing, so a schema mismatch fails here rather than giving wrong fields.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
      final int _cursorIndexOfContentLength = CursorUtil.getColumnIndexOrThrow(_cursor, "content_length");
      final int _cursorIndexOfDownloadedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_length");
      final int _cursorIndexOfWorkerIdLeastSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_least_sig_bits");
      final int _cursorIndexOfWorkerIdMostSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_most_sig_bits");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPendingId = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      // The list is sized from the cursor's row count to avoid growing it while rows are added.
      final List<DownloadingInfo> _result = new ArrayList<DownloadingInfo>(_cursor.getCount());
      // Each row becomes a new DownloadingInfo; an empty table returns an empty list, never null.
      while(_cursor.moveToNext()) {
        final DownloadingInfo _item;
        _item = new DownloadingInfo();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        // The text columns are checked with isNull so a stored NULL comes back as a null field.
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
        _item.downloadedLength = _cursor.getLong(_cursorIndexOfDownloadedLength);
        _item.workerIdLeastSigBits = _cursor.getLong(_cursorIndexOfWorkerIdLeastSigBits);
        _item.workerIdMostSigBits = _cursor.getLong(_cursorIndexOfWorkerIdMostSigBits);
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.pendingId = _cursor.getInt(_cursorIndexOfPendingId);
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
  public DownloadingInfo getFirst() {
    // ORDER BY id LIMIT 1 picks the row with the smallest id; with ids 3, 7 and 9 it returns the
    // row with id 3.
    final String _sql = "SELECT * FROM downloading_info ORDER BY id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
      final int _cursorIndexOfContentLength = CursorUtil.getColumnIndexOrThrow(_cursor, "content_length");
      final int _cursorIndexOfDownloadedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_length");
      final int _cursorIndexOfWorkerIdLeastSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_least_sig_bits");
      final int _cursorIndexOfWorkerIdMostSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_most_sig_bits");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPendingId = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final DownloadingInfo _result;
      // moveToFirst is false on an empty table, and the method then returns null, so callers must
      // check for null.
      if(_cursor.moveToFirst()) {
        _result = new DownloadingInfo();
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
        _result.downloadedLength = _cursor.getLong(_cursorIndexOfDownloadedLength);
        _result.workerIdLeastSigBits = _cursor.getLong(_cursorIndexOfWorkerIdLeastSigBits);
        _result.workerIdMostSigBits = _cursor.getLong(_cursorIndexOfWorkerIdMostSigBits);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.pendingId = _cursor.getInt(_cursorIndexOfPendingId);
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
  public DownloadingInfo getById(int downloadId) {
    final String _sql = "SELECT * FROM downloading_info WHERE id = ?";
    // Pooled query with one argument slot, filled with the requested id just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
      final int _cursorIndexOfContentLength = CursorUtil.getColumnIndexOrThrow(_cursor, "content_length");
      final int _cursorIndexOfDownloadedLength = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded_length");
      final int _cursorIndexOfWorkerIdLeastSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_least_sig_bits");
      final int _cursorIndexOfWorkerIdMostSigBits = CursorUtil.getColumnIndexOrThrow(_cursor, "worker_id_most_sig_bits");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPendingId = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final DownloadingInfo _result;
      // No row with this id gives null rather than an exception.
      if(_cursor.moveToFirst()) {
        _result = new DownloadingInfo();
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
        _result.downloadedLength = _cursor.getLong(_cursorIndexOfDownloadedLength);
        _result.workerIdLeastSigBits = _cursor.getLong(_cursorIndexOfWorkerIdLeastSigBits);
        _result.workerIdMostSigBits = _cursor.getLong(_cursorIndexOfWorkerIdMostSigBits);
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.pendingId = _cursor.getInt(_cursorIndexOfPendingId);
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
  public int getCount() {
    // count(*) without GROUP BY returns exactly one row, so the 0 fallback below is taken only if
    // the cursor has no row at all.
    final String _sql = "SELECT count(*) FROM downloading_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Reads the count from column 0, the only column this query returns.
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

  // The queries here use no type converters, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
