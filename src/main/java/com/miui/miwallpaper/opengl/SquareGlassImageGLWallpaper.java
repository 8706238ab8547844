/*
 * Adds the uniform handles for the normal scale and normal texture, looked up after the base class
 * sets up its own. BufferParam holds default scale and offset values.
 */
package com.miui.miwallpaper.opengl;

public class SquareGlassImageGLWallpaper extends AnimImageGLWallpaper {
    protected static final String U_NORMAL_SCALE = "uNormalScale";
    protected static final String U_NORMAL_TEX = "uNormal";
    protected int uNormalScale;
    protected int uNormal;

    public SquareGlassImageGLWallpaper(ImageGLProgram program) {
        super(program);
    }

    @Override
    protected void setupUniforms() {
        super.setupUniforms();
        uNormalScale = mProgram.getUniformHandle(U_NORMAL_SCALE);
        uNormal = mProgram.getUniformHandle(U_NORMAL_TEX);
    }

    /**
     * Plain defaults; SquareGlassGLProgram reads the normal scales and the x and y scales from its
     * own instance.
     */
    public static class BufferParam {
        public float normalScaleX = 0.17f;
        public float normalScaleY = 0.08f;
        public float scaleX = 1f;
        public float scaleY = 1f;
        public float OffsetX = 0f;
        public float OffsetY = 0f;
    }
}
