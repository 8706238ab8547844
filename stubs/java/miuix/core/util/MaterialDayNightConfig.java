// Stand-in for the UI library's MaterialDayNightConfig: a material for light and one for dark themes.
package miuix.core.util;

import miuix.theme.token.MaterialDayNightToken;

public class MaterialDayNightConfig {
    private final MaterialConfig mDay;
    private final MaterialConfig mNight;

    /** The same material for both themes. */
    public MaterialDayNightConfig(MaterialConfig material) {
        this(material, material);
    }

    public MaterialDayNightConfig(MaterialConfig day, MaterialConfig night) {
        mDay = day;
        mNight = night;
    }

    public static MaterialDayNightConfig create(MaterialDayNightToken token) {
        return new MaterialDayNightConfig(new MaterialConfig(token.getDay()),
                new MaterialConfig(token.getNight()));
    }

    public MaterialConfig.BlurConfig getBlurConfig(boolean light) {
        return (light ? mDay : mNight).getBlurConfig();
    }
}
