/*
 * Implements the Room database: it builds the SQLite open helper, whose delegate creates, drops,
 * validates and opens the single widget table. It also sets up invalidation tracking for that
 * table and lazily creates one DAO. Room compares the identity hash stored in room_master_table
 * with the one passed to RoomOpenHelper to detect schema changes on open. Callbacks registered on
 * the database are forwarded on create, open and destructive migration.
 */
package com.miui.fliphome.widget.model.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FilipDataBase_Impl extends FilipDataBase {
    /**
     * Volatile for the double-checked creation in widgetInfoDao.
     */
    private volatile FlipWidgetInfoDao _flipWidgetInfoDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Delegate version 1 must equal the @Database version.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names and types here must match what onValidateSchema expects, or opening
                // fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `t_entity_widget_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `widgetInfoList` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 is the fixed key of Room's master row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cde79724ba8508e8efd815bff2bf072f')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // The table is dropped before callbacks hear of the destructive migration.
                _db.execSQL("DROP TABLE IF EXISTS `t_entity_widget_info`");
                if (FilipDataBase_Impl.this.mCallbacks != null) {
                    for (RoomDatabase.Callback _callback : FilipDataBase_Impl.this.mCallbacks) {
                        _callback.onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (FilipDataBase_Impl.this.mCallbacks != null) {
                    for (RoomDatabase.Callback _callback : FilipDataBase_Impl.this.mCallbacks) {
                        _callback.onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored before the invalidation tracker is initialised and
                // callbacks are told.
                FilipDataBase_Impl.this.mDatabase = _db;
                FilipDataBase_Impl.this.internalInitInvalidationTracker(_db);
                if (FilipDataBase_Impl.this.mCallbacks != null) {
                    for (RoomDatabase.Callback _callback : FilipDataBase_Impl.this.mCallbacks) {
                        _callback.onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Room removes FTS sync triggers before migrating; this table has none.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected shape: id is a non-null INTEGER at primary-key position 1, and
                // widgetInfoList is nullable TEXT outside the key.
                HashMap<String, TableInfo.Column> _columnsTWidgetInfo = new HashMap<>(2);
                _columnsTWidgetInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsTWidgetInfo.put("widgetInfoList", new TableInfo.Column("widgetInfoList", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysTWidgetInfo = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesTWidgetInfo = new HashSet<>(0);
                TableInfo _infoTWidgetInfo = new TableInfo("t_entity_widget_info", _columnsTWidgetInfo, _foreignKeysTWidgetInfo, _indicesTWidgetInfo);
                TableInfo _existingTWidgetInfo = TableInfo.read(_db, "t_entity_widget_info");
                // Any difference from the table on disk returns a failure message showing both
                // shapes.
                if (_infoTWidgetInfo.equals(_existingTWidgetInfo)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "t_entity_widget_info(com.miui.fliphome.widget.model.database.FlipWidgetInfoEntity).\n Expected:\n" + _infoTWidgetInfo + "\n Found:\n" + _existingTWidgetInfo);
            }
        }, "cde79724ba8508e8efd815bff2bf072f", "bbb995a35403d48f1b2f40d38bc6a000");
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Only t_entity_widget_info is tracked; there are no views or shadow tables.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "t_entity_widget_info");
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `t_entity_widget_info`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint runs after the transaction ends; VACUUM runs only outside any outer
            // transaction, since SQLite cannot vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // The DAO declares no type converters.
        _typeConvertersMap.put(FlipWidgetInfoDao.class, FlipWidgetInfoDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<>();
    }

    @Override
    FlipWidgetInfoDao widgetInfoDao() {
        FlipWidgetInfoDao flipWidgetInfoDao;
        // Fast path without the lock once the DAO exists.
        if (this._flipWidgetInfoDao != null) {
            return this._flipWidgetInfoDao;
        }
        synchronized (this) {
            if (this._flipWidgetInfoDao == null) {
                this._flipWidgetInfoDao = new FlipWidgetInfoDao_Impl(this);
            }
            flipWidgetInfoDao = this._flipWidgetInfoDao;
        }
        return flipWidgetInfoDao;
    }
}
