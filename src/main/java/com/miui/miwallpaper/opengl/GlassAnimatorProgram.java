/*
 * Adds a frame counter to the animator base: mFrame starts at mInterval, 2, and resetFrameCount
 * puts it back there.
 */
package com.miui.miwallpaper.opengl;

public abstract class GlassAnimatorProgram extends AnimatorProgram {
    private final GlassAnimGLProgram mGlassAnimImageGLProgram;

    protected final int mInterval = 2;
    protected final int HIGH_REFRESH_RATE = 120;
    protected int mFrame = mInterval;

    public GlassAnimatorProgram(GlassAnimGLProgram program) {
        super(program);
        mGlassAnimImageGLProgram = program;
    }

    @Override
    public void resetFrameCount() {
        mFrame = mInterval;
    }
}
