// Stand-in for the UI library's MaterialConfig: the blur values of one material (day or night).
package miuix.core.util;

import miuix.theme.token.MaterialToken;

public class MaterialConfig {
    private final BlurConfig mBlurConfig;

    public MaterialConfig(MaterialToken token) {
        mBlurConfig = new BlurConfig(token.getBlur(), token.getColorBlend().getColors(),
                token.getBloomStroke().getColors());
    }

    public BlurConfig getBlurConfig() {
        return mBlurConfig;
    }

    public static class BlurConfig {
        /** The four values given to MaterialToken.Builder.setBlur. */
        public final int[] blurParams;
        public final int[] blendColors;
        public final int[] strokeColors;

        public BlurConfig(int[] blurParams, int[] blendColors, int[] strokeColors) {
            this.blurParams = blurParams;
            this.blendColors = blendColors;
            this.strokeColors = strokeColors;
        }
    }
}
