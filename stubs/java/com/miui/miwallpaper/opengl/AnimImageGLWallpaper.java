/*
 * Stand-in for the platform wallpaper library's AnimImageGLWallpaper: the uniform and attribute
 * handles of one glass program. This is a renderer: the stand-in looks the shared handles up
 * through its program and binds no vertex data.
 */
package com.miui.miwallpaper.opengl;

public class AnimImageGLWallpaper {
    protected static final String U_SCALE_OFFSET = "uScaleOffset";
    protected static final String U_SCALE_CENTER = "uScaleCenter";

    protected ImageGLProgram mProgram;
    protected int mTextureId;
    protected int uScaleOffset;
    protected int uScaleCenter;

    public AnimImageGLWallpaper(ImageGLProgram program) {
        mProgram = program;
    }

    protected void setupAttributes() {
    }

    protected void setupUniforms() {
        uScaleOffset = mProgram.getUniformHandle(U_SCALE_OFFSET);
        uScaleCenter = mProgram.getUniformHandle(U_SCALE_CENTER);
    }
}
