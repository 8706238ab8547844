package com.miui.fliphome.widget.model.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row holds the whole widget list as JSON; FlipWidgetModel always writes it with id 1.
 */
@Entity(tableName = "t_entity_widget_info")
public class FlipWidgetInfoEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;
    @ColumnInfo(name = "widgetInfoList")
    public String widgetInfoListJson;
}
