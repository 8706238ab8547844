/*
 * Reaches ActivityTaskManager's static getService method and wraps its result as an
 * IActivityTaskManagerExpose; the class also boxes and unboxes an ActivityTaskManager object but
 * exposes no instance calls.
 */
package miui.app;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class ActivityTaskManagerExpose {
    private static final ClassHolder CLASS = new ClassHolder("android.app.ActivityTaskManager");

    private static final MethodHolder getService = new MethodHolder(CLASS, "getService", ParameterTypes.EMPTY);

    private final Object instance;

    private ActivityTaskManagerExpose(Object instance) {
        this.instance = instance;
    }

    public static IActivityTaskManagerExpose getService() {
        // Invoked with a null target because getService is static; each call wraps the result in a
        // new IActivityTaskManagerExpose.
        return IActivityTaskManagerExpose.box(getService.invoke(null));
    }

    public Object unbox() {
        return instance;
    }

    public static ActivityTaskManagerExpose box(Object instance) {
        return new ActivityTaskManagerExpose(instance);
    }
}
