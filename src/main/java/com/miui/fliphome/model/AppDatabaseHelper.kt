/*
 * Stores the launcher's ordered app shortcut list and a separate list of hidden shortcuts in two
 * SQLite tables, and converts their rows to and from ShortcutInfo. Reads build each ShortcutInfo
 * through loadShortcutInfo and ShortcutCreator, and any row that fails to build is deleted by id
 * while the cursor is still being walked. Batch writes run inside executeTransaction, while
 * single-row updates and deletes run directly on writableDatabase. A stored row is matched by its
 * dbId when that is positive, and otherwise by package plus user or by intent URI plus user.
 */
package com.miui.fliphome.model

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.miui.creation.logger.FLLog
import com.miui.fliphome.shortcut.ShortcutCreator
import com.miui.fliphome.shortcut.ShortcutInfo
import com.miui.fliphome.shortcut.ShortcutType
import java.net.URISyntaxException

/**
 * The database file is opened or created lazily, on the first access to readableDatabase or
 * writableDatabase.
 */
class AppDatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val TAG = "AppDatabaseHelper"
        /**
         * onUpgrade only handles moving to version 2 by adding the shortcut columns, so raising
         * this number needs matching steps there.
         */
        private const val DATABASE_VERSION = 2

        private const val DATABASE_NAME = "flip_app_list.db"

        private const val TABLE_APPS = "apps"
        private const val TABLE_HIDE_APPS = "hide_apps"

        /**
         * Both tables use these column names, but only hide_apps has COLUMN_HIDE_TYPE.
         */
        private const val COLUMN_ID = "id"
        private const val COLUMN_HIDE_TYPE = "hide_type"
        private const val COLUMN_APP_NAME = "title"
        private const val COLUMN_APP_PACKAGENAME = "packagename"
        private const val COLUMN_USER_ID = "user_id"
        private const val COLUMN_INDEX = "sort_id"
        private const val COLUMN_INTENT = "intent"
        private const val COLUMN_SHORTCUT_TYPE = "shortcut_type"
        private const val COLUMN_APPSHORTCUT_UNIQUEID = "appshortcut_unique_id"

        /**
         * A dbId that is null, zero or negative means the row id is not known, so the match falls
         * back to package and user. For example, dbId = null with user 0 gives "packagename = ?
         * AND user_id = ?" and the args [pkg, "0"].
         */
        private fun createSQLInfoWithIDOrPkgUserFromShortcutInfo(shortcutInfo: ShortcutInfo): ShortcutInfoSelSQL {
            val sqlSel = if ((shortcutInfo.dbId ?: 0L) > 0L) {
                "$COLUMN_ID = ?"
            } else {
                "$COLUMN_APP_PACKAGENAME = ? AND $COLUMN_USER_ID = ?"
            }

            val sqlArgs = if ((shortcutInfo.dbId ?: 0L) > 0L) {
                arrayOf(shortcutInfo.dbId.toString())
            } else {
                arrayOf(shortcutInfo.packageName, shortcutInfo.userID.toString())
            }
            return ShortcutInfoSelSQL(sqlSel, sqlArgs)
        }

        /**
         * In the fallback, the match is exact string equality between the stored intent and
         * intent.toUri(0), so the intent must encode exactly as it did when it was written.
         */
        private fun createSQLInfoWithIDOrIntentFromShortcutInfo(shortcutInfo: ShortcutInfo): ShortcutInfoSelSQL {
            val sqlSel = if ((shortcutInfo.dbId ?: 0L) > 0L) {
                "$COLUMN_ID = ?"
            } else {
                "$COLUMN_INTENT = ?"
            }

            val sqlArgs = if ((shortcutInfo.dbId ?: 0L) > 0L) {
                arrayOf(shortcutInfo.dbId.toString())
            } else {
                arrayOf(shortcutInfo.intent.toUri(0))
            }
            return ShortcutInfoSelSQL(sqlSel, sqlArgs)
        }
    }

    /**
     * The apps table requires sort_id, while hide_apps (below) allows a null sort_id and requires
     * hide_type instead. The format arguments must follow the placeholders in order, and here
     * there are nine of each.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s " +
                "(%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "%s INTEGER NOT NULL, " +
                "%s TEXT, %s TEXT NOT NULL, " +
                "%s TEXT NOT NULL, " +
                "%s TEXT NOT NULL, " +
                "%s INTEGER DEFAULT 0, " +
                "%s INTEGER DEFAULT 0)",
            TABLE_APPS, COLUMN_ID, COLUMN_INDEX,
            COLUMN_APP_NAME, COLUMN_APP_PACKAGENAME, COLUMN_USER_ID, COLUMN_INTENT,
            COLUMN_SHORTCUT_TYPE, COLUMN_APPSHORTCUT_UNIQUEID))
        // The hide_apps table takes ten placeholders, and hide_type sits in the eighth.
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s " +
                "(%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "%s INTEGER, " +
                "%s TEXT, " +
                "%s TEXT NOT NULL, " +
                "%s TEXT NOT NULL, " +
                "%s TEXT NOT NULL, " +
                "%s INTEGER NOT NULL, " +
                "%s INTEGER DEFAULT 0, " +
                "%s INTEGER DEFAULT 0)",
            TABLE_HIDE_APPS, COLUMN_ID, COLUMN_INDEX,
            COLUMN_APP_NAME, COLUMN_APP_PACKAGENAME, COLUMN_USER_ID, COLUMN_INTENT,
            COLUMN_HIDE_TYPE, COLUMN_SHORTCUT_TYPE, COLUMN_APPSHORTCUT_UNIQUEID))
    }

    /**
     * Any old version of 1 or more moving to at most version 2 gets shortcut_type and the unique
     * id added to both tables. Existing rows then read back 0 for both columns.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val version = oldVersion
        if (version >= 1) {
            if (newVersion <= 2) {
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", TABLE_APPS, COLUMN_SHORTCUT_TYPE))
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", TABLE_APPS, COLUMN_APPSHORTCUT_UNIQUEID))
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", TABLE_HIDE_APPS, COLUMN_SHORTCUT_TYPE))
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0", TABLE_HIDE_APPS, COLUMN_APPSHORTCUT_UNIQUEID))
            }
        }
    }

    /**
     * Rows come back in ascending sort_id order. An exception ends the scan, and the list returned
     * then holds only the rows loaded before it.
     */
    fun getAllAppList(): ArrayList<ShortcutInfo> {
        val allApps = ArrayList<ShortcutInfo>()
        val db = readableDatabase
        try {
            val cursor = db.query(TABLE_APPS, null, null, null, null, null, COLUMN_INDEX)
            // A query result that is null is skipped and yields an empty list.
            cursor?.use { c ->
                while (c.moveToNext()) {
                    val shortcutInfo = loadShortcutInfo(c)
                    if (shortcutInfo != null) {
                        allApps.add(shortcutInfo)
                        FLLog.fi(TAG, "getAllAppList $shortcutInfo")
                    } else {
                        // just clean the bad info from database
                        deleteBySel(TABLE_APPS, c.getLong(getColumnIndex(c, COLUMN_ID)))
                    }
                }
            }
            cursor.close()
        } catch (e: Exception) {
            FLLog.fe(TAG, "get all apps fail! %s ", e)
            e.printStackTrace()
        }
        return allApps
    }

    /**
     * Replaces the whole apps table with the given list, in list order. Because the rethrow below
     * reaches executeTransaction, any failure rolls back both the delete and the inserts, so the
     * previous rows remain. The items are mutated even on rollback. For example, [A, B] gets
     * sort_id 0 and 1, and each item's dbId becomes its new row id, or -1 if insert fails.
     */
    fun refreshAllAppList(shortcutList: List<ShortcutInfo>) {
        executeTransaction(Runnable {
            val db = writableDatabase
            // Holds the item being written, so the failure log can name it.
            var shortCut: ShortcutInfo? = null
            try {
                db.delete(TABLE_APPS, null, null)
                shortcutList.forEachIndexed { index, execShortCut ->
                    shortCut = execShortCut
                    execShortCut.index = index
                    val values = ContentValues()
                    values.put(COLUMN_INDEX, index)
                    values.put(COLUMN_APP_NAME, execShortCut.title)
                    values.put(COLUMN_APP_PACKAGENAME, execShortCut.packageName)
                    values.put(COLUMN_USER_ID, execShortCut.userID)
                    values.put(COLUMN_INTENT, execShortCut.intent.toUri(0))
                    values.put(COLUMN_SHORTCUT_TYPE, execShortCut.shortcutType.shortcutType)
                    values.put(COLUMN_APPSHORTCUT_UNIQUEID, execShortCut.appShortcutUniqueID)
                    execShortCut.dbId = db.insert(TABLE_APPS, null, values)
                }
            } catch (e: Exception) {
                FLLog.fe(TAG, "refreshAllAppList ${shortCut?.componentKey} exception %s", e)
                throw e
            }
        }, "refreshAllAppList")
    }

    /**
     * Removes the package's rows for this user from both tables in one transaction. The log shows
     * the apps count, then the hide_apps count.
     */
    fun deleteShortcutInfoByPackageName(pkgName: String, userId: Long) {
        executeTransaction(Runnable {
            val db = writableDatabase
            val sqlSel = "$COLUMN_APP_PACKAGENAME = ? AND $COLUMN_USER_ID = ?"
            val sqlArgs = arrayOf(pkgName, userId.toString())
            FLLog.fd(TAG, "deleteShortcutInfoByPackageName " + "${db.delete(TABLE_APPS, sqlSel, sqlArgs)} - ${db.delete(TABLE_HIDE_APPS, sqlSel, sqlArgs)}")
        }, "deleteShortcutInfoByPackageName")
    }

    /**
     * No ORDER BY is given, so the order of the rows is not defined. Rows that fail to load are
     * deleted, the same as in getAllAppList.
     */
    fun getAllHideAppList(): ArrayList<ShortcutInfo> {
        val hideApps = ArrayList<ShortcutInfo>()
        val db = readableDatabase
        try {
            db.query(TABLE_HIDE_APPS, null, null, null, null, null, null)?.use { c ->
                while (c.moveToNext()) {
                    val shortcutInfo = loadShortcutInfo(c)
                    if (shortcutInfo != null) {
                        hideApps.add(shortcutInfo)
                    } else {
                        deleteBySel(TABLE_HIDE_APPS, c.getLong(getColumnIndex(c, COLUMN_ID)))
                    }
                }
            }
        } catch (e: Exception) {
            FLLog.fe(TAG, "get hide apps fail!", e)
        }
        return hideApps
    }

    /**
     * Rebuilds the intent from its stored URI, using the row's user id and shortcut type, then
     * passes every column to ShortcutCreator.getShortInfo. A null result makes the caller delete
     * the row. An exception here propagates to the caller's catch and ends that read.
     */
    @Throws(URISyntaxException::class)
    private fun loadShortcutInfo(c: Cursor): ShortcutInfo? {
        val userId = c.getInt(getColumnIndex(c, COLUMN_USER_ID)).toLong()
        val shortcutType = ShortcutType.fromInt(c.getInt(getColumnIndex(c, COLUMN_SHORTCUT_TYPE)))
        val intent = ShortcutInfo.getIntentFromUri(c.getString(getColumnIndex(c, COLUMN_INTENT)), userId, shortcutType)
        return ShortcutCreator.getShortInfo(c.getLong(getColumnIndex(c, COLUMN_ID)), c.getInt(getColumnIndex(c, COLUMN_INDEX)),
            c.getString(getColumnIndex(c, COLUMN_APP_NAME)), c.getString(getColumnIndex(c, COLUMN_APP_PACKAGENAME)),
            c.getInt(getColumnIndex(c, COLUMN_USER_ID)).toLong(), intent,
            ShortcutType.fromInt(c.getInt(getColumnIndex(c, COLUMN_SHORTCUT_TYPE))), c.getLong(getColumnIndex(c, COLUMN_APPSHORTCUT_UNIQUEID)))

    }

    /**
     * A missing column gives -1, which is clamped to 0, so the read returns column 0 instead of
     * throwing.
     */
    private fun getColumnIndex(c: Cursor, key: String): Int {
        return c.getColumnIndex(key).coerceAtLeast(0)
    }

    /**
     * Changes only the title in the apps table, matching the row by dbId or by intent URI. The
     * logged result is the number of rows changed, and 0 means nothing matched.
     */
    fun updateAppTitle(info: ShortcutInfo) {
        val db = writableDatabase
        try {
            val sqlSel: ShortcutInfoSelSQL = createSQLInfoWithIDOrIntentFromShortcutInfo(info)

            val values = ContentValues()
            values.put(COLUMN_APP_NAME, info.title)
            val result = db.update(TABLE_APPS, values, sqlSel.sqlSel, sqlSel.sqlArgs)
            FLLog.fi(TAG, "updateAppTitle app : ${info.packageName} to title: ${info.title}, result = $result" )
        } catch (e: Exception) {
            FLLog.fe(TAG, "updateAppTitle app : ${info.packageName} to title: ${info.title}, fail!", e )
        }
    }

    /**
     * The match is by dbId or by package and user, because the stored intent is the value being
     * replaced and cannot be used to find the row. Without a dbId, every row for that package and
     * user receives the new intent.
     */
    fun updateAppIntent(info: ShortcutInfo) {
        val db = writableDatabase
        try {
            val sqlSel: ShortcutInfoSelSQL = createSQLInfoWithIDOrPkgUserFromShortcutInfo(info)

            val values = ContentValues()
            values.put(COLUMN_INTENT, info.intent.toUri(0))
            val result = db.update(TABLE_APPS, values, sqlSel.sqlSel, sqlSel.sqlArgs)
            FLLog.fi(TAG, "updateAppIntent app : ${info.packageName} to intent: ${info.intent.toUri(0)}, result = $result" )
        } catch (e: Exception) {
            FLLog.fe(TAG, "updateAppIntent app : ${info.packageName} fail!", e )
        }
    }

    /**
     * Upserts on intent URI plus user, keeping any caller-supplied values such as hide_type.
     * sort_id is never written, which the hide_apps schema allows. Only the insert path sets
     * info.dbId. Errors are logged, not thrown.
     */
    private fun addOrUpdateApp(values: ContentValues, info: ShortcutInfo, tableName: String) {
        val db = writableDatabase
        try {
            values.put(COLUMN_APP_NAME, info.title)
            values.put(COLUMN_APP_PACKAGENAME, info.packageName)
            values.put(COLUMN_USER_ID, info.userID)
            values.put(COLUMN_INTENT, info.intent.toUri(0))
            values.put(COLUMN_SHORTCUT_TYPE, info.shortcutType.shortcutType)
            values.put(COLUMN_APPSHORTCUT_UNIQUEID, info.appShortcutUniqueID)
            val sqlSel = "$COLUMN_INTENT = ? AND $COLUMN_USER_ID = ?"
            val userId = info.userID
            val sqlArgs = arrayOf(info.intent.toUri(0), userId.toString())
            // The existence check and the later write are two separate statements outside any
            // transaction.
            db.query(tableName, null, sqlSel, sqlArgs, null, null, null).use { c ->
                if (c != null && c.count > 0) {
                    FLLog.fi(TAG, "update app: " + info.packageName + " userId: " + userId + " to hide table: " + tableName)
                    db.update(tableName, values, sqlSel, sqlArgs)
                } else {
                    FLLog.fi(TAG, "insert app: " + info.packageName + " userId: " + userId + " to hide table: " + tableName)
                    info.dbId = db.insert(tableName, null, values)
                }
            }
        } catch (e: Exception) {
            FLLog.fe(TAG, "add app: ${info.packageName} userId: ${info.userID} to hide table : $tableName, fail!", e)
        }
    }

    /**
     * hideType is stored as given in the hide_type column.
     */
    fun addAppToHideAppTable(info: ShortcutInfo, hideType: Int) {
        val values = ContentValues()
        values.put(COLUMN_HIDE_TYPE, hideType)
        addOrUpdateApp(values, info, TABLE_HIDE_APPS)
    }

    fun deleteAppFromHideAppTable(info: ShortcutInfo) {
        deleteApp(TABLE_HIDE_APPS, info)
    }

    /**
     * The row is matched by dbId, or else by intent URI alone, without the user. Errors are only
     * logged.
     */
    private fun deleteApp(tableName: String, info: ShortcutInfo) {
        val db = writableDatabase
        try {
            val sqlSel: ShortcutInfoSelSQL = createSQLInfoWithIDOrIntentFromShortcutInfo(info)
            db.delete(tableName, sqlSel.sqlSel, sqlSel.sqlArgs)
        } catch (e: Exception) {
            FLLog.fe(TAG, "delete app: ${info.packageName}, fail!", e)
        }
    }

    /**
     * Finds hidden rows whose package matches, for this user.
     */
    fun getHideAppForPackagename(packageName: String, userId: Long): List<ShortcutInfo> {
        return getAppFromHideAppTable(COLUMN_APP_PACKAGENAME, packageName, userId)
    }

    /**
     * The intent is matched as its toUri(0) string, so it must encode exactly as it did when
     * stored.
     */
    fun getHideAppForIntent(intent: Intent, userId: Long): List<ShortcutInfo> {
        val intentStr = intent.toUri(0)
        return getAppFromHideAppTable(COLUMN_INTENT, intentStr, userId)
    }

    /**
     * tagKey is written straight into the SQL text, so it must be one of the column constants;
     * only tagValue and userId are bound as arguments. Rows that fail to load are deleted.
     */
    private fun getAppFromHideAppTable(tagKey: String, tagValue: String, userId: Long): List<ShortcutInfo> {
        val hideApps = ArrayList<ShortcutInfo>()
        val db = readableDatabase
        try {
            val cursor = db.query(TABLE_HIDE_APPS, null, "$tagKey = ? AND $COLUMN_USER_ID = ?",
                arrayOf(tagValue, userId.toString()), null, null, null)
            cursor.use { c ->
                    while (c.moveToNext()) {
                        val shortcutInfo = loadShortcutInfo(c)
                        if (shortcutInfo != null) {
                            hideApps.add(shortcutInfo)
                        } else {
                            deleteBySel(TABLE_HIDE_APPS, c.getLong(getColumnIndex(c, COLUMN_ID)))
                        }
                    }
            }
            cursor.close()
        } catch (e: Exception) {
            FLLog.fe(TAG, "get hide app list for $tagKey =  $tagValue, fail!", e)
        }
        return hideApps
    }


    /**
     * The id is written into the WHERE clause as a number. The log, kept at error level, records
     * the number of rows deleted.
     */
    private fun deleteBySel(tableName: String, dbId: Long) {
        val db = writableDatabase
        try {
            FLLog.fe(TAG, "deleteBySel $tableName - $dbId - ${db.delete(tableName, "$COLUMN_ID = $dbId", null)}")
        } catch (e: Exception) {
            FLLog.fe(TAG, "deleteBySel $tableName - $dbId - %s", e)
        }
    }

    /**
     * All callers' work uses the same writableDatabase, so it runs inside this non-exclusive
     * transaction. The transaction commits only when the runnable returns normally. Otherwise the
     * exception is logged and swallowed, and endTransaction rolls back, so callers cannot see that
     * it failed.
     */
    fun executeTransaction(runnable: Runnable, tag: String = "") {
        val db = writableDatabase
        try {
            db.beginTransactionNonExclusive()
            FLLog.fi(TAG, "executeTransaction begin $tag")
            runnable.run()
            FLLog.fi(TAG, "executeTransaction end $tag")
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            FLLog.fe(TAG, "executeTransaction TAG($tag) exception %s", e)
        } finally {
            db.endTransaction()
        }
    }
    
    /**
     * Holds a WHERE clause together with its bound arguments, in placeholder order.
     */
    private data class ShortcutInfoSelSQL(val sqlSel: String, val sqlArgs: Array<String>)
}

/**
 * Values that callers can pass as hideType to addAppToHideAppTable.
 */
const val HIDE_APP_TYPE_SECURITY = 0

const val HIDE_APP_TYPE_MIUI = 1
