/*
 * Data access contract for the widget table: clear it, read all rows, insert one returning its row
 * id, and update by id.
 */
package com.miui.fliphome.widget.model.database;

import androidx.room.Dao;

import java.util.List;

@Dao
public interface FlipWidgetInfoDao {
    void clear();

    List<FlipWidgetInfoEntity> getAll();

    long storeOne(FlipWidgetInfoEntity flipWidgetInfoEntity);

    void updateWidgetEntity(FlipWidgetInfoEntity flipWidgetInfoEntity);
}
