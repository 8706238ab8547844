// Stand-in for the UI library's BlurableWidget: a view that can show a blurred material background.
package miuix.view;

import miuix.core.util.MaterialConfig;
import miuix.core.util.MaterialDayNightConfig;

public interface BlurableWidget {
    void setMaterial(MaterialConfig material);

    void setMaterial(MaterialDayNightConfig material);

    MaterialDayNightConfig getMaterial();

    void setSupportBlur(boolean support);

    boolean isSupportBlur();

    void setEnableBlur(boolean enable);

    boolean isEnableBlur();

    void applyBlur(boolean apply);

    boolean isApplyBlur();
}
