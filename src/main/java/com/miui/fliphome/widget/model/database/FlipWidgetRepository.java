/*
 * Opens a Room database named flip_widget_db in device-protected storage and passes every DAO call
 * straight through to its widget-info DAO, so callers can use this class as the DAO.
 */
package com.miui.fliphome.widget.model.database;

import androidx.room.Room;

import com.miui.fliphome.FlipApplication;

import java.util.List;

public class FlipWidgetRepository implements FlipWidgetInfoDao {
    FlipWidgetInfoDao mWidgetInfoDao;

    public FlipWidgetRepository() {
        // Device-protected storage keeps the database reachable before user unlock, and
        // allowMainThreadQueries lets these calls run synchronously on the UI thread.
        FilipDataBase db = Room.databaseBuilder(FlipApplication.getInstance().createDeviceProtectedStorageContext(),
                FilipDataBase.class, "flip_widget_db").allowMainThreadQueries().build();
        mWidgetInfoDao = db.widgetInfoDao();
    }

    @Override
    public List<FlipWidgetInfoEntity> getAll() {
        return mWidgetInfoDao.getAll();
    }

    @Override
    public long storeOne(FlipWidgetInfoEntity flipWidgetInfoEntity) {
        return mWidgetInfoDao.storeOne(flipWidgetInfoEntity);
    }

    @Override
    public void clear() {
        mWidgetInfoDao.clear();
    }

    @Override
    public void updateWidgetEntity(FlipWidgetInfoEntity widgetInfoEntity) {
        mWidgetInfoDao.updateWidgetEntity(widgetInfoEntity);
    }
}
