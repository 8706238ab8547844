/*
 * Builds lists of preset watch widgets by loading MaML files through FlipMaMlWidgetCompat, adding
 * FILE_NAME_PRE in front of each short name. loadDefaultWidget and loadAllWidget both go through
 * loadMultipleWidget, which skips names that fail to load or whose type tag belongs to an observed
 * app that is not installed. Both then append a recent-tasks widget at the end. Each kept widget
 * gets mShowInSetPage set to its position in the resulting list. sObservedApps maps package names
 * to type tags and is also read by FlipWidgetModel when a package goes away.
 */
package com.miui.fliphome.widget.model;

import android.os.Process;
import android.util.ArrayMap;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.apps.LauncherAppsCompat;
import com.miui.fliphome.utils.CommonUtils;
import com.miui.fliphome.widget.FlipWidgetInfo;
import com.miui.fliphome.widget.ui.maml.FlipMaMlWidgetCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlipWatchDefaultConfig {
    public static final String FILE_NAME_PRE = "flip_watch_maml_";
    public static final String PRESET_MAML_DIR = "/system/media/theme/default/maml/";
    private static final String TAG = "FlipWatchDefaultConfig";
    /**
     * Name list used by loadAllWidget when CommonUtils.isO8Model() is false; FIlE_NAME is used
     * otherwise and also holds music_large.
     */
    public static String[] FIlE_NAME_N8 = {"daily_steps", "dateshow", "diamond_time", "dynamic_clock", "music", "schedule_reminder", "vitality", "weather"};
    public static String[] FIlE_NAME = {"weather", "dynamic_clock", "diamond_time", "dateshow", "schedule_reminder", "daily_steps", "vitality", "music", "music_large"};
    /**
     * Loaded by loadDefaultWidget; array order decides each widget's mShowInSetPage.
     */
    public static String[] DEFAULT_NAME = {"dynamic_clock", "weather"};
    /**
     * Fixed rank order read by getIndexOfSortedTypes: weather ranks 0 and recent ranks 5.
     */
    private static final String[] WIDGET_SORTED_OF_TYPES = {WidgetTypeTag.TYPE_WEATHER, WidgetTypeTag.TYPE_CLOCK, WidgetTypeTag.TYPE_CALENDAR, WidgetTypeTag.TYPE_HEALTH, WidgetTypeTag.TYPE_MUSIC, WidgetTypeTag.TYPE_RECENT};
    /**
     * Keys are package names and values are type tags; shouldRemoved searches the values, while
     * FlipWidgetModel.removeWidgetOfPackage looks up the keys.
     */
    public static Map<String, String> sObservedApps = new ArrayMap<>();

    static {
        sObservedApps.put("com.mi.health", WidgetTypeTag.TYPE_HEALTH);
        sObservedApps.put("com.miui.weather2", WidgetTypeTag.TYPE_WEATHER);
    }

    /**
     * Expects the full file name with its prefix; a null result tells callers to skip the entry.
     */
    public static FlipWidgetInfo loadSingleWidget(String filename) {
        FlipWidgetInfo widgetInfo = FlipMaMlWidgetCompat.createWidgetInfo(filename);
        if (widgetInfo == null) {
            FLLog.i("FlipWatchDefaultConfig", "loadSingleWidget: widgetInfo is null");
            return null;
        }
        FLLog.i("FlipWatchDefaultConfig", "loadSingleWidget success widgetInfo name is " + widgetInfo.mTitle);
        return widgetInfo;
    }

    public static List<FlipWidgetInfo> loadMultipleWidget(String[] fileNames) {
        List<FlipWidgetInfo> widgetList = new ArrayList<>();
        for (String name : fileNames) {
            FlipWidgetInfo info = loadSingleWidget(FILE_NAME_PRE + name);
            if (info == null) {
                FLLog.i("FlipWatchDefaultConfig", "loadMultipleWidget: the " + name + " load Widget is null");
            } else if (shouldRemoved(info.mTypeTag)) {
                FLLog.i("FlipWatchDefaultConfig", "widget should be removed, typeTag: " + info.mTypeTag);
            } else {
                // Numbering uses the current list size, so kept widgets get 0, 1, 2 with no gaps;
                // if weather is dropped from DEFAULT_NAME, dynamic_clock keeps 0 and the recent
                // widget then gets 1.
                info.mShowInSetPage = widgetList.size();
                widgetList.add(info);
            }
        }
        return widgetList;
    }

    public static List<FlipWidgetInfo> loadDefaultWidget() {
        List<FlipWidgetInfo> widgetList = loadMultipleWidget(DEFAULT_NAME);
        insertRecentWidget(widgetList);
        return widgetList;
    }

    public static List<FlipWidgetInfo> loadAllWidget() {
        // Picks the full name list by model.
        String[] fileNames = CommonUtils.isO8Model() ? FIlE_NAME : FIlE_NAME_N8;
        List<FlipWidgetInfo> widgetList = loadMultipleWidget(fileNames);
        insertRecentWidget(widgetList);
        return widgetList;
    }

    private static void insertRecentWidget(List<FlipWidgetInfo> widgetList) {
        // The recent-tasks widget is always placed last, at index size; after two defaults load it
        // gets 2.
        FlipWidgetInfo info = FlipMaMlWidgetCompat.createRecentTaskInfo();
        info.mShowInSetPage = widgetList.size();
        widgetList.add(info);
    }

    /**
     * Linear search; an unknown or null type gives -1 because no entry equals it.
     */
    public static int getIndexOfSortedTypes(String type) {
        for (int i = 0; i < WIDGET_SORTED_OF_TYPES.length; i++) {
            if (WIDGET_SORTED_OF_TYPES[i].equals(type)) {
                return i;
            }
        }
        return -1;
    }

    // A widget tied to an observed app is dropped when that app is not installed.
    public static boolean shouldRemoved(String tag) {
        // Tags with no observed app, such as the clock, never trigger a package lookup.
        if (!sObservedApps.containsValue(tag)) {
            return false;
        }
        for (Map.Entry<String, String> entry : sObservedApps.entrySet()) {
            if (entry.getValue().equals(tag)) {
                String pkg = entry.getKey();
                // The lookup is for the current user; the first entry whose value matches decides
                // the result, so only one package is checked per tag.
                return LauncherAppsCompat.getInstance().getApplicationInfo(pkg, 0, Process.myUserHandle()) == null;
            }
        }
        return false;
    }

    /**
     * String tags compared against each widget's mTypeTag.
     */
    public static class WidgetTypeTag {
        public static final String TYPE_CALENDAR = "theme_calendar";
        public static final String TYPE_CLOCK = "theme_clock";
        public static final String TYPE_HEALTH = "theme_health";
        public static final String TYPE_MUSIC = "theme_music";
        public static final String TYPE_RECENT = "theme_recent";
        public static final String TYPE_WEATHER = "theme_weather";
    }
}
