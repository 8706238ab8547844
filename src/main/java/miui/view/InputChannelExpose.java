/*
 * Carries one untyped object. Because the constructor is private, box is the only way to make one,
 * and unbox returns that same reference.
 */
package miui.view;

/**
 * Wraps an android.view.InputChannel reached by reflection.
 */
public class InputChannelExpose {
    private final Object instance;

    private InputChannelExpose(Object instance) {
        this.instance = instance;
    }

    public Object unbox() {
        return instance;
    }

    public static InputChannelExpose box(Object instance) {
        return new InputChannelExpose(instance);
    }
}
