/*
 * Wraps the IActivityTaskManager service object, as returned by
 * ActivityTaskManagerExpose.getService, and forwards two calls to it: starting a task from recents
 * with a Bundle of options, and cancelling the recents animation. Arguments pass through
 * unchanged, with int and boolean given as primitives to match the lookup types.
 */
package miui.app;

import android.os.Bundle;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class IActivityTaskManagerExpose {
    private static final ClassHolder CLASS = new ClassHolder("android.app.IActivityTaskManager");

    private static final MethodHolder startActivityFromRecents = new MethodHolder(CLASS,
            "startActivityFromRecents", ParameterTypes.of(Integer.TYPE, Bundle.class));

    private static final MethodHolder cancelRecentsAnimation = new MethodHolder(CLASS,
            "cancelRecentsAnimation", ParameterTypes.of(Boolean.TYPE));

    private final Object instance;

    private IActivityTaskManagerExpose(Object instance) {
        this.instance = instance;
    }

    public int startActivityFromRecents(int taskId, Bundle options) {
        // The (int) cast unboxes the Integer returned by invoke; a null result would throw
        // NullPointerException here.
        return (int) startActivityFromRecents.invoke(instance, taskId, options);
    }

    public void cancelRecentsAnimation(boolean restoreHomeStackPosition) {
        cancelRecentsAnimation.invoke(instance, restoreHomeStackPosition);
    }

    public Object unbox() {
        return instance;
    }

    public static IActivityTaskManagerExpose box(Object instance) {
        return new IActivityTaskManagerExpose(instance);
    }
}
