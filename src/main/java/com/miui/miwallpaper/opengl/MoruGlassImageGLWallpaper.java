/*
 * Looks up the glass shader's extra uniform locations after the parent class has resolved its own.
 * Each handle is stored in a protected field so that drawing code can bind values to it.
 */
package com.miui.miwallpaper.opengl;

public class MoruGlassImageGLWallpaper extends AnimImageGLWallpaper {
    /**
     * Each string must match the uniform name declared in the shader exactly, or the lookup will
     * not find it.
     */
    protected static final String U_DISPLACEMENT = "uDisplacement";
    protected static final String U_LIGHT = "uLight";
    protected static final String U_NORMAL_SCALE_THICK_DIS = "uNormalScaleXYThickDis";
    protected static final String U_NORMAL_OFFSET = "uNormalOffsetXY";
    protected static final String U_ASP_IOR_LIGHT_SHADOW = "uAspIORLightShadow";
    protected static final String U_NORMAL_TEX = "normalTex";
    protected static final String U_DARKNESS = "uDarkness";
    protected static final String U_SURFACE_RATIO = "uSurfaceRatio";

    /**
     * These hold 0, the Java default, until setupUniforms runs, so they are only meaningful after
     * that call.
     */
    protected int uDisplacement;
    protected int uLight;
    protected int uNormalScaleXYThickDis;
    protected int uNormalOffsetXY;
    protected int uAspIORLightShadow;
    protected int normalTex;
    protected int uDarkness;
    protected int uSurfaceRatio;
    protected int uSaturnContrast;

    public MoruGlassImageGLWallpaper(ImageGLProgram program) {
        super(program);
    }

    @Override
    protected void setupUniforms() {
        // The parent's uniforms are resolved first, and the glass-specific handles are added after
        // them.
        super.setupUniforms();
        uDisplacement = mProgram.getUniformHandle(U_DISPLACEMENT);
        uLight = mProgram.getUniformHandle(U_LIGHT);
        uNormalScaleXYThickDis = mProgram.getUniformHandle(U_NORMAL_SCALE_THICK_DIS);
        uNormalOffsetXY = mProgram.getUniformHandle(U_NORMAL_OFFSET);
        uAspIORLightShadow = mProgram.getUniformHandle(U_ASP_IOR_LIGHT_SHADOW);
        normalTex = mProgram.getUniformHandle(U_NORMAL_TEX);
        uDarkness = mProgram.getUniformHandle(U_DARKNESS);
        uSurfaceRatio = mProgram.getUniformHandle(U_SURFACE_RATIO);
        // This name is passed inline and has no matching constant above.
        uSaturnContrast = mProgram.getUniformHandle("uSaturnContrast");
    }

}
