/*
 * Keeps the process-wide list of shown widgets, stored as one JSON row in the Room table.
 * Construction loads that list on UI_HELPER_EXECUTOR and posts it to LiveData. getAddedListBlocked
 * reads the database and falls back to FlipWatchDefaultConfig defaults only while nothing has ever
 * been saved; it also drops widgets whose observed app is missing. Updates replace the cached
 * list, post it to observers and write it back: asynchronously normally, synchronously on restore.
 * The database-unused flag is mirrored in preferences and cleared on the first save.
 */
package com.miui.fliphome.widget.model;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miui.creation.logger.FLLog;
import com.miui.fliphome.utils.Executors;
import com.miui.fliphome.utils.PreferenceUtils;
import com.miui.fliphome.widget.FlipWidgetInfo;
import com.miui.fliphome.widget.model.database.FlipWidgetInfoEntity;
import com.miui.fliphome.widget.model.database.FlipWidgetRepository;

import java.lang.reflect.Type;
import java.util.List;

public class FlipWidgetModel {
    /**
     * saveToDatabase refuses lists with more than 5 entries, but updateShowList has already cached
     * and posted the list before that check.
     */
    private static final int MAX_COUNT = 5;
    private static final int MIN_COUNT = 1;
    private static final String TAG = "FlipWidgetModel";
    private static volatile FlipWidgetModel mInstance;
    private FlipWidgetRepository mWidgetRepository;
    /**
     * Null means not yet loaded or cleared; volatile so the unlocked fast read in
     * getAddedListBlocked sees writes from other threads.
     */
    private volatile List<FlipWidgetInfo> mShowWidgetList = null;
    private MutableLiveData<List<FlipWidgetInfo>> mShowListLiveData = new MutableLiveData<>();
    /**
     * Once any save has run, an empty or unreadable database yields null instead of the default
     * widgets.
     */
    private boolean isWidgetDatabaseUnused = true;

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to other
     * threads.
     */
    public static FlipWidgetModel getInstance() {
        if (mInstance == null) {
            synchronized (FlipWidgetModel.class) {
                if (mInstance == null) {
                    mInstance = new FlipWidgetModel();
                }
            }
        }
        return mInstance;
    }

    private FlipWidgetModel() {
        this.mWidgetRepository = new FlipWidgetRepository();
        // Read before initShowList so that the first load knows whether defaults are allowed.
        this.isWidgetDatabaseUnused = PreferenceUtils.getWidgetDataBaseUnused();
        initShowList();
    }

    private void initShowList() {
        // The database read runs off the caller's thread; postValue hands the result to observers
        // on the main thread.
        Executors.UI_HELPER_EXECUTOR.execute(() -> this.mShowListLiveData.postValue(getAddedListBlocked()));
    }

    /**
     * Only packages listed in sObservedApps matter. The list is edited in place, falling back to
     * the LiveData value when the cache is empty, and is saved only if something was removed.
     */
    public void removeWidgetOfPackage(String pkg) {
        String tag = FlipWatchDefaultConfig.sObservedApps.get(pkg);
        if (tag == null) {
            return;
        }
        List<FlipWidgetInfo> currentList = this.mShowWidgetList != null
                ? this.mShowWidgetList : this.mShowListLiveData.getValue();
        if (currentList == null || !currentList.removeIf(info -> tag.equals(info.mTypeTag))) {
            return;
        }
        updateShowList(currentList);
    }

    public void updateShowList(List<FlipWidgetInfo> showWidgetInfoList) {
        if (showWidgetInfoList == null) {
            return;
        }
        this.mShowWidgetList = showWidgetInfoList;
        this.mShowListLiveData.postValue(showWidgetInfoList);
        saveToDatabaseAsync(showWidgetInfoList);
    }

    /**
     * Writes on the caller's thread, so the row is stored before this returns.
     */
    public void updateShowListByRestore(List<FlipWidgetInfo> showWidgetInfoList) {
        if (showWidgetInfoList == null) {
            return;
        }
        this.mShowWidgetList = showWidgetInfoList;
        this.mShowListLiveData.postValue(showWidgetInfoList);
        saveToDatabase(showWidgetInfoList, false);
    }

    /**
     * Double-checked under this object's lock, so concurrent first callers read the database once.
     * Defaults are filtered again through checkNeedRemoved. The result can be null when the
     * database is empty or unreadable after it has been used.
     */
    public List<FlipWidgetInfo> getAddedListBlocked() {
        if (this.mShowWidgetList != null) {
            return this.mShowWidgetList;
        }
        synchronized (this) {
            if (this.mShowWidgetList == null) {
                List<FlipWidgetInfo> widgetInfoList = getWidgetListFromDataBase();
                if (widgetInfoList == null && this.isWidgetDatabaseUnused) {
                    widgetInfoList = FlipWatchDefaultConfig.loadDefaultWidget();
                }
                if (widgetInfoList != null) {
                    checkNeedRemoved(widgetInfoList);
                }
                this.mShowWidgetList = widgetInfoList;
            }
        }
        return this.mShowWidgetList;
    }

    public LiveData<List<FlipWidgetInfo>> getWidgetLiveData() {
        return this.mShowListLiveData;
    }

    private void checkNeedRemoved(List<FlipWidgetInfo> showWidgetInfoList) {
        // Writes back only when something was dropped, for example the health widget after its app
        // was uninstalled.
        if (showWidgetInfoList.removeIf(info -> FlipWatchDefaultConfig.shouldRemoved(info.mTypeTag))) {
            saveToDatabaseAsync(showWidgetInfoList);
        }
    }

    private void setWidgetDatabaseUsed() {
        if (this.isWidgetDatabaseUnused) {
            this.isWidgetDatabaseUnused = false;
            PreferenceUtils.setWidgetDatabaseUnused(false);
        }
    }

    private boolean saveToDatabase(final List<FlipWidgetInfo> widgetInfoList, boolean async) {
        // The flag is cleared even when the size check then rejects the save.
        setWidgetDatabaseUsed();
        if (widgetInfoList != null && widgetInfoList.size() > MAX_COUNT) {
            FLLog.i(TAG, "setWidgetList: the size of widget is exceed limit");
            return false;
        } else if (async) {
            Executors.UI_HELPER_EXECUTOR.execute(() -> doUpdateWidgetEntity(widgetInfoList));
            return true;
        } else {
            doUpdateWidgetEntity(widgetInfoList);
            return true;
        }
    }

    /**
     * The read doubles as an existence check: with no readable row it inserts, otherwise it
     * updates row 1; a row with empty JSON counts as missing, and the insert's REPLACE overwrites
     * it.
     */
    private void doUpdateWidgetEntity(List<FlipWidgetInfo> widgetInfoList) {
        FlipWidgetInfoEntity infoEntity = widgetListToDataBase(widgetInfoList);
        if (getWidgetListFromDataBase() == null) {
            this.mWidgetRepository.storeOne(infoEntity);
        } else {
            this.mWidgetRepository.updateWidgetEntity(infoEntity);
        }
    }

    private boolean saveToDatabaseAsync(List<FlipWidgetInfo> widgetInfoList) {
        return saveToDatabase(widgetInfoList, true);
    }

    /**
     * Uses only the first row; it returns null for a missing repository, no rows, empty JSON or a
     * parse failure.
     */
    private List<FlipWidgetInfo> getWidgetListFromDataBase() {
        FlipWidgetRepository flipWidgetRepository = this.mWidgetRepository;
        if (flipWidgetRepository == null) {
            FLLog.i(TAG, "getWidgetListFromDataBase: mWidgetRepository is null");
            return null;
        }
        List<FlipWidgetInfoEntity> widgetInfoEntities = flipWidgetRepository.getAll();
        if (widgetInfoEntities == null || widgetInfoEntities.isEmpty()) {
            FLLog.i(TAG, "getWidgetListFromDataBase: The result of mWidgetRepository.getAll() is null");
            return null;
        }
        if (widgetInfoEntities.size() > 1) {
            FLLog.i(TAG, "getWidgetListFromDataBase: widgetInfoEntities.size > 1");
        }
        FlipWidgetInfoEntity infoEntity = widgetInfoEntities.get(0);
        if (infoEntity == null || TextUtils.isEmpty(infoEntity.widgetInfoListJson)) {
            FLLog.e(TAG, "getWidgetListFromDataBas: widgetInfoEntity is null");
            return null;
        }
        List<FlipWidgetInfo> widgetInfoList = null;
        Gson gson = new Gson();
        try {
            // The anonymous subclass keeps the generic element type so that Gson builds
            // FlipWidgetInfo objects.
            Type type = new TypeToken<List<FlipWidgetInfo>>() {
            }.getType();
            widgetInfoList = gson.fromJson(infoEntity.widgetInfoListJson, type);
        } catch (Exception e) {
            FLLog.e(TAG, "expandJsonToObject", e);
        }
        return widgetInfoList;
    }

    private FlipWidgetInfoEntity widgetListToDataBase(List<FlipWidgetInfo> widgetInfoList) {
        FlipWidgetInfoEntity infoEntity = new FlipWidgetInfoEntity();
        Gson gson = new Gson();
        String json = gson.toJson(widgetInfoList);
        // A fixed id keeps the whole list in one row: the update matches id 1, and the insert
        // replaces any row that already has it.
        infoEntity.id = 1;
        infoEntity.widgetInfoListJson = json;
        return infoEntity;
    }

    /**
     * Ignores null or empty lists; unlike updateShowList, it neither posts nor saves.
     */
    public void setShowWidgetList(List<FlipWidgetInfo> widgetInfoList) {
        if (widgetInfoList != null && widgetInfoList.size() > 0) {
            this.mShowWidgetList = widgetInfoList;
        }
    }

    /**
     * The next getAddedListBlocked call reads the database again; LiveData still holds its old
     * value.
     */
    public void clearWidget() {
        this.mWidgetRepository = new FlipWidgetRepository();
        this.mShowWidgetList = null;
    }
}
