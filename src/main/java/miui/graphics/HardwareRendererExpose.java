/*
 * Holds a reflective handle to HardwareRenderer's nested FrameDrawingCallback type, plus a wrapper
 * that carries such a callback as a plain Object. box wraps the object and unbox returns the same
 * reference.
 */
package miui.graphics;

import com.miui.expose.utils.ClassHolder;

/**
 * Reflection holders for android.graphics.HardwareRenderer types.
 */
public class HardwareRendererExpose {
    /**
     * Wraps an android.graphics.HardwareRenderer.FrameDrawingCallback.
     */
    public static class FrameDrawingCallbackExpose {
        /**
         * The name uses $ because that is how the JVM binary name separates a nested class from
         * its outer class.
         */
        public static final ClassHolder CLASS =
                new ClassHolder("android.graphics.HardwareRenderer$FrameDrawingCallback");

        private final Object instance;

        private FrameDrawingCallbackExpose(Object instance) {
            this.instance = instance;
        }

        public Object unbox() {
            return instance;
        }

        public static FrameDrawingCallbackExpose box(Object instance) {
            return new FrameDrawingCallbackExpose(instance);
        }
    }
}
