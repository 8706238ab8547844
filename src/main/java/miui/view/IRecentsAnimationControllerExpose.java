/*
 * Wraps an IRecentsAnimationController object and forwards cleanupScreenshot to it through a
 * no-argument method holder; box takes the raw controller and unbox returns it for other platform
 * calls.
 */
package miui.view;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class IRecentsAnimationControllerExpose {
    /**
     * Package-private, so only code in miui.view can reference it.
     */
    static final ClassHolder CLASS = new ClassHolder("android.view.IRecentsAnimationController");

    private static final MethodHolder cleanupScreenshot = new MethodHolder(CLASS, "cleanupScreenshot",
            ParameterTypes.EMPTY);

    private final Object instance;

    private IRecentsAnimationControllerExpose(Object instance) {
        this.instance = instance;
    }

    public void cleanupScreenshot() {
        cleanupScreenshot.invoke(instance);
    }

    public Object unbox() {
        return instance;
    }

    public static IRecentsAnimationControllerExpose box(Object instance) {
        return new IRecentsAnimationControllerExpose(instance);
    }
}
