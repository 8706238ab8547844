/*
 * Wraps an ActivityOptions object and forwards two int setters, setLaunchWindowingMode and
 * setLaunchActivityType, to it through method holders looked up with a single int parameter.
 * Callers box an options object, set values through this wrapper, and pass the unboxed object on.
 */
package miui.app;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class ActivityOptionsExpose {
    private static final ClassHolder CLASS = new ClassHolder("android.app.ActivityOptions");

    private static final MethodHolder setLaunchWindowingMode = new MethodHolder(CLASS, "setLaunchWindowingMode",
            ParameterTypes.of(Integer.TYPE));

    private static final MethodHolder setLaunchActivityType = new MethodHolder(CLASS, "setLaunchActivityType",
            ParameterTypes.of(Integer.TYPE));

    private final Object instance;

    private ActivityOptionsExpose(Object instance) {
        this.instance = instance;
    }

    public void setLaunchWindowingMode(int windowingMode) {
        setLaunchWindowingMode.invoke(instance, windowingMode);
    }

    public void setLaunchActivityType(int type) {
        setLaunchActivityType.invoke(instance, type);
    }

    public Object unbox() {
        return instance;
    }

    public static ActivityOptionsExpose box(Object instance) {
        return new ActivityOptionsExpose(instance);
    }
}
