/*
 * Wraps an android.app.TaskInfo object and reads its int displayId field through a FieldHolder;
 * box and unbox convert between the wrapper and the raw object.
 */
package miui.app;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.FieldHolder;

public class TaskInfoExpose {
    private static final ClassHolder CLASS = new ClassHolder("android.app.TaskInfo");

    private static final FieldHolder displayId = new FieldHolder(CLASS, "displayId", Integer.TYPE);

    private final Object instance;

    private TaskInfoExpose(Object instance) {
        this.instance = instance;
    }

    public int getDisplayId() {
        // The (int) cast unboxes the value returned by the field holder.
        return (int) displayId.get(instance);
    }

    public Object unbox() {
        return instance;
    }

    public static TaskInfoExpose box(Object instance) {
        return new TaskInfoExpose(instance);
    }
}
