package com.miui.fliphome.gesture;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The platform's running-task list (IActivityManager.getTasks), which no machine here has. */
@Implements(ActivityManager.class)
public class ShadowTaskList extends ShadowActivityManager {
    public static List<ActivityManager.RunningTaskInfo> tasks = Collections.emptyList();

    @Implementation
    protected static IActivityManager getService() {
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                new Class<?>[]{IActivityManager.class}, (proxy, m, args) -> {
                    if (m.getName().equals("getTasks")) return new ArrayList<>(tasks);
                    if (m.getReturnType() == boolean.class) return false;
                    if (m.getReturnType() == int.class) return 0;
                    if (m.getReturnType() == long.class) return 0L;
                    return null;
                });
    }

    public static ActivityManager.RunningTaskInfo task(int id, ComponentName cn) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.taskId = id;
        info.baseActivity = cn;
        info.topActivity = cn;
        return info;
    }
}
