// Stand-in for the UI library's ColorBlendToken: the colors a material blends over its blur.
package miuix.theme.token;

public class ColorBlendToken {
    public static final ColorBlendToken Pured_Thin_Light = new ColorBlendToken(0x99FFFFFF);
    public static final ColorBlendToken Pured_Thick_Dark = new ColorBlendToken(0xB3000000);

    private final int[] mColors;

    public ColorBlendToken(int... colors) {
        mColors = colors;
    }

    public int[] getColors() {
        return mColors;
    }
}
