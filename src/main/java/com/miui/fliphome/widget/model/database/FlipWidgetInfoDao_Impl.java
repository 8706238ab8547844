/*
 * Implements the widget DAO on a RoomDatabase using prepared statements: an insert-or-replace
 * adapter, an update-by-id adapter and a shared delete-all statement. Each write runs inside its
 * own transaction. getAll reads every row into new entities through a cursor.
 */
package com.miui.fliphome.widget.model.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlipWidgetInfoDao_Impl implements FlipWidgetInfoDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<FlipWidgetInfoEntity> __insertionAdapterOfFlipWidgetInfoEntity;
    private final EntityDeletionOrUpdateAdapter<FlipWidgetInfoEntity> __updateAdapterOfFlipWidgetInfoEntity;
    private final SharedSQLiteStatement __preparedStmtOfClear;

    public FlipWidgetInfoDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFlipWidgetInfoEntity = new EntityInsertionAdapter<FlipWidgetInfoEntity>(__db) {
            @Override
            protected String createQuery() {
                // nullif turns an id of 0 into NULL so that SQLite assigns a fresh autoincrement
                // id; a non-zero id such as 1 replaces the row that already has it.
                String _query = "INSERT OR REPLACE INTO `t_entity_widget_info` (`id`,`widgetInfoList`) VALUES (nullif(?, 0),?)";
                return _query;
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, FlipWidgetInfoEntity value) {
                stmt.bindLong(1, value.id);
                if (value.widgetInfoListJson == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.widgetInfoListJson);
                }
            }
        };
        this.__updateAdapterOfFlipWidgetInfoEntity = new EntityDeletionOrUpdateAdapter<FlipWidgetInfoEntity>(__db) {
            @Override
            protected String createQuery() {
                // The id is bound twice, in SET and WHERE; with no matching row nothing changes,
                // and a constraint failure aborts the statement.
                String _query = "UPDATE OR ABORT `t_entity_widget_info` SET `id` = ?,`widgetInfoList` = ? WHERE `id` = ?";
                return _query;
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, FlipWidgetInfoEntity value) {
                stmt.bindLong(1, value.id);
                if (value.widgetInfoListJson == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.widgetInfoListJson);
                }
                stmt.bindLong(3, value.id);
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Deletes every row; the statement is reused through acquire and release.
                String _query = "delete from t_entity_widget_info";
                return _query;
            }
        };
    }

    @Override
    public long storeOne(FlipWidgetInfoEntity infoEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the rowid of the written row, for example 1 when the entity carries id 1.
            long _result = this.__insertionAdapterOfFlipWidgetInfoEntity.insertAndReturnId(infoEntity);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void updateWidgetEntity(FlipWidgetInfoEntity widgetInfoEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The count of updated rows is not used.
            this.__updateAdapterOfFlipWidgetInfoEntity.handle(widgetInfoEntity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void clear() {
        this.__db.assertNotSuspendingTransaction();
        // Release sits in the outer finally, so the shared statement returns to the pool even if
        // the transaction throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfClear.acquire();
        try {
            this.__db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }
        } finally {
            this.__preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public List<FlipWidgetInfoEntity> getAll() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from t_entity_widget_info", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfWidgetInfoListJson = CursorUtil.getColumnIndexOrThrow(_cursor, "widgetInfoList");
            // An empty table yields an empty list, not null.
            List<FlipWidgetInfoEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                FlipWidgetInfoEntity _item = new FlipWidgetInfoEntity();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                // A NULL column gives null JSON, which FlipWidgetModel treats as no stored list.
                if (_cursor.isNull(_cursorIndexOfWidgetInfoListJson)) {
                    _item.widgetInfoListJson = null;
                } else {
                    _item.widgetInfoListJson = _cursor.getString(_cursorIndexOfWidgetInfoListJson);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The cursor is closed and the query released even when a column lookup throws.
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
