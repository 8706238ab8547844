/*
 * Creates instances of the platform ControlActionWrapper class by calling its constructor that
 * takes a ControlAction, and wraps the new object; box and unbox convert between wrapper and raw
 * object. CLASS is public, so other packages can name the type.
 */
package miui.service.controls.actions;

import android.service.controls.actions.ControlAction;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.ConstructorHolder;
import com.miui.expose.utils.ParameterTypes;

public class ControlActionWrapperExpose {
    public static final ClassHolder CLASS = new ClassHolder("android.service.controls.actions.ControlActionWrapper");

    private static final ConstructorHolder init = new ConstructorHolder(CLASS,
            ParameterTypes.of(ControlAction.class));

    private final Object instance;

    private ControlActionWrapperExpose(Object instance) {
        this.instance = instance;
    }

    public Object unbox() {
        return instance;
    }

    public static ControlActionWrapperExpose box(Object instance) {
        return new ControlActionWrapperExpose(instance);
    }

    public static ControlActionWrapperExpose newInstance(ControlAction action) {
        // The constructor holder builds the platform object from the action and box wraps it.
        return box(init.newInstance(action));
    }
}
