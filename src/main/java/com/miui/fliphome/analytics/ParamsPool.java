package com.miui.fliphome.analytics;

/**
 * Holds the string constants used in analytics parameter maps. TipValue holds the identifiers sent
 * under Params.TIP with each event, Params holds the map keys, and OperateAction and OperateWay
 * hold label values. TrackController puts one tip value in every map it builds, plus the keys
 * matching the event. The event name itself travels separately as the key argument.
 */
public interface ParamsPool {
    /**
     * Each event map carries exactly one of these under Params.TIP; two events can share an Event
     * name and differ only by tip. The values are opaque identifiers and are sent as is.
     */
    interface TipValue {
        String TIP_FLIP_LAUNCHER_ADDED_APPS = "1366.1.1.1.32925";
        String TIP_FLIP_LAUNCHER_DRAG_APP = "1366.1.2.1.32926";
        String TIP_FLIP_LAUNCHER_CLICK_APP = "1366.1.2.1.32927";
        String TIP_FLIP_LAUNCHER_APP_SETTING_OPERATE = "1366.2.1.1.32928";
        String TIP_FLIP_LAUNCHER_WIDGET_ADDED = "1366.3.1.1.32947";
        String TIP_FLIP_LAUNCHER_WIDGET_CLICK = "1366.3.1.1.32948";
        String TIP_FLIP_LAUNCHER_WIDGET_SWTICH = "1366.3.1.1.32949";
        String TIP_FLIP_LAUNCHER_WIDGET_ADD = "1366.3.2.1.32950";
        String TIP_FLIP_WIDGET_RECENT_CARD_EXPOSED = "1366.3.3.1.36268";
        String TIP_FLIP_WIDGET_RECENT_DATA_EXPOSED = "1366.3.3.1.36269";
        String TIP_FLIP_WIDGET_RECENT_CLICK = "1366.3.3.1.36270";
        String TIP_FLIP_LAUNCHER_EDIT_EXPOSE = "1366.1.3.1.40127";
        String TIP_FLIP_LAUNCHER_EDIT_CLICK = "1366.1.3.1.40128";

        /**
         * Used by the four recents methods in TrackController, one tip each.
         */
        String TIP_FLIP_RECENTS_ENTER_RECENTS = "1366.4.1.1.41344";
        String TIP_FLIP_RECENTS_ONE_KEY_CLEAN_START = "1366.4.2.1.41345";
        String TIP_FLIP_RECENTS_REMOVE_TASK = "1366.4.2.1.41346";
        String TIP_FLIP_RECENTS_SWITCH_APP = "1366.4.2.1.41347";
    }

    /**
     * Key names inside parameter maps. Some constants resolve to the same string, and those
     * address a single map entry.
     */
    interface Params {
        String TIP = "tip";
        String APP_LIST = "app_list";
        String APP_NUM = "app_num";
        String OPERATE_ACTION = "operate_action";
        String OPERATE_WAY = "operate_way";
        String APP_PACKAGE_NAME = "app_package_name";
        String APP_DISPLAY_NAME = "app_display_name";
        String CARD_CATEGORY = "card_category";
        String CARD_ID = "card_id";
        String CARD_NUMBER = "card_number";
        String CARD_LIST = "card_list";
        String APP_POSITION = "app_position";
        // recents params
        String RECENTS_TASK_COUNT = "recents_task_count";
        String RECENTS_TASK_LOCKED_COUNT = "recents_task_locked_count";
        String RECENTS_ENTER_TYPE = "recents_enter_type";
        String RECENTS_SCREEN_ORIENTATION = "recents_screen_orientation";
        /**
         * The key string lacks the recents_ prefix that most keys in this group use.
         */
        String RECENTS_SCREEN_TYPE = "screen_type";
        String RECENTS_TASK_STYLE = "style";
        String RECENTS_FREE_MEMORY_BEFORE_CLEAN = "recents_free_memory_before_clean";
        String RECENTS_FREE_MEMORY_AFTER_CLEAN = "recents_free_memory_after_clean";
        String RECENTS_CLEANED_MEMORY = "recents_cleaned_memory";
        String RECENTS_TOTAL_MEMORY = "recents_total_memory";
        String RECENTS_PACKAGE_NAME = "recents_package_name";
        String RECENTS_TASK_INDEX = "recents_task_index";
        /**
         * Same string as APP_DISPLAY_NAME, so both constants write the same map entry.
         */
        String RECENTS_APP_DISPLAY_NAME = "app_display_name";
        String RECENTS_BEFORE_TASK_COUNT = "before_task_count";
        String RECENTS_AFTER_TASK_COUNT = "after_task_count";
        String RECENTS_APP_STYLE = "app_style";
        String RECENTS_HOME_MODE = "home_mode";
        String RECENTS_DATA_VERSION = "data_version";
        String RECENTS_SWITCH_TYPE = "recents_switch_type";
    }

    /**
     * Chinese label strings sent verbatim as values. TrackController.trackOperation stores its
     * first argument under OPERATE_ACTION.
     */
    interface OperateAction {
        String CLICK_SEARCH = "点击搜索入口";
        String ADD_FROM_SEARCH = "搜索结果中的添加";
        String DELETE_FROM_SEARCH = "搜索结果中的删除";
        String CLICK_EDIT_BTN = "点击编辑按钮";
        String DRAG = "拖拽";
        String ADD= "添加";
        String DELETE="删除";
    }

    /**
     * Label values; trackOperation stores its second argument under OPERATE_WAY.
     */
    interface OperateWay {
        String SETTINGS = "设置页";
        String EDIT = "外屏编辑";
    }
}
