/*
 * Holds class holders for SurfaceControl and its nested Builder and Transaction types, with
 * wrappers that forward setColorLayer on a builder and remove on a transaction. Both forwarding
 * methods return the same wrapper, so calls can be chained.
 */
package miui.view;

import android.view.SurfaceControl;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class SurfaceControlExpose {
    /**
     * Public, so the Transaction remove lookup and code in other packages can use the
     * SurfaceControl type.
     */
    public static final ClassHolder CLASS = new ClassHolder("android.view.SurfaceControl");

    public static class Builder {
        public static final ClassHolder CLASS = new ClassHolder("android.view.SurfaceControl$Builder");

        private static final MethodHolder setColorLayer = new MethodHolder(CLASS, "setColorLayer", ParameterTypes.EMPTY);

        private final Object instance;

        private Builder(Object instance) {
            this.instance = instance;
        }

        public Builder setColorLayer() {
            setColorLayer.invoke(instance);
            // Returns this wrapper, not the platform builder's own return value.
            return this;
        }

        public Object unbox() {
            return instance;
        }

        public static Builder box(Object instance) {
            return new Builder(instance);
        }
    }

    public static class TransactionExpose {
        public static final ClassHolder CLASS = new ClassHolder("android.view.SurfaceControl$Transaction");

        /**
         * The parameter type is the platform SurfaceControl class, so remove matches the leash
         * passed as android.view.SurfaceControl.
         */
        private static final MethodHolder remove = new MethodHolder(CLASS, "remove", ParameterTypes.of(SurfaceControlExpose.CLASS));

        private final Object instance;

        private TransactionExpose(Object instance) {
            this.instance = instance;
        }

        public TransactionExpose remove(SurfaceControl leash) {
            // The leash is passed as is, since it is already the platform type and has no wrapper
            // to unbox.
            remove.invoke(instance, leash);
            return this;
        }

        public Object unbox() {
            return instance;
        }

        public static TransactionExpose box(Object instance) {
            return new TransactionExpose(instance);
        }
    }
}
