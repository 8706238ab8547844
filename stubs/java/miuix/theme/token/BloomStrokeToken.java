// Stand-in for the UI library's BloomStrokeToken: the edge stroke colors of a glass material.
package miuix.theme.token;

public class BloomStrokeToken {
    public static final BloomStrokeToken Glass_Stroke_Big_Light = new BloomStrokeToken(0x66FFFFFF);
    public static final BloomStrokeToken Glass_Stroke_Big_Dark = new BloomStrokeToken(0x26FFFFFF);

    private final int[] mColors;

    public BloomStrokeToken(int... colors) {
        mColors = colors;
    }

    public int[] getColors() {
        return mColors;
    }
}
