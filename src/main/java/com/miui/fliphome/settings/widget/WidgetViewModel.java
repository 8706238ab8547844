/*
 * Builds the list shown on a widget settings page, a first line of added widgets followed by lines
 * grouped by type title, and applies add, remove and move edits to it. Loading runs on the shared
 * single-thread executor under mDataLock: it reads added ids from FlipWidgetModel and all widgets
 * from FlipWatchDefaultConfig, then posts the result to mWidgetLiveData. Edits change mAddedIdList
 * and the posted lists in place, then push the ordered added widgets back to FlipWidgetModel. The
 * edit methods need a value to have been posted first, because they read its first line and, on
 * O8, its second. Items added during the session are kept for reportTrack.
 */
package com.miui.fliphome.settings.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.R;
import com.miui.fliphome.analytics.TrackController;
import com.miui.fliphome.utils.CommonUtils;
import com.miui.fliphome.widget.FlipWidgetInfo;
import com.miui.fliphome.widget.model.FlipWatchDefaultConfig;
import com.miui.fliphome.widget.model.FlipWidgetModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class WidgetViewModel extends ViewModel implements IWidgetEditor {

    public static final int MAX_ADD_WIDGET_NUM = 5;
    public static final int MIN_ADD_WIDGET_NUM = 1;
    private static final String TAG = "WidgetViewModel";
    public final MutableLiveData<List<WidgetLineInfo>> mWidgetLiveData = new MutableLiveData<>();
    /**
     * Static, so every instance shares one worker; tasks run one at a time in submit order, which
     * means the install check queued by the constructor finishes before any refresh queued later.
     */
    public static final ExecutorService sSinglePool = Executors.newSingleThreadExecutor();
    /**
     * 注意mAllWidgets和mAddedIdList 这两个对象会被重新创建
     */
    private volatile List<FlipWidgetInfo> mAllWidgets;
    /**
     * A null in either field means not loaded; refreshShowListBlock then reloads both.
     */
    private volatile List<String> mAddedIdList;
    /**
     * The language the previews were last chosen for; null until the first refresh or preview
     * lookup sets it.
     */
    private String mLanguage = null;
    private boolean isDarkMode;
    /**
     * Last seen install state per observed package, compared on each isInstalledChanged call.
     */
    private final ArrayMap<String, Boolean> mRelatedAppInstallStatus = new ArrayMap<>();
    private final Map<String, String> mWidgetTypeMap = new ArrayMap<>();
    /**
     * Items added since the last reportTrack; removing an item before reporting drops it again.
     */
    private final List<WidgetItem> mNewAddedWidget = new ArrayList<>();
    private final Object mDataLock = new Object();
    /**
     * On O8 all widgets that are not added share a single line, and added items are taken out of
     * it instead of being shown in both places.
     */
    private final boolean mIsO8Model = CommonUtils.isO8Model();

    public WidgetViewModel() {
        initInstallStatus();
        initWidgetTypeMap();
        // Read once at construction, so a later theme switch does not change which previews this
        // instance picks.
        isDarkMode = (FlipApplication.getInstance().getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public void refreshDataOfLanguage() {
        // Returns early when the language matches the stored one; getPreviewPathOfLanguage also
        // sets mLanguage, so a list built earlier counts as built for that language.
        if (mLanguage != null && mLanguage.equals(Locale.getDefault().getLanguage())) {
            return;
        }
        mLanguage = Locale.getDefault().getLanguage();
        refreshShowListAsync();
    }

    public void refreshDataOfAppStatus() {
        sSinglePool.execute(() -> {
            // Runs on the executor outside the lock; the lists are rebuilt only when some observed
            // package's install state differs from the stored one.
            if (!isInstalledChanged()) {
                return;
            }
            synchronized (mDataLock) {
                //全部重新加载
                mAllWidgets = null;
                refreshShowListBlock();
            }
        });
    }

    private void initInstallStatus() {
        sSinglePool.execute(this::isInstalledChanged);
    }

    /**
     * A package is treated as installed when shouldRemoved returns false; a package seen for the
     * first time counts as a change, so the first call returns true whenever any package is
     * observed. New states are stored, so the next call compares against them.
     */
    public boolean isInstalledChanged() {
        boolean changed = false;
        for (String pkgName : FlipWatchDefaultConfig.sObservedApps.values()) {
            boolean isInstalled = !FlipWatchDefaultConfig.shouldRemoved(pkgName);
            Boolean originData = mRelatedAppInstallStatus.get(pkgName);
            // The != unboxes originData, so this compares values and not Boolean objects.
            if (originData == null || originData != isInstalled) {
                mRelatedAppInstallStatus.put(pkgName, isInstalled);
                changed = true;
            }
        }
        return changed;
    }


    /**
     * Maps type tags to localized names read at construction; any tag missing here gets the
     * "other" name in getNameOfType.
     */
    private void initWidgetTypeMap() {
        Context context = FlipApplication.getInstance();
        mWidgetTypeMap.clear();
        mWidgetTypeMap.put("theme_weather", context.getString(R.string.widget_type_name_of_weather));
        mWidgetTypeMap.put("theme_clock", context.getString(R.string.widget_type_name_of_clock));
        mWidgetTypeMap.put("theme_calendar", context.getString(R.string.widget_type_name_of_calendar));
        mWidgetTypeMap.put("theme_health", context.getString(R.string.widget_type_name_of_health));
        mWidgetTypeMap.put("theme_music", context.getString(R.string.widget_type_name_of_music));
        mWidgetTypeMap.put("theme_recent", context.getString(R.string.widget_type_name_of_recent));
    }

    private void refreshShowListAsync() {
        sSinglePool.execute(() -> {
            synchronized (mDataLock) {
                refreshShowListBlock();
            }
        });
    }

    /**
     * An empty tag yields null, and such widgets are grouped under a null key in restMap.
     */
    private String getNameOfType(String typeTag) {
        if (TextUtils.isEmpty(typeTag)) {
            return null;
        }
        String typeName = mWidgetTypeMap.get(typeTag);
        if (typeName == null) {
            typeName = FlipApplication.getInstance().getString(R.string.widget_type_name_of_other);
        }
        return typeName;
    }

    /**
     * 必须在后台线程执行调用
     */
    private void refreshShowListBlock() {
        // Either list being null reloads both, which replaces mAddedIdList with the model's
        // current order.
        if (mAddedIdList == null || mAllWidgets == null) {
            initWidgetInfoBlocked();
        }
        // Reads the volatile field once so the whole loop works on one list.
        final List<FlipWidgetInfo> allWidgets = mAllWidgets;
        WidgetLineInfo mineLine = new WidgetLineInfo();
        mineLine.typeTitle = getAddedTitle();
        mineLine.items = new ArrayList<>(mAddedIdList.size());

        ArrayMap<String, WidgetLineInfo> restMap = new ArrayMap<>();
        for (int i = 0; i < allWidgets.size(); i++) {
            FlipWidgetInfo flipWidgetInfo = allWidgets.get(i);
            //小组件分类展示
            String typeName = mIsO8Model
                    ? FlipApplication.getInstance().getString(R.string.widget_settings_can_be_added) : getNameOfType(flipWidgetInfo.mTypeTag);
            WidgetLineInfo typeLine = restMap.get(typeName);
            if (typeLine == null) {
                typeLine = new WidgetLineInfo();
                typeLine.typeTitle = typeName;
                typeLine.typeTag = flipWidgetInfo.mTypeTag;
                typeLine.items = new ArrayList<>();
                restMap.put(typeName, typeLine);
            }

            WidgetItem item = new WidgetItem();
            item.id = flipWidgetInfo.mFileName;
            item.previewPath = getPreviewPathOfLanguage(flipWidgetInfo);
            item.title = flipWidgetInfo.mTitle;
            item.typeTag = flipWidgetInfo.mTypeTag;
            item.priority = flipWidgetInfo.mShowInSetPage;
            // An added widget joins the added line; off O8 the same WidgetItem object also stays
            // in its type line, so it sits in two lists.
            if (mAddedIdList.contains(item.id)) {
                mineLine.items.add(item);
                if (!mIsO8Model) {
                    typeLine.items.add(item);
                }
            } else {
                typeLine.items.add(item);
            }
        }

        List<WidgetLineInfo> finalList = new ArrayList<>();
        // Orders added items by their position in mAddedIdList; with ids [b, a], b comes first
        // whatever order allWidgets has.
        sortAddedWidget(mineLine.items);
        finalList.add(mineLine);
        // Type lines follow ascending getIndexOfSortedTypes of their typeTag; the added line
        // always stays at index 0.
        finalList.addAll(restMap.values()
                .stream()
                .sorted((o1, o2) -> {
                    int index1 = FlipWatchDefaultConfig.getIndexOfSortedTypes(o1.typeTag);
                    int index2 = FlipWatchDefaultConfig.getIndexOfSortedTypes(o2.typeTag);
                    return index1 - index2;
                })
                .collect(Collectors.toList()));
        // postValue is used because this runs on the worker thread; observers receive the list on
        // the main thread.
        mWidgetLiveData.postValue(finalList);
    }

    /**
     * 必须在后台线程执行调用
     */
    private void initWidgetInfoBlocked() {
        List<FlipWidgetInfo> addedWidget;
        // A fresh list replaces the old one, filled in the order the model returns the added
        // widgets.
        mAddedIdList = new ArrayList<>();
        addedWidget = FlipWidgetModel.getInstance().getAddedListBlocked();
        for (FlipWidgetInfo item : addedWidget) {
            mAddedIdList.add(item.mFileName);
        }
        mAllWidgets = FlipWatchDefaultConfig.loadAllWidget();
        FLLog.i(TAG, "added size: " + mAddedIdList.size() + ", all widget size: "
                + (mAllWidgets == null ? 0 : mAllWidgets.size()));
    }

    private void sortAddedWidget(List<WidgetItem> items) {
        items.sort((o1, o2) -> mAddedIdList.indexOf(o1.id) - mAddedIdList.indexOf(o2.id));
    }

    private WidgetLineInfo getAddedWidgetInfo() {
        // Index 0 is always the added line; index 1 is the first type line, which on O8 is the
        // only one.
        return Objects.requireNonNull(mWidgetLiveData.getValue()).get(0);
    }

    private WidgetLineInfo getAvailableWidgetInfo() {
        return Objects.requireNonNull(mWidgetLiveData.getValue()).get(1);
    }

    /**
     * Keeps widgets whose file name is in mAddedIdList, ordered by that list; an id with no match
     * in mAllWidgets is dropped.
     */
    private List<FlipWidgetInfo> getAddedWidgets() {
        synchronized (mDataLock) {
            List<FlipWidgetInfo> allWidgets = mAllWidgets.stream()
                    .filter(info -> mAddedIdList.contains(info.mFileName))
                    .sorted((o1, o2) -> mAddedIdList.indexOf(o1.mFileName) - mAddedIdList.indexOf(o2.mFileName))
                    .collect(Collectors.toList());
            return allWidgets;
        }
    }

    private void onAddedUpdate() {
        List<FlipWidgetInfo> addedWidgets = getAddedWidgets();
        // Each edit pushes the current ordered added widgets through setShowWidgetList, while
        // saveData uses updateShowList.
        FlipWidgetModel.getInstance().setShowWidgetList(addedWidgets);
    }

    public void saveData() {
        List<FlipWidgetInfo> addedWidgets = getAddedWidgets();
        FlipWidgetModel.getInstance().updateShowList(addedWidgets);
    }

    public void saveDataByRestore() {
        // Clears the model before reloading both lists from it; initWidgetInfoBlocked is marked
        // for background threads, so this call is too.
        FlipWidgetModel.getInstance().clearWidget();
        initWidgetInfoBlocked();
        List<FlipWidgetInfo> addedWidgets = getAddedWidgets();
        FlipWidgetModel.getInstance().updateShowListByRestore(addedWidgets);
    }

    @Override
    public void addWidget(WidgetItem item) {
        // At five added widgets a further add is ignored without notice; callers can check
        // getAddedCount first.
        if (mAddedIdList.size() >= MAX_ADD_WIDGET_NUM) {
            return;
        }
        mAddedIdList.add(item.id);
        getAddedWidgetInfo().items.add(item);
        // The title is recomputed after the add, so reaching five switches it to the max string.
        getAddedWidgetInfo().typeTitle = getAddedTitle();
        if (mIsO8Model) {
            List<WidgetItem> availableItems = getAvailableWidgetInfo().items;
            // On O8 the item leaves the available line at the position CommonUtils computes, and
            // removeWidget puts it back there.
            int index = CommonUtils.calculateWidgetItemPosition(availableItems, item);
            availableItems.remove(index);
        }
        onAddedUpdate();
        mNewAddedWidget.add(item);
    }

    @Override
    public void removeWidget(WidgetItem item) {
        mAddedIdList.remove(item.id);
        // WidgetItem does not override equals, so this removes only the same instance that is held
        // in the list.
        getAddedWidgetInfo().items.remove(item);
        getAddedWidgetInfo().typeTitle = getAddedTitle();
        if (mIsO8Model) {
            List<WidgetItem> availableItems = getAvailableWidgetInfo().items;
            int index = CommonUtils.calculateWidgetItemPosition(availableItems, item);
            availableItems.add(index, item);
        }
        onAddedUpdate();
        mNewAddedWidget.remove(item);
    }

    @Override
    public void moveWidget(int from, int to) {
        // Both lists move by the same indexes, so they must be in the same order; sortAddedWidget
        // and the appends in addWidget keep them aligned.
        moveElement(mAddedIdList, from, to);
        moveElement(getAddedWidgetInfo().items, from, to);
        onAddedUpdate();
    }

    private <T> void moveElement(List<T> list, int from, int to) {
        // Any index out of range makes the move a no-op. For [a, b, c] with from 0 and to 2,
        // removing a gives [b, c], and inserting at 2 gives [b, c, a].
        if (from < 0 || from >= list.size() || to < 0 || to >= list.size()) {
            return;
        }
        list.add(to, list.remove(from));
    }

    @Override
    public boolean isAdded(WidgetItem item) {
        return mAddedIdList.contains(item.id);
    }

    @Override
    public int getAddedCount() {
        // Returns 0 before the first load creates the list.
        return mAddedIdList == null ? 0 : mAddedIdList.size();
    }

    public void reportTrack() {
        // Each newly added item is tracked once, then the list is cleared.
        if (mNewAddedWidget != null && mNewAddedWidget.size() > 0) {
            mNewAddedWidget.forEach(widgetItem -> TrackController.trackWidgetAdd(widgetItem));
            mNewAddedWidget.clear();
        }
    }

    private String getAddedTitle() {
        //小组件标题根据小组件数量UI调整为“已添加”、“max”等
        int id;
        // At five or more the title becomes the max string; below that O8 uses the "added" string
        // and other models the "mine" string.
        if (mAddedIdList.size() >= WidgetViewModel.MAX_ADD_WIDGET_NUM) {
            id = R.string.widget_settings_max;
        } else {
            id = mIsO8Model ? R.string.widget_settings_added : R.string.widget_settings_mine;
        }
        return FlipApplication.getInstance().getString(id);
    }

    private String getPreviewPathOfLanguage(FlipWidgetInfo flipWidgetInfo) {
        if (mLanguage == null) {
            mLanguage = Locale.getDefault().getLanguage();
        }
        // The zh-CN previews need both language zh and country CN; other zh locales fall to the
        // generic previews, while en in any country uses the EN-US ones.
        boolean onCnTheme = "zh".equals(mLanguage) && "CN".equals(Locale.getDefault().getCountry());
        if (onCnTheme) {
            return isDarkMode ? flipWidgetInfo.mZHCNDarkPreviewPath : flipWidgetInfo.mZHCNLightPreviewPath;
        } else {
            if ("en".equals(mLanguage)) {
                return isDarkMode ? flipWidgetInfo.mENUSDarkPreviewPath : flipWidgetInfo.mENUSLightPreviewPath;
            } else {
                return isDarkMode ? flipWidgetInfo.mDarkPreviewPath : flipWidgetInfo.mLightPreviewPath;
            }
        }
    }

    /**
     * One widget card; without an equals override it is matched by identity when removed from
     * lists.
     */
    public static class WidgetItem {
        public String id;
        String previewPath;
        String title;
        public String typeTag;
        public int priority;
    }

    /**
     * One titled row of the page; edits change its items list in place after it has been posted.
     */
    public static class WidgetLineInfo {
        List<WidgetItem> items;
        String typeTitle;
        String typeTag;
    }
}
