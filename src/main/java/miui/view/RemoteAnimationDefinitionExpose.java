/*
 * Pairs a reflective handle on RemoteAnimationDefinition with a wrapper that holds one object as
 * Object, made only through box and read back through unbox.
 */
package miui.view;

import com.miui.expose.utils.ClassHolder;

/**
 * Wraps an android.view.RemoteAnimationDefinition reached by reflection.
 */
public class RemoteAnimationDefinitionExpose {
    public static final ClassHolder CLASS = new ClassHolder("android.view.RemoteAnimationDefinition");

    private final Object instance;

    private RemoteAnimationDefinitionExpose(Object instance) {
        this.instance = instance;
    }

    public Object unbox() {
        return instance;
    }

    /**
     * box does no type check, so any object, null included, can be wrapped.
     */
    public static RemoteAnimationDefinitionExpose box(Object instance) {
        return new RemoteAnimationDefinitionExpose(instance);
    }
}
