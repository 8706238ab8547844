// Stand-in for the UI library's MaterialToken: a named material (blend colors, blur, stroke).
package miuix.theme.token;

public class MaterialToken {
    private final ColorBlendToken mColorBlend;
    private final int[] mBlur;
    private final BloomStrokeToken mBloomStroke;

    private MaterialToken(Builder builder) {
        mColorBlend = builder.mColorBlend;
        mBlur = builder.mBlur;
        mBloomStroke = builder.mBloomStroke;
    }

    public ColorBlendToken getColorBlend() {
        return mColorBlend;
    }

    public int[] getBlur() {
        return mBlur;
    }

    public BloomStrokeToken getBloomStroke() {
        return mBloomStroke;
    }

    public static class Builder {
        private ColorBlendToken mColorBlend = new ColorBlendToken();
        private int[] mBlur = new int[4];
        private BloomStrokeToken mBloomStroke = new BloomStrokeToken();

        /** Version, name and light/dark mode only identify the token. */
        public Builder(int version, String name, String mode) {
        }

        public Builder setColorBlend(ColorBlendToken colorBlend) {
            mColorBlend = colorBlend;
            return this;
        }

        public Builder setBlur(int a, int b, int c, int d) {
            mBlur = new int[] {a, b, c, d};
            return this;
        }

        public Builder setBloomStroke(BloomStrokeToken bloomStroke) {
            mBloomStroke = bloomStroke;
            return this;
        }

        public MaterialToken build() {
            return new MaterialToken(this);
        }
    }
}
