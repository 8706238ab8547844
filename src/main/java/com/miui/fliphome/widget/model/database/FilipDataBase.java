/*
 * Room database declaration for the single widget table at schema version 1, exposing its DAO.
 */
package com.miui.fliphome.widget.model.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {FlipWidgetInfoEntity.class}, exportSchema = true, version = 1)
public abstract class FilipDataBase extends RoomDatabase {
    abstract FlipWidgetInfoDao widgetInfoDao();
}
