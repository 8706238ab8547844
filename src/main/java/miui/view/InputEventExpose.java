/*
 * Wraps an InputEvent and sets its display id through setDisplayId, looked up with a primitive int
 * parameter; box and unbox convert between wrapper and raw event.
 */
package miui.view;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class InputEventExpose {
    static final ClassHolder CLASS = new ClassHolder("android.view.InputEvent");

    private static final MethodHolder setDisplayId = new MethodHolder(CLASS, "setDisplayId",
            ParameterTypes.of(Integer.TYPE));

    private final Object instance;

    private InputEventExpose(Object instance) {
        this.instance = instance;
    }

    public void setDisplayId(int id) {
        // Acts on the wrapped event itself, so unbox returns that same event object.
        setDisplayId.invoke(instance, id);
    }

    public Object unbox() {
        return instance;
    }

    public static InputEventExpose box(Object instance) {
        return new InputEventExpose(instance);
    }
}
