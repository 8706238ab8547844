/*
 * Wraps an IWindowManager object and reads the navigation bar position as an int through
 * getNavBarPosition; box and unbox convert between the wrapper and the raw object.
 */
package miui.view;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class IWindowManagerExpose {
    static final ClassHolder CLASS = new ClassHolder("android.view.IWindowManager");

    private static final MethodHolder getNavBarPosition = new MethodHolder(CLASS, "getNavBarPosition",
            ParameterTypes.EMPTY);

    private final Object instance;

    private IWindowManagerExpose(Object instance) {
        this.instance = instance;
    }

    public int getNavBarPosition() {
        // The (int) cast unboxes the Integer returned by invoke.
        return (int) getNavBarPosition.invoke(instance);
    }

    public Object unbox() {
        return instance;
    }

    public static IWindowManagerExpose box(Object instance) {
        return new IWindowManagerExpose(instance);
    }
}
