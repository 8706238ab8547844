/*
 * Records what the code under test asks of the platform's task services, in static lists shared
 * with the tests. The two shadows hand Robolectric's ActivityTaskManager and ActivityManager a
 * dynamic proxy each, and those proxies read and write the same static state. A test calls reset
 * first, seeds tasks with addTask, runs the app, then reads taskIds, startedFromRecents and
 * killedPackages. Proxy methods without their own case return a type-based default from fallback.
 */
package com.miui.fliphome.recents;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.IActivityManager;
import android.app.IActivityTaskManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ParceledListSlice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowActivityTaskManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The platform's task services as the test plays them: the recent tasks, the tasks started from
 * recents or removed, and the packages whose background processes were killed.
 */
public final class FakeTaskService {
    /**
     * The order of addition is the order getRecentTasks reports; removeTask deletes entries by
     * taskId.
     */
    public static final List<ActivityManager.RecentTaskInfo> recentTasks = new ArrayList<>();
    /**
     * Ids passed to startActivityFromRecents, in call order; repeated starts are kept.
     */
    public static final List<Integer> startedFromRecents = new ArrayList<>();
    public static final List<String> killedPackages = new ArrayList<>();

    /** Runs when a task is removed, as the platform frees the task's memory. */
    public static volatile Runnable onTaskRemoved;

    public static void reset() {
        onTaskRemoved = null;
        recentTasks.clear();
        startedFromRecents.clear();
        killedPackages.clear();
    }

    /**
     * Both taskId and persistentId are set to id, and the same component, pkg/pkg.Main, serves as
     * the base intent's target and as the base and top activity.
     */
    public static ActivityManager.RecentTaskInfo addTask(int id, String pkg) {
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.taskId = id;
        info.persistentId = id;
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        info.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(component);
        info.baseActivity = component;
        info.topActivity = component;
        // Higher ids look older: ids 11 and 12 added in the same millisecond get times one apart,
        // with 12 the earlier.
        info.lastActiveTime = System.currentTimeMillis() - id;
        recentTasks.add(info);
        return info;
    }

    /**
     * Returns a new list of the ids in list order, so callers can keep it while tasks change.
     */
    public static List<Integer> taskIds() {
        List<Integer> ids = new ArrayList<>();
        for (ActivityManager.RecentTaskInfo info : recentTasks) {
            ids.add(info.taskId);
        }
        return ids;
    }

    /**
     * Default result for unhandled proxy calls: false or zero for boolean, int, long and float,
     * and a deep proxy for interface return types so chained calls on the result work. Every other
     * type gets null.
     */
    private static Object fallback(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type.isInterface()) return ReflectionHelpers.createDeepProxy(type);
        return null;
    }

    private static final IActivityTaskManager TASKS = (IActivityTaskManager) Proxy.newProxyInstance(
            FakeTaskService.class.getClassLoader(), new Class<?>[] {IActivityTaskManager.class},
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getRecentTasks":
                        // Hands out a copy, so a later removeTask does not change a slice already
                        // returned; the call's arguments are ignored.
                        return new ParceledListSlice<>(new ArrayList<>(recentTasks));
                    case "removeTask":
                        // args[0] is the task id; every entry with that id is dropped, and the
                        // callback runs only if one was.
                        boolean removed = recentTasks.removeIf(t -> t.taskId == (int) args[0]);
                        if (removed && onTaskRemoved != null) {
                            onTaskRemoved.run();
                        }
                        return removed;
                    case "startActivityFromRecents":
                        // Records the id and returns 0 whatever the id.
                        startedFromRecents.add((Integer) args[0]);
                        return 0;
                    default:
                        return fallback(method.getReturnType());
                }
            });

    private static final IActivityManager ACTIVITIES = (IActivityManager) Proxy.newProxyInstance(
            FakeTaskService.class.getClassLoader(), new Class<?>[] {IActivityManager.class},
            (proxy, method, args) -> {
                // Only this method records anything, the package in args[0]; it still returns the
                // fallback default like every other call.
                if (method.getName().equals("killBackgroundProcesses")) {
                    killedPackages.add((String) args[0]);
                }
                return fallback(method.getReturnType());
            });

    @Implements(ActivityTaskManager.class)
    public static class TaskManagerShadow extends ShadowActivityTaskManager {
        @Implementation
        protected static IActivityTaskManager getService() {
            return TASKS;
        }
    }

    @Implements(ActivityManager.class)
    public static class ActivityManagerShadow extends ShadowActivityManager {
        @Implementation
        protected static IActivityManager getService() {
            return ACTIVITIES;
        }
    }

    private FakeTaskService() {
    }
}
