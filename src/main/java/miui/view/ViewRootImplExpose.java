/*
 * Wraps a ViewRootImpl object, forwarding registerRtFrameCallback and reading its SurfaceControl.
 * The callback arrives as a FrameDrawingCallbackExpose and is unboxed so the platform method
 * receives the raw object matching the parameter type taken from that wrapper's CLASS.
 */
package miui.view;

import android.view.SurfaceControl;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

import miui.graphics.HardwareRendererExpose;

public class ViewRootImplExpose {
    static final ClassHolder CLASS = new ClassHolder("android.view.ViewRootImpl");

    private static final MethodHolder registerRtFrameCallback = new MethodHolder(CLASS, "registerRtFrameCallback",
            ParameterTypes.of(HardwareRendererExpose.FrameDrawingCallbackExpose.CLASS));

    private static final MethodHolder getSurfaceControl = new MethodHolder(CLASS, "getSurfaceControl",
            ParameterTypes.EMPTY);

    private final Object instance;

    private ViewRootImplExpose(Object instance) {
        this.instance = instance;
    }

    public void registerRtFrameCallback(HardwareRendererExpose.FrameDrawingCallbackExpose callback) {
        // A null callback throws NullPointerException here, before the platform method is reached.
        registerRtFrameCallback.invoke(instance, callback.unbox());
    }

    public SurfaceControl getSurfaceControl() {
        // The invoked result is cast to android.view.SurfaceControl; a null result passes through
        // the cast.
        return (SurfaceControl) getSurfaceControl.invoke(instance);
    }

    public Object unbox() {
        return instance;
    }

    public static ViewRootImplExpose box(Object instance) {
        return new ViewRootImplExpose(instance);
    }
}
