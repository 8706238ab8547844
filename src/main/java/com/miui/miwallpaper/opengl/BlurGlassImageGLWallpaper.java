/*
 * Adds two uniform handles to the parent wallpaper draw, looked up by name after the parent's
 * setup; BlurGlassAnimGLProgram writes both each frame.
 */
package com.miui.miwallpaper.opengl;

public class BlurGlassImageGLWallpaper extends AnimImageGLWallpaper {
    protected final String U_SATURN_CONTRAST = "uSaturnContrast";
    protected final String U_BLUR = "rad_texelSize";

    protected int uBlurRad;
    protected int uSaturnContrast;

    public BlurGlassImageGLWallpaper(ImageGLProgram program) {
        super(program);
    }

    @Override
    protected void setupUniforms() {
        super.setupUniforms();
        uBlurRad = mProgram.getUniformHandle(U_BLUR);
        uSaturnContrast = mProgram.getUniformHandle(U_SATURN_CONTRAST);
    }
}
