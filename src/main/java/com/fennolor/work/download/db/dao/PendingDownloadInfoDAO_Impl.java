/*
 * Stores and reads `pending_download_info` rows through a Room database with plain SQL, mapping
 * each row to and from a PendingDownloadInfo object. Writes (insert, delete by id, delete all, set
 * downloading_id) each run inside their own transaction. Reads (count, by id, lowest id, all,
 * match on URL and directory) are single queries whose cursor columns are copied field by field
 * into new objects. Each write statement is prepared once, taken before use and handed back in a
 * finally block, so it can be reused by later calls. Every method blocks the calling thread until
 * SQLite returns.
 */
package com.fennolor.work.download.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.fennolor.work.download.db.entities.PendingDownloadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class PendingDownloadInfoDAO_Impl implements PendingDownloadInfoDAO {
  /**
   * Database that owns every connection, transaction and prepared statement used below; each
   * method checks it is not inside a suspending transaction before doing blocking work.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT for one entity; its bind order must follow the column list in
   * createQuery.
   */
  private final EntityInsertionAdapter<PendingDownloadInfo> __insertionAdapterOfPendingDownloadInfo;

  /**
   * Prepared statements like this are shared, so a caller must acquire one, bind it, run it and
   * release it before the next caller can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateDownloadingId;

  public PendingDownloadInfoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPendingDownloadInfo = new EntityInsertionAdapter<PendingDownloadInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL and leaves any other id as given, so id 0 binds NULL
        // while id 7 binds 7. OR ABORT makes a constraint conflict throw instead of replacing or
        // skipping the row.
        return "INSERT OR ABORT INTO `pending_download_info` (`id`,`download_url`,`download_url_code`,`download_dir`,`download_dir_code`,`downloading_id`,`length`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PendingDownloadInfo value) {
        // Placeholder 1 receives the id, which nullif above changes to NULL when it is 0.
        stmt.bindLong(1, value.id);
        // Text columns bind SQL NULL for a Java null, because bindString does not accept null.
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
        // Positions 3, 5, 6 and 7 are numeric fields bound as longs; the order must match the
        // column list, or values land in the wrong columns.
        stmt.bindLong(6, value.downloadingId);
        stmt.bindLong(7, value.length);
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pending_download_info WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM pending_download_info";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDownloadingId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new downloading_id is the first placeholder and the row id the second, which is why
        // updateDownloadingId binds them in that order.
        final String _query = "UPDATE pending_download_info SET downloading_id=? WHERE id=?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final PendingDownloadInfo info) {
    // The INSERT runs in its own transaction, which is committed only if insertAndReturnId returns
    // normally.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the new row; a conflict under OR ABORT throws before
      // setTransactionSuccessful, so endTransaction rolls back.
      long _result = __insertionAdapterOfPendingDownloadInfo.insertAndReturnId(info);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction starts and released in finally even if
    // execution throws, so it is never left checked out.
    SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Number of rows removed: 1 if the id existed, 0 if it did not.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row and returns how many were removed; 0 for an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT count(*) FROM pending_download_info";
    // The 0 tells the pooled query it has no placeholders; release in finally returns it to the
    // pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always yields one row; the 0 fallback only covers a cursor with no rows.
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
  public int updateDownloadingId(final int id, final int downloadingId) {
    __db.assertNotSuspendingTransaction();
    SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDownloadingId.acquire();
    int _argIndex = 1;
    // Binds downloadingId before id, matching the SET-then-WHERE order of the query. The return is
    // 1 when the row exists and 0 when it does not.
    _stmt.bindLong(_argIndex, downloadingId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateDownloadingId.release(_stmt);
    }
  }

  @Override
  public PendingDownloadInfo getById(final int id) {
    final String _sql = "SELECT * FROM pending_download_info WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // false asks for the live cursor rather than a copied one, and null means the query cannot be
    // cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name, so SELECT * column order does not matter; a
      // missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
      final int _cursorIndexOfDownloadingId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final PendingDownloadInfo _result;
      // Only the first row is read; with no row for the id the method returns null rather than
      // throwing.
      if(_cursor.moveToFirst()) {
        _result = new PendingDownloadInfo();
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
        _result.downloadingId = _cursor.getInt(_cursorIndexOfDownloadingId);
        // length is read as a long, while the other numbers are read as ints.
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
  public PendingDownloadInfo getFirst() {
    // ORDER BY id LIMIT 1 picks the row with the smallest id, for example id 3 over ids 5 and 9;
    // an empty table gives null.
    final String _sql = "SELECT * FROM pending_download_info ORDER BY id LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
      final int _cursorIndexOfDownloadingId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final PendingDownloadInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new PendingDownloadInfo();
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
  public List<PendingDownloadInfo> getAll() {
    // No ORDER BY, so the list order is whatever SQLite returns.
    final String _sql = "SELECT * FROM pending_download_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
      final int _cursorIndexOfDownloadingId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      // Pre-sizes the list to the row count; an empty table gives an empty list, never null.
      final List<PendingDownloadInfo> _result = new ArrayList<PendingDownloadInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PendingDownloadInfo _item;
        _item = new PendingDownloadInfo();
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
  public List<PendingDownloadInfo> get(final String downloadURL, final int dUrlCode,
      final String downloadDir, final String dDirCode) {
    // A row is returned only if all four columns match; comparing with = NULL is never true in
    // SQL, so a null argument gives an empty list.
    final String _sql = "SELECT * FROM pending_download_info WHERE download_url_code=? AND download_dir_code=? AND download_url=? AND download_dir=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // Placeholders follow the query's order: URL code, directory code, URL, directory. This is not
    // the parameter order.
    _statement.bindLong(_argIndex, dUrlCode);
    _argIndex = 2;
    // dDirCode is a String compared against download_dir_code, while dUrlCode is bound as a
    // number.
    if (dDirCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dDirCode);
    }
    _argIndex = 3;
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDownloadURL = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url");
      final int _cursorIndexOfDownloadURLCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_url_code");
      final int _cursorIndexOfDownloadDir = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir");
      final int _cursorIndexOfDownloadDirCode = CursorUtil.getColumnIndexOrThrow(_cursor, "download_dir_code");
      final int _cursorIndexOfDownloadingId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloading_id");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      // Each matching row becomes a new object appended in cursor order; no match gives an empty
      // list.
      final List<PendingDownloadInfo> _result = new ArrayList<PendingDownloadInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PendingDownloadInfo _item;
        _item = new PendingDownloadInfo();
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
   * An empty list, since no column here needs a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
