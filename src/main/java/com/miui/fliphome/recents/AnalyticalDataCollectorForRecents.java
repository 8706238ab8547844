/*
 * Holds the event names and parameter keys for recents, multi-window and small-window analytics,
 * plus static helpers that each put one event's parameters into a fresh string-keyed map. Names
 * starting with recents_ or multi_window_ are built by joining a shared prefix constant. A few
 * keys are instead written out in full or carry no prefix at all. The helpers keep no state and
 * touch nothing but their own local map.
 */
package com.miui.fliphome.recents;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnalyticalDataCollectorForRecents {
    private static final String PARAMS_DIRECTION = "direction";
    private static final String PARAMS_IS_HIDE_GESTURE_LINE = "is_hide_gesture_line";
    private static final String PARAMS_KEY_PACKAGE_NAME = "package_name";
    public static final String PARAMS_APP_PACKAGE_NAME = "app_package_name";
    public static final String PARAMS_APP_STYLE = "app_style";
    private static final String PARAMS_ORIENTATION = "orientation";
    /**
     * Prefix joined onto the recents names below; for example, RECENTS plus enter_recents gives
     * recents_enter_recents.
     */
    private static final String RECENTS = "recents_";
    private static final String MULTI_WINDOW = "multi_window_";

    public static final String ENTER_RECENTS_EVENT = RECENTS + "enter_recents";

    public static final String KEY_RECENTS_TASK_COUNT = RECENTS + "task_count";

    public static final String KEY_RECENTS_TASK_LOCKED_COUNT = RECENTS + "task_locked_count";

    public static final String KEY_RECENTS_ENTER_TYPE = RECENTS + "enter_type";

    public static final String KEY_RECENTS_SCREEN_ORIENTATION = RECENTS + "screen_orientation";

    public static final String HIDE_RECENTS_EVENT = RECENTS + "hide_recents";

    /**
     * Written out in full rather than built with RECENTS, yet it yields the same form,
     * recents_hide_type.
     */
    public static final String KEY_RECENTS_HIDE_TYPE = "recents_hide_type";

    public static final String ENTER_MULTI_WINDOW_EVENT = MULTI_WINDOW + "enter_multi_window";

    public static final String KEY_MULTI_WINDOW_ENTER_TYPE = MULTI_WINDOW + "enter_type";

    /**
     * Spelled out in full; its text equals MULTI_WINDOW joined with package_name.
     */
    public static final String KEY_MULTI_WINDOW_PACKAGE_NAME = "multi_window_package_name";

    /**
     * This name, ENTER_TYPE and the click event name carry no prefix. ENTER_TYPE is therefore the
     * bare enter_type, while the recents and multi-window enter keys are prefixed.
     */
    public static final String ENTER_SMALL_WINDOW_EVENT = "enter_small_window";

    public static final String ENTER_TYPE = "enter_type";

    public static final String CLICK_TXT_SMALL_WINDOW_CONTAINER_EVENT = "click_txt_small_window_container";

    public static final String SWITCH_APP_EVENT = RECENTS + "switch_app";

    public static final String KEY_RECENTS_SWITCH_TYPE = RECENTS + "switch_type";

    public static final String KEY_RECENTS_TASK_INDEX = RECENTS + "task_index";

    public static final String LONG_CLICK_TASK_EVENT = RECENTS + "long_click_task";

    public static final String KEY_RECENTS_PACKAGE_NAME = RECENTS + "package_name";

    public static final String KEY_RECENTS_FUNCTION_LIST = "function_list";

    public static final String RECENTS_MENU_FUNCTION_SMALL_WINDOW = "小窗";

    public static final String RECENTS_MENU_FUNCTION_MULTI_WINDOW = "分屏";

    public static final String RECENTS_MENU_FUNCTION_ADD_PAIR = "添加至桌面";

    public static final String RECENTS_MENU_FUNCTION_APP_INFO = "应用详情";

    public static final String RECENTS_MENU_FUNCTION_LOCK = "应用锁";

    public static final String RECENTS_MENU_FUNCTION_WORLD_CIRCULATE = "妙享";

    public static final String LONG_CLICK_TASK_ADD_EVENT = RECENTS + "long_click_task_add";

    public static final String REMOVE_TASK_EVENT = RECENTS + "remove_task";

    public static final String LOCK_TASK_EVENT = RECENTS + "long_click_task_lock_task";

    public static final String SWIPE_LOCK_TASK_EVENT = RECENTS + "swipe_lock_task";

    public static final String KEY_IS_LOCK_TASK = "is_lock_task";

    public static final String UN_LOCK_TASK_EVENT = RECENTS + "long_click_task_unLock_task";

    public static final String SHOW_APP_INFO_EVENT = RECENTS + "long_click_task_show_app_info";

    public static final String CLICK_MULTI_WINDOW_MENU = RECENTS + "long_click_task_click_multi_window_menu";

    public static final String ONE_KEY_CLEAN_EVENT = RECENTS + "one_key_clean_start";

    public static final String KEY_RECENTS_MEMORY_BEFORE_CLEAN = RECENTS + "free_memory_before_clean";

    public static final String KEY_RECENTS_MEMORY_AFTER_CLEAN = RECENTS + "free_memory_after_clean";

    public static final String KEY_RECENTS_CLEANED_MEMORY = RECENTS + "cleaned_memory";

    public static final String KEY_RECENTS_TOTAL_MEMORY = RECENTS + "total_memory";

    public static final String QUICK_SWITCH_EVENT = RECENTS + "quick_switch";


    /**
     * The total comes from the stack's own count, while the locked count comes from walking
     * getStackTasks and counting isLocked flags. For example, a list of four tasks where two have
     * isLocked set gives recents_task_locked_count 2.
     */
    public static void sendEnterRecentsEvent(TaskStack stack, String enterType, String screenOrientation) {
        ArrayList<Task> taskList = stack.getStackTasks();
        final int taskCount = stack.getTaskCount();
        int lockedTaskCount = 0;
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i).isLocked) {
                lockedTaskCount++;
            }
        }
        // Values go into an Object map, so the counts are boxed as Integer and the enter type and
        // orientation are stored as given. A null is stored as well, since HashMap accepts null
        // values.
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_RECENTS_TASK_COUNT, taskCount);
        params.put(KEY_RECENTS_TASK_LOCKED_COUNT, lockedTaskCount);
        params.put(KEY_RECENTS_ENTER_TYPE, enterType);
        params.put(KEY_RECENTS_SCREEN_ORIENTATION, screenOrientation);
    }

    public static void sendHideRecentsEvent(String hideType) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_RECENTS_HIDE_TYPE, hideType);
    }

    /**
     * The hideType argument is stored under recents_switch_type, together with the task index.
     */
    public static void sendSwitchAppEvent(String hideType, int taskIndex) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_RECENTS_SWITCH_TYPE, hideType);
        params.put(KEY_RECENTS_TASK_INDEX, taskIndex);
    }

    /**
     * This overload also adds the app's package name and style, under the unprefixed
     * app_package_name and app_style keys.
     */
    public static void sendSwitchAppEvent(String hideType, String packageName, int taskIndex, String appStyle) {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAMS_APP_PACKAGE_NAME, packageName);
        params.put(KEY_RECENTS_SWITCH_TYPE, hideType);
        params.put(KEY_RECENTS_TASK_INDEX, taskIndex);
        params.put(PARAMS_APP_STYLE, appStyle);
    }

    public static void sendClickTxtSmallWindowContainerEvent() {
    }

    /**
     * Uses the bare package_name key, unlike the task helpers below, which use
     * recents_package_name.
     */
    public static void sendLongClickTaskAddEvent(String pkgName) {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAMS_KEY_PACKAGE_NAME, pkgName);
    }

    /**
     * Stores the package and task index under the prefixed recents keys.
     */
    public static void sendRemoveTaskEvent(String PackageName,int taskIndex) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_RECENTS_PACKAGE_NAME, PackageName);
        params.put(KEY_RECENTS_TASK_INDEX, taskIndex);
    }

    /**
     * functionList is stored as a single string under function_list.
     */
    public static void sendLongCLickTaskEvent(String PackageName, int taskIndex, String functionList) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_RECENTS_PACKAGE_NAME, PackageName);
        params.put(KEY_RECENTS_TASK_INDEX, taskIndex);
        params.put(KEY_RECENTS_FUNCTION_LIST, functionList);
    }

    public static void sendLockTaskEvent(String PackageName) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_RECENTS_PACKAGE_NAME, PackageName);
    }

    /**
     * lock is stored as a Boolean under is_lock_task, so the same helper carries both true and
     * false values.
     */
    public static void sendSwipeLockTaskEvent(String PackageName, boolean lock) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_RECENTS_PACKAGE_NAME, PackageName);
        params.put(KEY_IS_LOCK_TASK, lock);
    }

    public static void sendUnlockTaskEvent(String PackageName) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_RECENTS_PACKAGE_NAME, PackageName);
    }

    public static void sendShowAppInfoEvent(String PackageName) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_RECENTS_PACKAGE_NAME, PackageName);
    }

    public static void sendClickMultiWindowMenuEvent(String PackageName) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_RECENTS_PACKAGE_NAME, PackageName);
    }

    /**
     * Each memory figure is divided by 1024 using long division and then cast to int, so
     * remainders are dropped. For example, 3,145,728 before and 2,097,152 after give 3072 and
     * 2048. The int cast keeps only the low 32 bits of any quotient above Integer.MAX_VALUE.
     */
    public static void sendOneKeyCleanEvent(long freeRamBefore, long freeRanAfter, long TotalMemory) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_RECENTS_MEMORY_BEFORE_CLEAN, (int)(freeRamBefore / 1024));
        params.put(KEY_RECENTS_MEMORY_AFTER_CLEAN, (int) (freeRanAfter / 1024));
        // Dividing each side before subtracting can differ from dividing the difference. For
        // example, 2048 before and 1023 after give 2 - 0 = 2, whereas 1025 / 1024 would give 1.
        params.put(KEY_RECENTS_CLEANED_MEMORY, (int)(freeRamBefore / 1024- freeRanAfter / 1024));
        params.put(KEY_RECENTS_TOTAL_MEMORY, (int)(TotalMemory / 1024));
    }


    /**
     * Uses the multi-window enter type and package keys, not the recents ones.
     */
    public static void sendEnterMultiWindowEvent(String enterType, String PackageName) {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_MULTI_WINDOW_ENTER_TYPE, enterType);
        params.put(KEY_MULTI_WINDOW_PACKAGE_NAME, PackageName);
    }

    /**
     * Mixes the unprefixed enter_type key with the prefixed recents package key.
     */
    public static void sendEnterSmallWindowEvent(String enterType, String PackageName) {
        Map<String, Object> params = new HashMap<>();
        params.put(ENTER_TYPE, enterType);
        params.put(KEY_RECENTS_PACKAGE_NAME, PackageName);
    }

    /**
     * The gesture-line flag is stored as a Boolean; orientation and direction are stored as the
     * given strings.
     */
    public static void sendQuickSwitchEvent(boolean isHideGestureLine, String orientation, String direction) {
        Map<String, Object> params = new HashMap<>();
        params.put(PARAMS_IS_HIDE_GESTURE_LINE, isHideGestureLine);
        params.put(PARAMS_ORIENTATION, orientation);
        params.put(PARAMS_DIRECTION, direction);
    }

}
