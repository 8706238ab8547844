/*
 * Two Robolectric shadows for the gesture tests. TaskList makes ActivityManager.getService return
 * a dynamic proxy of IActivityManager. Its getTasks returns a copy of the static tasks list that
 * tests assign, and its other methods return false, 0, 0L or null according to their return type.
 * InjectedInput adds each injected event to a static list and reports success, so tests can read
 * back the key events that were sent. Both keep their state in static fields, which carry over
 * between tests unless a test reassigns or clears them.
 */
package com.miui.fliphome.gesture;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.hardware.input.InputManager;
import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowInputManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-ins for the platform parts the gestures talk to, which no machine here has. */
public class GestureShadows {

    /** The running-task list the activity manager reports (IActivityManager.getTasks). */
    @Implements(ActivityManager.class)
    public static class TaskList extends ShadowActivityManager {
        /**
         * The list starts empty; tests replace it before calling onResumed.
         */
        public static List<ActivityManager.RunningTaskInfo> tasks = Collections.emptyList();

        @Implementation
        protected static IActivityManager getService() {
            // Each getService call builds a new proxy, and every call on it reads tasks as it is
            // at that moment.
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[]{IActivityManager.class}, (proxy, m, args) -> {
                        // A copy is returned, so callers cannot change the list a test set.
                        if (m.getName().equals("getTasks")) return new ArrayList<>(tasks);
                        // Primitive return types need a value of their type, because a null
                        // returned through the proxy for a primitive fails on unboxing.
                        if (m.getReturnType() == boolean.class) return false;
                        if (m.getReturnType() == int.class) return 0;
                        if (m.getReturnType() == long.class) return 0L;
                        return null;
                    });
        }

        /**
         * The base and top activity are set to the same component.
         */
        public static ActivityManager.RunningTaskInfo task(int id, ComponentName cn) {
            ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
            info.taskId = id;
            info.baseActivity = cn;
            info.topActivity = cn;
            return info;
        }
    }

    /** The input manager: records the events injected into the system. */
    @Implements(InputManager.class)
    public static class InjectedInput extends ShadowInputManager {
        /**
         * The list is synchronized because events can be injected from a thread other than the
         * test's, such as the stub thread in GesturesTest.
         */
        public static final List<InputEvent> events = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode) {
            events.add(event);
            return true;
        }
    }
}
