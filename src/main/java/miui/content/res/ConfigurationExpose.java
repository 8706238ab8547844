/*
 * Wraps a Configuration object and reads its windowConfiguration field, returning it wrapped as a
 * WindowConfigurationExpose so its mode, type and bounds can be queried.
 */
package miui.content.res;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.FieldHolder;

public class ConfigurationExpose {
    private static final ClassHolder CLASS = new ClassHolder("android.content.res.Configuration");

    /**
     * The field type comes from WindowConfigurationExpose.CLASS, which is package-private and so
     * visible here.
     */
    private static final FieldHolder windowConfiguration = new FieldHolder(CLASS, "windowConfiguration", WindowConfigurationExpose.CLASS);

    private final Object instance;

    private ConfigurationExpose(Object instance) {
        this.instance = instance;
    }

    public WindowConfigurationExpose getWindowConfiguration() {
        // Each call boxes the field value in a new wrapper.
        return WindowConfigurationExpose.box(windowConfiguration.get(instance));
    }

    public Object unbox() {
        return instance;
    }

    public static ConfigurationExpose box(Object instance) {
        return new ConfigurationExpose(instance);
    }
}
