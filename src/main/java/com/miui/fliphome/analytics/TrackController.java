/*
 * Static analytics front end. At class load it picks the backend from DeviceConfig:
 * GlobalTrackImpl for international devices, OneTrackHelper otherwise. Each public method builds a
 * parameter map holding a tip value and its fields, then calls the private track. track forwards
 * the map to the backend once init has run; before that, it parks the map in sPendingMap under its
 * event name. init initializes the backend once and replays whatever was parked. The recents
 * methods also share the public task counters, which trackRecentTaskEnter sets and
 * trackRecentTaskOneKeyClear reads.
 */
package com.miui.fliphome.analytics;

import android.content.Context;
import android.util.Log;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;
import com.miui.fliphome.settings.widget.WidgetViewModel;
import com.miui.fliphome.shortcut.ShortcutInfo;
import com.miui.fliphome.utils.DeviceConfig;
import com.miui.fliphome.widget.FlipWidgetInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class TrackController {
    public static final String TAG = "TrackController";

    /**
     * Holds events raised before init, keyed by event name. Only the latest map per name survives:
     * trackClick followed by trackEditBtnClick before init leaves just the edit-button map under
     * "click".
     */
    private static final ConcurrentHashMap<String, Map<String, Object>> sPendingMap = new ConcurrentHashMap<>();
    private static ITrackHelper IMPL;
    /**
     * volatile, so the unlocked fast-path reads in init and track see the write made inside the
     * lock.
     */
    private static volatile boolean sInitialized;

    static {
        // Evaluated once at class load, so the backend never changes afterwards.
        if (DeviceConfig.INSTANCE.getMIsInternational()) {
            IMPL = new GlobalTrackImpl();
        } else {
            IMPL = new OneTrackHelper();
        }
    }

    private TrackController() {
    }

    public static void init(Context context) {
        // Double-checked locking: the unlocked test skips the lock after the first call, and the
        // locked test stops a second thread from initializing twice.
        if (sInitialized) {
            return;
        }
        synchronized (TrackController.class) {
            if (sInitialized) {
                return;
            }
            // The backend is initialized before the flag is set, so track never forwards to a
            // backend that has not been initialized.
            IMPL.init(context);
            sInitialized = true;
            // Replay runs under the class lock with sInitialized already true, so each track call
            // forwards directly. Replay order follows the map's iteration order, not the order the
            // events arrived in.
            if (sPendingMap.size() > 0) {
                for (Map.Entry<String, Map<String, Object>> entry : sPendingMap.entrySet()) {
                    track(entry.getKey(), entry.getValue());
                }
                // Once sInitialized is true, track never writes to the map. Even a caller waiting
                // on the lock rechecks and forwards, so this clear removes only replayed entries.
                sPendingMap.clear();
            }
        }
    }

    /**
     * app_list must be non-null, since it is both streamed and sized. Capacity 3 with load factor
     * 1 holds the three entries without resizing.
     */
    public static void trackAddedApps(List<ShortcutInfo> app_list) {
        Map<String, Object> map = new HashMap<>(3, 1);
        map.put(ParamsPool.Params.TIP, ParamsPool.TipValue.TIP_FLIP_LAUNCHER_ADDED_APPS);
        map.put(ParamsPool.Params.APP_LIST, obtainAppListTrackParams(app_list));
        map.put(ParamsPool.Params.APP_NUM, app_list.size());
        track(Event.ADDED, map);
    }

    public static void trackClick(String packageName, String title) {
        Map<String, Object> map = new HashMap<>(3, 1);
        map.put(ParamsPool.Params.TIP, ParamsPool.TipValue.TIP_FLIP_LAUNCHER_CLICK_APP);
        map.put(ParamsPool.Params.APP_PACKAGE_NAME, packageName);
        map.put(ParamsPool.Params.APP_DISPLAY_NAME, title);
        track(Event.CLICK, map);
    }

    public static void trackDrag() {
        Map<String, Object> map = new HashMap<>(1, 1);
        map.put(ParamsPool.Params.TIP, ParamsPool.TipValue.TIP_FLIP_LAUNCHER_DRAG_APP);
        track(Event.DRAG, map);
    }

    public static void trackOperation(String operationAction, String operationWay) {
        Map<String, Object> map = new HashMap<>(3, 2);
        map.put(ParamsPool.Params.TIP, ParamsPool.TipValue.TIP_FLIP_LAUNCHER_APP_SETTING_OPERATE);
        map.put(ParamsPool.Params.OPERATE_ACTION, operationAction);
        map.put(ParamsPool.Params.OPERATE_WAY, operationWay);
        track(Event.OPERATE, map);
    }

    /**
     * Same check-lock-recheck pattern as init. The recheck under the lock keeps an event from
     * being parked after init has already replayed and cleared the map.
     */
    private static void track(String key, Map<String, Object> map) {
        if (IMPL != null && sInitialized) {
            IMPL.track(key, map);
        } else {
            synchronized (TrackController.class) {
                if (IMPL != null && sInitialized) {
                    IMPL.track(key, map);
                } else {
                    // Overwrites any earlier pending map with the same event name.
                    sPendingMap.put(key, map);
                }
            }
        }
    }

    /**
     * Turns each shortcut into a two-entry map of package name and title, keeping list order.
     */
    private static List<Map<String, String>> obtainAppListTrackParams(List<ShortcutInfo> apps) {
        return apps.stream().map(shortcutInfo -> {
            Map<String, String> map = new HashMap<>();
            map.put(ParamsPool.Params.APP_PACKAGE_NAME, shortcutInfo.getPackageName());
            map.put(ParamsPool.Params.APP_DISPLAY_NAME, shortcutInfo.getTitle());
            return map;
        }).collect(Collectors.toList());
    }

    /**
     * Shared shape for single-widget events: the tip, the card category and the card id.
     */
    private static void trackWidgetAction(String key, String tipid, String type, String id) {
        Map<String, Object> map = new HashMap<>(4, 1);
        map.put(ParamsPool.Params.TIP, tipid);
        map.put(ParamsPool.Params.CARD_CATEGORY, type);
        map.put(ParamsPool.Params.CARD_ID, id);
        track(key, map);
    }

    public static void trackWidgetAdd(WidgetViewModel.WidgetItem item) {
        trackWidgetAction(Event.ADD, ParamsPool.TipValue.TIP_FLIP_LAUNCHER_WIDGET_ADD, item.typeTag, item.id);
    }

    public static void trackWidgetSwitch(FlipWidgetInfo info) {
        // For FlipWidgetInfo, the file name is what gets sent as the card id.
        trackWidgetAction(Event.SWITCH, ParamsPool.TipValue.TIP_FLIP_LAUNCHER_WIDGET_SWTICH, info.mTypeTag, info.mFileName);
    }

    public static void trackWidgetClick(FlipWidgetInfo info) {
        trackWidgetAction(Event.CLICK, ParamsPool.TipValue.TIP_FLIP_LAUNCHER_WIDGET_CLICK, info.mTypeTag, info.mFileName);
    }

    /**
     * A null or empty list gives CARD_NUMBER 0 and no CARD_LIST key. Two widgets give CARD_NUMBER
     * 2 and a CARD_LIST of two maps.
     */
    public static void trackWidgetAdded(List<FlipWidgetInfo> app_list) {
        Map<String, Object> map = new HashMap<>(4, 1);
        map.put(ParamsPool.Params.TIP, ParamsPool.TipValue.TIP_FLIP_LAUNCHER_WIDGET_ADDED);
        int size = app_list != null ? app_list.size() : 0;
        map.put(ParamsPool.Params.CARD_NUMBER, size);
        if (size > 0) {
            map.put(ParamsPool.Params.CARD_LIST, obtainWidgetListTrackParams(app_list));
        }
        track(Event.ADDED, map);
    }

    public static void trackEditBtnExpose() {
        Map<String, Object> map = new HashMap<>();
        map.put(ParamsPool.Params.TIP, ParamsPool.TipValue.TIP_FLIP_LAUNCHER_EDIT_EXPOSE);
        track(Event.EXPOSE, map);
    }

    public static void trackEditBtnClick() {
        Map<String, Object> map = new HashMap<>();
        map.put(ParamsPool.Params.TIP, ParamsPool.TipValue.TIP_FLIP_LAUNCHER_EDIT_CLICK);
        track(Event.CLICK, map);
    }

    /**
     * The widget count is sent under APP_NUM, not CARD_NUMBER.
     */
    public static void trackRecentWidget(String id, int widgetCnt) {
        Map<String, Object> map = new HashMap<>();
        map.put(ParamsPool.Params.CARD_ID, id);
        map.put(ParamsPool.Params.TIP, ParamsPool.TipValue.TIP_FLIP_WIDGET_RECENT_CARD_EXPOSED);
        map.put(ParamsPool.Params.APP_NUM, widgetCnt);
        track(Event.EXPOSE, map);
    }

    public static void trackRecentWidgetExpose(String id, String appName, String pkgName, int position) {
        Map<String, Object> map = new HashMap<>();
        map.put(ParamsPool.Params.CARD_ID, id);
        map.put(ParamsPool.Params.TIP, ParamsPool.TipValue.TIP_FLIP_WIDGET_RECENT_DATA_EXPOSED);
        map.put(ParamsPool.Params.APP_DISPLAY_NAME, appName);
        map.put(ParamsPool.Params.APP_PACKAGE_NAME, pkgName);
        map.put(ParamsPool.Params.APP_POSITION, position);
        track(Event.EXPOSE, map);
    }

    /**
     * Same fields as trackRecentWidgetExpose; only the tip and the event name differ.
     */
    public static void trackRecentWidgetClick(String id, String appName, String pkgName, int position) {
        Map<String, Object> map = new HashMap<>();
        map.put(ParamsPool.Params.CARD_ID, id);
        map.put(ParamsPool.Params.TIP, ParamsPool.TipValue.TIP_FLIP_WIDGET_RECENT_CLICK);
        map.put(ParamsPool.Params.APP_DISPLAY_NAME, appName);
        map.put(ParamsPool.Params.APP_PACKAGE_NAME, pkgName);
        map.put(ParamsPool.Params.APP_POSITION, position);
        track(Event.CLICK, map);
    }

    /**
     * One map per widget with its type tag and file name, in list order.
     */
    private static List<Map<String, String>> obtainWidgetListTrackParams(List<FlipWidgetInfo> apps) {
        return apps.stream().map(app -> {
            Map<String, String> map = new HashMap<>();
            map.put(ParamsPool.Params.CARD_CATEGORY, app.mTypeTag);
            map.put(ParamsPool.Params.CARD_ID, app.mFileName);
            return map;
        }).collect(Collectors.toList());
    }

    // recents track
    public static int beforeTaskCnt = 0, afterTaskCnt = 0;

    /**
     * Stores the total into the static beforeTaskCnt, which trackRecentTaskOneKeyClear later
     * reports. This class only reads afterTaskCnt and never assigns it.
     */
    public static void trackRecentTaskEnter(TaskStack taskStack) {
        int allCount = taskStack.getTaskCount();
        beforeTaskCnt = allCount;
        int lockedCount = 0;
        ArrayList<Task> stackTasks = taskStack.getStackTasks();
        // Counts the locked entries among the stack tasks. For example, five tasks with two locked
        // report a count of 5 and a locked count of 2.
        for (int i = 0; i < stackTasks.size(); i++) {
            if (stackTasks.get(i).isLocked) {
                lockedCount++;
            }
        }
        Log.e(TAG, "trackRecentTaskEnter allCount=" + allCount + ", lockedCount=" + lockedCount);

        Map<String, Object> map = new HashMap<>();
        map.put(ParamsPool.Params.TIP, ParamsPool.TipValue.TIP_FLIP_RECENTS_ENTER_RECENTS);
        map.put(ParamsPool.Params.RECENTS_TASK_COUNT, allCount);
        map.put(ParamsPool.Params.RECENTS_TASK_LOCKED_COUNT, lockedCount);
        // These four values are fixed and do not depend on the task stack.
        map.put(ParamsPool.Params.RECENTS_ENTER_TYPE, "fullScreen");
        map.put(ParamsPool.Params.RECENTS_SCREEN_ORIENTATION, "portrait");
        map.put(ParamsPool.Params.RECENTS_SCREEN_TYPE, "外屏");
        map.put(ParamsPool.Params.RECENTS_TASK_STYLE, "纵向排布");
        track(Event.RECENTS_ENTER_RECENTS, map);
    }

    /**
     * The memory figures are passed through exactly as given, with no unit conversion here.
     */
    public static void trackRecentTaskOneKeyClear(int memBeforeClean, int memAfterClean, int memCleaned,
                                                  int memTotal) {
        Log.e(TAG, "trackRecentTaskOneKeyClear memoryBeforeClean=" + memBeforeClean
                + ", memoryAfterClean=" + memAfterClean + ", memoryCleaned=" + memCleaned
                + ", memoryTotal=" + memTotal
                + ", beforeTaskCnt=" + beforeTaskCnt + ", afterTaskCnt=" + afterTaskCnt);

        Map<String, Object> map = new HashMap<>();
        map.put(ParamsPool.Params.TIP, ParamsPool.TipValue.TIP_FLIP_RECENTS_ONE_KEY_CLEAN_START);
        map.put(ParamsPool.Params.RECENTS_FREE_MEMORY_BEFORE_CLEAN, memBeforeClean);
        map.put(ParamsPool.Params.RECENTS_FREE_MEMORY_AFTER_CLEAN, memAfterClean);
        map.put(ParamsPool.Params.RECENTS_CLEANED_MEMORY, memCleaned);
        map.put(ParamsPool.Params.RECENTS_TOTAL_MEMORY, memTotal);
        // Holds the count from the most recent trackRecentTaskEnter, or 0 if that has not run
        // since class load.
        map.put(ParamsPool.Params.RECENTS_BEFORE_TASK_COUNT, beforeTaskCnt);
        map.put(ParamsPool.Params.RECENTS_AFTER_TASK_COUNT, afterTaskCnt);
        map.put(ParamsPool.Params.RECENTS_SCREEN_TYPE, "外屏");
        map.put(ParamsPool.Params.RECENTS_TASK_STYLE, "vertical");
        track(Event.RECENTS_ONE_KEY_CLEAN_START, map);
    }

    /**
     * The index is sent exactly as the caller supplies it.
     */
    public static void trackRecentTaskRemoveOneTask(String packageName, int index) {
        Log.e(TAG, "trackRecentTaskRemoveOneTask packageName=" + packageName + ", taskIndex=" + index);
        Map<String, Object> map = new HashMap<>();
        map.put(ParamsPool.Params.TIP, ParamsPool.TipValue.TIP_FLIP_RECENTS_REMOVE_TASK);
        map.put(ParamsPool.Params.RECENTS_PACKAGE_NAME, packageName);
        map.put(ParamsPool.Params.RECENTS_TASK_INDEX, index);
        map.put(ParamsPool.Params.RECENTS_SCREEN_TYPE, "外屏");
        map.put(ParamsPool.Params.RECENTS_TASK_STYLE, "纵向排布");
        track(Event.RECENTS_REMOVE_TASK, map);
    }

    public static void trackRecentTaskOpenApp(String label, String packageName, int index) {
        Log.e(TAG, "trackRecentTaskOpenApp appName=" + label + ", packageName=" + packageName + ", taskIndex=" + index);
        Map<String, Object> map = new HashMap<>();
        map.put(ParamsPool.Params.TIP, ParamsPool.TipValue.TIP_FLIP_RECENTS_SWITCH_APP);
        map.put(ParamsPool.Params.RECENTS_PACKAGE_NAME, packageName);
        // This key string equals APP_DISPLAY_NAME.
        map.put(ParamsPool.Params.RECENTS_APP_DISPLAY_NAME, label);
        map.put(ParamsPool.Params.RECENTS_TASK_INDEX, index);
        map.put(ParamsPool.Params.RECENTS_HOME_MODE, "普通模式");
        // A fixed constant, not derived from any input.
        map.put(ParamsPool.Params.RECENTS_DATA_VERSION, "20250225");
        map.put(ParamsPool.Params.RECENTS_SWITCH_TYPE, "clickToSwitch");
        map.put(ParamsPool.Params.RECENTS_SCREEN_TYPE, "外屏");
        map.put(ParamsPool.Params.RECENTS_TASK_STYLE, "纵向排布");
        track(Event.RECENTS_SWITCH_APP, map);
    }
}
