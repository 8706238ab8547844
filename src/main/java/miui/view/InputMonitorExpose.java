/*
 * Wraps an InputMonitor and forwards three no-argument calls to it: getInputChannel, whose result
 * is wrapped as an InputChannelExpose, pilferPointers and dispose. box takes the raw monitor and
 * unbox returns it.
 */
package miui.view;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class InputMonitorExpose {
    static final ClassHolder CLASS = new ClassHolder("android.view.InputMonitor");

    /**
     * The three holders share the CLASS holder and are looked up with empty parameter types.
     */
    private static final MethodHolder getInputChannel = new MethodHolder(CLASS, "getInputChannel", ParameterTypes.EMPTY);
    private static final MethodHolder pilferPointers = new MethodHolder(CLASS, "pilferPointers", ParameterTypes.EMPTY);
    private static final MethodHolder dispose = new MethodHolder(CLASS, "dispose", ParameterTypes.EMPTY);

    private final Object instance;

    private InputMonitorExpose(Object instance) {
        this.instance = instance;
    }

    public InputChannelExpose getInputChannel() {
        // Each call wraps the returned channel in a new InputChannelExpose.
        return InputChannelExpose.box(getInputChannel.invoke(instance));
    }

    public void pilferPointers() {
        pilferPointers.invoke(instance);
    }

    public void dispose() {
        dispose.invoke(instance);
    }

    public Object unbox() {
        return instance;
    }

    public static InputMonitorExpose box(Object instance) {
        return new InputMonitorExpose(instance);
    }
}
