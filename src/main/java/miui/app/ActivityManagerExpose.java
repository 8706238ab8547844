/*
 * The outer class only holds the nested TaskDescriptionExpose, which wraps an
 * ActivityManager.TaskDescription object so its getIconFilename method can be called by name; box
 * wraps an existing object and unbox returns it.
 */
package miui.app;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class ActivityManagerExpose {
    public static class TaskDescriptionExpose {
        private static final ClassHolder CLASS = new ClassHolder("android.app.ActivityManager$TaskDescription");

        private static final MethodHolder getIconFilename = new MethodHolder(CLASS, "getIconFilename",
                ParameterTypes.EMPTY);

        private final Object instance;

        private TaskDescriptionExpose(Object instance) {
            this.instance = instance;
        }

        public String getIconFilename() {
            // The invoked result is cast to String; a null result passes through the cast
            // unchanged.
            return (String) getIconFilename.invoke(instance);
        }

        public Object unbox() {
            return instance;
        }

        public static TaskDescriptionExpose box(Object instance) {
            return new TaskDescriptionExpose(instance);
        }
    }
}
