/*
 * Wraps an android.app.WindowConfiguration object and reads its activity type, windowing mode and
 * bounds through three no-argument method holders. ConfigurationExpose builds instances of this
 * wrapper from a Configuration's windowConfiguration field.
 */
package miui.content.res;

import android.graphics.Rect;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class WindowConfigurationExpose {
    /**
     * Package-private, so ConfigurationExpose can use it as the type of the windowConfiguration
     * field.
     */
    static final ClassHolder CLASS = new ClassHolder("android.app.WindowConfiguration");

    private static final MethodHolder getActivityType = new MethodHolder(CLASS, "getActivityType", ParameterTypes.EMPTY);
    private static final MethodHolder getWindowingMode = new MethodHolder(CLASS, "getWindowingMode", ParameterTypes.EMPTY);
    private static final MethodHolder getBounds = new MethodHolder(CLASS, "getBounds", ParameterTypes.EMPTY);

    private final Object instance;

    private WindowConfigurationExpose(Object instance) {
        this.instance = instance;
    }

    public int getActivityType() {
        // The (int) cast unboxes the Integer returned by invoke; getWindowingMode below works the
        // same way.
        return (int) getActivityType.invoke(instance);
    }

    public int getWindowingMode() {
        return (int) getWindowingMode.invoke(instance);
    }

    public Rect getBounds() {
        return (Rect) getBounds.invoke(instance);
    }

    public Object unbox() {
        return instance;
    }

    public static WindowConfigurationExpose box(Object instance) {
        return new WindowConfigurationExpose(instance);
    }
}
