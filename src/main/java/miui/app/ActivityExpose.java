/*
 * Wraps an android.app.Activity object and calls its registerRemoteAnimations method through a
 * MethodHolder given the platform class name, the method name and the parameter type taken from
 * RemoteAnimationDefinitionExpose.CLASS; box wraps an existing object and unbox returns it.
 */
package miui.app;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

import miui.view.RemoteAnimationDefinitionExpose;

public class ActivityExpose {
    private static final ClassHolder CLASS = new ClassHolder("android.app.Activity");

    private static final MethodHolder registerRemoteAnimations = new MethodHolder(CLASS, "registerRemoteAnimations",
            ParameterTypes.of(RemoteAnimationDefinitionExpose.CLASS));

    private final Object instance;

    private ActivityExpose(Object instance) {
        this.instance = instance;
    }

    /**
     * The definition is unboxed before the call, so the platform method receives the raw object,
     * and a null definition throws NullPointerException here.
     */
    public void registerRemoteAnimations(RemoteAnimationDefinitionExpose definition) {
        registerRemoteAnimations.invoke(instance, definition.unbox());
    }

    public Object unbox() {
        return instance;
    }

    public static ActivityExpose box(Object instance) {
        return new ActivityExpose(instance);
    }
}
