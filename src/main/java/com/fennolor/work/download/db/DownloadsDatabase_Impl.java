/*
 * Backs a Room database of four download tables (pending, in-progress and finished downloads, plus
 * a coordinator record) by creating their schema, checking an existing file against it, emptying
 * them, and handing out one lazily built DAO per table. createOpenHelper plugs a RoomOpenHelper
 * delegate into the SQLite helper factory taken from the configuration. When the file is opened,
 * the delegate creates or validates the tables, then stores the database and starts the
 * invalidation tracker in onOpen. The tracker watches the same four tables that clearAllTables
 * empties, and every DAO getter locks this instance while building its DAO the first time.
 */
package com.fennolor.work.download.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.InvalidationTracker;

import com.fennolor.work.download.db.dao.DownloadCoordinatorInfoDAO;
import com.fennolor.work.download.db.dao.DownloadCoordinatorInfoDAO_Impl;
import com.fennolor.work.download.db.dao.DownloadedInfoDAO;
import com.fennolor.work.download.db.dao.DownloadedInfoDAO_Impl;
import com.fennolor.work.download.db.dao.DownloadingInfoDAO;
import com.fennolor.work.download.db.dao.DownloadingInfoDAO_Impl;
import com.fennolor.work.download.db.dao.PendingDownloadInfoDAO;
import com.fennolor.work.download.db.dao.PendingDownloadInfoDAO_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The unchecked warning comes from casting the entries of mCallbacks to RoomDatabase.Callback in
 * the delegate's lifecycle hooks.
 */
@SuppressWarnings("unchecked")
public final class DownloadsDatabase_Impl extends DownloadsDatabase {
  /**
   * This stays null until pendingDownloadInfoDao first runs. It is volatile so a thread that reads
   * it outside the lock sees either null or a fully constructed DAO, never a partly built one.
   */
  private volatile PendingDownloadInfoDAO _pendingDownloadInfoDAO;

  /**
   * This is built lazily by downloadingInfoDao under the same double-checked locking and volatile
   * rule as the pending DAO field.
   */
  private volatile DownloadingInfoDAO _downloadingInfoDAO;

  /**
   * This is built lazily by downloadedInfoDao under the same double-checked locking and volatile
   * rule.
   */
  private volatile DownloadedInfoDAO _downloadedInfoDAO;

  /**
   * This is built lazily by downloadCoordinatorInfoDao under the same double-checked locking and
   * volatile rule.
   */
  private volatile DownloadCoordinatorInfoDAO _downloadCoordinatorInfoDAO;

  @Override
  public void clearAllTables() {
    // The call throws if it runs on the main thread and the configuration does not allow that, so
    // the deletes below never block the UI thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes share one transaction. If any statement throws, the transaction ends
      // without being marked successful, so no table is left half cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `pending_download_info`");
      _db.execSQL("DELETE FROM `downloading_info`");
      _db.execSQL("DELETE FROM `downloaded_info`");
      _db.execSQL("DELETE FROM `download_coordinator_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, so it also runs after a failed delete. A full WAL checkpoint writes
      // the log back into the main file, and the cursor is closed at once so it does not leak.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If a caller's outer transaction is still open,
      // the file is emptied logically but not shrunk.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because this schema declares no FTS shadow tables and no views whose
    // reads depend on other tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // A write to any of these tables notifies the observers registered for it. A table added to
    // the schema but left out here would change without notifying anyone.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "pending_download_info","downloading_info","downloaded_info","download_coordinator_info");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries schema version 2. The first hash after the delegate must equal the one
    // createAllTables writes into room_master_table, because RoomOpenHelper compares the stored
    // value with it when opening an existing file.
    final RoomOpenHelper _openDelegate = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column except id and the two nullable TEXT columns is NOT NULL with a default of
        // 0. A row inserted with only a URL therefore gets download_url_code 0, download_dir_code
        // 0, downloading_id 0 and length 0.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pending_download_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `download_url` TEXT DEFAULT NULL, `download_url_code` INTEGER NOT NULL DEFAULT 0, `download_dir` TEXT DEFAULT NULL, `download_dir_code` INTEGER NOT NULL DEFAULT 0, `downloading_id` INTEGER NOT NULL DEFAULT 0, `length` INTEGER NOT NULL DEFAULT 0)");
        // Each of these three non-unique indexes must match the Index entries rebuilt in
        // onValidateSchema by name, column and order, or validation of pending_download_info
        // fails.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_download_info_downloading_id` ON `pending_download_info` (`downloading_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_download_info_download_url_code` ON `pending_download_info` (`download_url_code`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_pending_download_info_download_dir_code` ON `pending_download_info` (`download_dir_code`)");
        // The status column defaults to 1 here and in downloaded_info, unlike the numeric columns,
        // which default to 0. onValidateSchema expects the default text "1" for status.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `downloading_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `download_url` TEXT DEFAULT NULL, `download_url_code` INTEGER NOT NULL DEFAULT 0, `download_dir` TEXT DEFAULT NULL, `download_dir_code` INTEGER NOT NULL DEFAULT 0, `content_length` INTEGER NOT NULL DEFAULT 0, `downloaded_length` INTEGER NOT NULL DEFAULT 0, `worker_id_least_sig_bits` INTEGER NOT NULL DEFAULT 0, `worker_id_most_sig_bits` INTEGER NOT NULL DEFAULT 0, `status` INTEGER NOT NULL DEFAULT 1, `pending_id` INTEGER NOT NULL DEFAULT 0, `length` INTEGER NOT NULL DEFAULT 0)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloading_info_pending_id` ON `downloading_info` (`pending_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloading_info_download_url_code` ON `downloading_info` (`download_url_code`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloading_info_download_dir_code` ON `downloading_info` (`download_dir_code`)");
        // This table repeats most of downloading_info's columns but has no downloaded_length
        // column. It adds downloading_id and therefore carries four indexes instead of three.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `downloaded_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `download_url` TEXT DEFAULT NULL, `download_url_code` INTEGER NOT NULL DEFAULT 0, `download_dir` TEXT DEFAULT NULL, `download_dir_code` INTEGER NOT NULL DEFAULT 0, `content_length` INTEGER NOT NULL DEFAULT 0, `worker_id_least_sig_bits` INTEGER NOT NULL DEFAULT 0, `worker_id_most_sig_bits` INTEGER NOT NULL DEFAULT 0, `status` INTEGER NOT NULL DEFAULT 1, `pending_id` INTEGER NOT NULL DEFAULT 0, `downloading_id` INTEGER NOT NULL DEFAULT 0, `length` INTEGER NOT NULL DEFAULT 0)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloaded_info_pending_id` ON `downloaded_info` (`pending_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloaded_info_downloading_id` ON `downloaded_info` (`downloading_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloaded_info_download_url_code` ON `downloaded_info` (`download_url_code`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_downloaded_info_download_dir_code` ON `downloaded_info` (`download_dir_code`)");
        // The id is a plain primary key without AUTOINCREMENT, so callers supply it. The default
        // is written as the literal true, and onValidateSchema expects exactly the text "true", so
        // changing one without the other makes validation fail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_coordinator_info` (`id` INTEGER NOT NULL, `status` INTEGER NOT NULL DEFAULT 1, `clean_downloading_file` INTEGER NOT NULL DEFAULT true, `download_total_length` INTEGER NOT NULL DEFAULT 0, `downloaded_total_length` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        // Creating room_master_table in the same pass as the entity tables means a freshly created
        // file already carries the identity hash that later opens check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '192950e8bcbd3aea4d9e8cbf09a3a01d')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // RoomOpenHelper calls this when it rebuilds the schema destructively. All four tables are
        // dropped before callbacks are told, so a listener sees the database without them.
        _db.execSQL("DROP TABLE IF EXISTS `pending_download_info`");
        _db.execSQL("DROP TABLE IF EXISTS `downloading_info`");
        _db.execSQL("DROP TABLE IF EXISTS `downloaded_info`");
        _db.execSQL("DROP TABLE IF EXISTS `download_coordinator_info`");
        // mCallbacks is null when no callbacks were registered, so the null check skips
        // notification instead of throwing.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // This runs only after createAllTables, on a database file that was just created. Its only
        // job is to forward the event to registered callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker starts and before user callbacks run, so both see an
        // open database on this instance.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS content-sync triggers are removed before any migration runs, so the migration
        // statements do not fire them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is restored after a migration, since onPreMigrate removed only FTS triggers and
      // this schema defines none.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // The expected layout of each table is rebuilt and compared with what TableInfo.read finds
      // in the file, in table order. The first mismatch returns a failure naming the table, its
      // entity class, and both layouts, and the later tables are not checked.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // The Column arguments are: name, type, not-null flag, primary key position, default text,
        // and how the column was declared. For example, id has position 1 and no default, while
        // download_url is nullable with default text "NULL", matching DEFAULT NULL in the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsPendingDownloadInfo = new HashMap<String, TableInfo.Column>(7);
        _columnsPendingDownloadInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPendingDownloadInfo.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0, "NULL", 1));
        _columnsPendingDownloadInfo.put("download_url_code", new TableInfo.Column("download_url_code", "INTEGER", true, 0, "0", 1));
        _columnsPendingDownloadInfo.put("download_dir", new TableInfo.Column("download_dir", "TEXT", false, 0, "NULL", 1));
        _columnsPendingDownloadInfo.put("download_dir_code", new TableInfo.Column("download_dir_code", "INTEGER", true, 0, "0", 1));
        _columnsPendingDownloadInfo.put("downloading_id", new TableInfo.Column("downloading_id", "INTEGER", true, 0, "0", 1));
        _columnsPendingDownloadInfo.put("length", new TableInfo.Column("length", "INTEGER", true, 0, "0", 1));
        // The empty set means the table must have no foreign keys. Adding a REFERENCES clause to
        // the CREATE statement without adding an entry here would fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPendingDownloadInfo = new HashSet<TableInfo.ForeignKey>(0);
        // All three indexes are non-unique, single-column and ascending, as in the CREATE INDEX
        // statements. Their names must match exactly.
        final HashSet<TableInfo.Index> _indicesPendingDownloadInfo = new HashSet<TableInfo.Index>(3);
        _indicesPendingDownloadInfo.add(new TableInfo.Index("index_pending_download_info_downloading_id", false, Arrays.asList("downloading_id"), Arrays.asList("ASC")));
        _indicesPendingDownloadInfo.add(new TableInfo.Index("index_pending_download_info_download_url_code", false, Arrays.asList("download_url_code"), Arrays.asList("ASC")));
        _indicesPendingDownloadInfo.add(new TableInfo.Index("index_pending_download_info_download_dir_code", false, Arrays.asList("download_dir_code"), Arrays.asList("ASC")));
        final TableInfo _infoPendingDownloadInfo = new TableInfo("pending_download_info", _columnsPendingDownloadInfo, _foreignKeysPendingDownloadInfo, _indicesPendingDownloadInfo);
        final TableInfo _existingPendingDownloadInfo = TableInfo.read(_db, "pending_download_info");
        // TableInfo equality compares name, columns, foreign keys and indexes. One changed
        // default, such as "0" becoming "1", is enough to return false and stop the open.
        if (! _infoPendingDownloadInfo.equals(_existingPendingDownloadInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "pending_download_info(com.fennolor.work.download.db.entities.PendingDownloadInfo).\n"
                  + " Expected:\n" + _infoPendingDownloadInfo + "\n"
                  + " Found:\n" + _existingPendingDownloadInfo);
        }
        // There are twelve columns. Apart from the key and the two nullable TEXT columns, each is
        // NOT NULL with default "0", except status, whose default is "1".
        final HashMap<String, TableInfo.Column> _columnsDownloadingInfo = new HashMap<String, TableInfo.Column>(12);
        _columnsDownloadingInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDownloadingInfo.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0, "NULL", 1));
        _columnsDownloadingInfo.put("download_url_code", new TableInfo.Column("download_url_code", "INTEGER", true, 0, "0", 1));
        _columnsDownloadingInfo.put("download_dir", new TableInfo.Column("download_dir", "TEXT", false, 0, "NULL", 1));
        _columnsDownloadingInfo.put("download_dir_code", new TableInfo.Column("download_dir_code", "INTEGER", true, 0, "0", 1));
        _columnsDownloadingInfo.put("content_length", new TableInfo.Column("content_length", "INTEGER", true, 0, "0", 1));
        _columnsDownloadingInfo.put("downloaded_length", new TableInfo.Column("downloaded_length", "INTEGER", true, 0, "0", 1));
        _columnsDownloadingInfo.put("worker_id_least_sig_bits", new TableInfo.Column("worker_id_least_sig_bits", "INTEGER", true, 0, "0", 1));
        _columnsDownloadingInfo.put("worker_id_most_sig_bits", new TableInfo.Column("worker_id_most_sig_bits", "INTEGER", true, 0, "0", 1));
        _columnsDownloadingInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "1", 1));
        _columnsDownloadingInfo.put("pending_id", new TableInfo.Column("pending_id", "INTEGER", true, 0, "0", 1));
        _columnsDownloadingInfo.put("length", new TableInfo.Column("length", "INTEGER", true, 0, "0", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadingInfo = new HashSet<TableInfo.ForeignKey>(0);
        // The three indexes here are on pending_id, download_url_code and download_dir_code, the
        // same set the CREATE INDEX statements build.
        final HashSet<TableInfo.Index> _indicesDownloadingInfo = new HashSet<TableInfo.Index>(3);
        _indicesDownloadingInfo.add(new TableInfo.Index("index_downloading_info_pending_id", false, Arrays.asList("pending_id"), Arrays.asList("ASC")));
        _indicesDownloadingInfo.add(new TableInfo.Index("index_downloading_info_download_url_code", false, Arrays.asList("download_url_code"), Arrays.asList("ASC")));
        _indicesDownloadingInfo.add(new TableInfo.Index("index_downloading_info_download_dir_code", false, Arrays.asList("download_dir_code"), Arrays.asList("ASC")));
        final TableInfo _infoDownloadingInfo = new TableInfo("downloading_info", _columnsDownloadingInfo, _foreignKeysDownloadingInfo, _indicesDownloadingInfo);
        final TableInfo _existingDownloadingInfo = TableInfo.read(_db, "downloading_info");
        if (! _infoDownloadingInfo.equals(_existingDownloadingInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "downloading_info(com.fennolor.work.download.db.entities.DownloadingInfo).\n"
                  + " Expected:\n" + _infoDownloadingInfo + "\n"
                  + " Found:\n" + _existingDownloadingInfo);
        }
        // These twelve columns differ from downloading_info only by replacing downloaded_length
        // with downloading_id. Copying one map into the other would therefore fail validation.
        final HashMap<String, TableInfo.Column> _columnsDownloadedInfo = new HashMap<String, TableInfo.Column>(12);
        _columnsDownloadedInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDownloadedInfo.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0, "NULL", 1));
        _columnsDownloadedInfo.put("download_url_code", new TableInfo.Column("download_url_code", "INTEGER", true, 0, "0", 1));
        _columnsDownloadedInfo.put("download_dir", new TableInfo.Column("download_dir", "TEXT", false, 0, "NULL", 1));
        _columnsDownloadedInfo.put("download_dir_code", new TableInfo.Column("download_dir_code", "INTEGER", true, 0, "0", 1));
        _columnsDownloadedInfo.put("content_length", new TableInfo.Column("content_length", "INTEGER", true, 0, "0", 1));
        _columnsDownloadedInfo.put("worker_id_least_sig_bits", new TableInfo.Column("worker_id_least_sig_bits", "INTEGER", true, 0, "0", 1));
        _columnsDownloadedInfo.put("worker_id_most_sig_bits", new TableInfo.Column("worker_id_most_sig_bits", "INTEGER", true, 0, "0", 1));
        _columnsDownloadedInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "1", 1));
        _columnsDownloadedInfo.put("pending_id", new TableInfo.Column("pending_id", "INTEGER", true, 0, "0", 1));
        _columnsDownloadedInfo.put("downloading_id", new TableInfo.Column("downloading_id", "INTEGER", true, 0, "0", 1));
        _columnsDownloadedInfo.put("length", new TableInfo.Column("length", "INTEGER", true, 0, "0", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadedInfo = new HashSet<TableInfo.ForeignKey>(0);
        // The capacity of 4 matches the four CREATE INDEX statements for downloaded_info,
        // including the extra downloading_id index.
        final HashSet<TableInfo.Index> _indicesDownloadedInfo = new HashSet<TableInfo.Index>(4);
        _indicesDownloadedInfo.add(new TableInfo.Index("index_downloaded_info_pending_id", false, Arrays.asList("pending_id"), Arrays.asList("ASC")));
        _indicesDownloadedInfo.add(new TableInfo.Index("index_downloaded_info_downloading_id", false, Arrays.asList("downloading_id"), Arrays.asList("ASC")));
        _indicesDownloadedInfo.add(new TableInfo.Index("index_downloaded_info_download_url_code", false, Arrays.asList("download_url_code"), Arrays.asList("ASC")));
        _indicesDownloadedInfo.add(new TableInfo.Index("index_downloaded_info_download_dir_code", false, Arrays.asList("download_dir_code"), Arrays.asList("ASC")));
        final TableInfo _infoDownloadedInfo = new TableInfo("downloaded_info", _columnsDownloadedInfo, _foreignKeysDownloadedInfo, _indicesDownloadedInfo);
        final TableInfo _existingDownloadedInfo = TableInfo.read(_db, "downloaded_info");
        if (! _infoDownloadedInfo.equals(_existingDownloadedInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "downloaded_info(com.fennolor.work.download.db.entities.DownloadedInfo).\n"
                  + " Expected:\n" + _infoDownloadedInfo + "\n"
                  + " Found:\n" + _existingDownloadedInfo);
        }
        // The id column has primary key position 1 and no default, which matches the table-level
        // PRIMARY KEY(`id`) clause without AUTOINCREMENT.
        final HashMap<String, TableInfo.Column> _columnsDownloadCoordinatorInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsDownloadCoordinatorInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDownloadCoordinatorInfo.put("status", new TableInfo.Column("status", "INTEGER", true, 0, "1", 1));
        // The default text "true" must match the DEFAULT true in the CREATE statement character
        // for character, because defaults are compared as text.
        _columnsDownloadCoordinatorInfo.put("clean_downloading_file", new TableInfo.Column("clean_downloading_file", "INTEGER", true, 0, "true", 1));
        _columnsDownloadCoordinatorInfo.put("download_total_length", new TableInfo.Column("download_total_length", "INTEGER", true, 0, "0", 1));
        _columnsDownloadCoordinatorInfo.put("downloaded_total_length", new TableInfo.Column("downloaded_total_length", "INTEGER", true, 0, "0", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadCoordinatorInfo = new HashSet<TableInfo.ForeignKey>(0);
        // An empty index set means any index added to download_coordinator_info must also be added
        // here.
        final HashSet<TableInfo.Index> _indicesDownloadCoordinatorInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDownloadCoordinatorInfo = new TableInfo("download_coordinator_info", _columnsDownloadCoordinatorInfo, _foreignKeysDownloadCoordinatorInfo, _indicesDownloadCoordinatorInfo);
        final TableInfo _existingDownloadCoordinatorInfo = TableInfo.read(_db, "download_coordinator_info");
        if (! _infoDownloadCoordinatorInfo.equals(_existingDownloadCoordinatorInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "download_coordinator_info(com.fennolor.work.download.db.entities.DownloadCoordinatorInfo).\n"
                  + " Expected:\n" + _infoDownloadCoordinatorInfo + "\n"
                  + " Found:\n" + _existingDownloadCoordinatorInfo);
        }
        // The result is success only when all four tables matched their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "192950e8bcbd3aea4d9e8cbf09a3a01d", "9736d06ae62c68100bf1dcf001e4afbf");
    // The database name comes from the configuration and the delegate above becomes the open
    // callback. By the SupportSQLiteOpenHelper convention, a null name gives an in-memory
    // database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openDelegate)
        .build();
    // Whichever SQLite helper factory the configuration supplies builds the helper. Creation and
    // validation of the tables happen only when that helper first opens the database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecs) {
    // The list is empty, so any schema change past version 2 needs migrations supplied through the
    // builder.
    return Arrays.asList(new androidx.room.migration.Migration[0]);
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // A fresh empty set is returned because no auto-migration declares a spec that callers must
    // provide.
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO interface is mapped to the converter classes its implementation reports. Room then
    // checks that every listed converter was supplied to the builder.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PendingDownloadInfoDAO.class, PendingDownloadInfoDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(DownloadingInfoDAO.class, DownloadingInfoDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(DownloadedInfoDAO.class, DownloadedInfoDAO_Impl.getRequiredConverters());
    _typeConvertersMap.put(DownloadCoordinatorInfoDAO.class, DownloadCoordinatorInfoDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public PendingDownloadInfoDAO pendingDownloadInfoDao() {
    // Double-checked locking lets the fast path skip the lock. The second null check inside the
    // lock keeps two racing threads from building two DAOs. All four getters lock this instance,
    // so their first builds also serialize against each other.
    if (_pendingDownloadInfoDAO != null) {
      return _pendingDownloadInfoDAO;
    } else {
      synchronized(this) {
        if(_pendingDownloadInfoDAO == null) {
          _pendingDownloadInfoDAO = new PendingDownloadInfoDAO_Impl(this);
        }
        return _pendingDownloadInfoDAO;
      }
    }
  }

  @Override
  public DownloadingInfoDAO downloadingInfoDao() {
    // This is the same double-checked pattern, guarding the single downloading DAO.
    if (_downloadingInfoDAO != null) {
      return _downloadingInfoDAO;
    } else {
      synchronized(this) {
        if(_downloadingInfoDAO == null) {
          _downloadingInfoDAO = new DownloadingInfoDAO_Impl(this);
        }
        return _downloadingInfoDAO;
      }
    }
  }

  @Override
  public DownloadedInfoDAO downloadedInfoDao() {
    // This is the same double-checked pattern, guarding the single downloaded DAO.
    if (_downloadedInfoDAO != null) {
      return _downloadedInfoDAO;
    } else {
      synchronized(this) {
        if(_downloadedInfoDAO == null) {
          _downloadedInfoDAO = new DownloadedInfoDAO_Impl(this);
        }
        return _downloadedInfoDAO;
      }
    }
  }

  @Override
  public DownloadCoordinatorInfoDAO downloadCoordinatorInfoDao() {
    // This is the same double-checked pattern, guarding the single coordinator DAO.
    if (_downloadCoordinatorInfoDAO != null) {
      return _downloadCoordinatorInfoDAO;
    } else {
      synchronized(this) {
        if(_downloadCoordinatorInfoDAO == null) {
          _downloadCoordinatorInfoDAO = new DownloadCoordinatorInfoDAO_Impl(this);
        }
        return _downloadCoordinatorInfoDAO;
      }
    }
  }
}
