/*
 * Stand-in for the platform wallpaper library's AnimatorProgram: the base of the glass animators,
 * which drive a program's reveal value. This is a renderer: with no surface here, a refresh has
 * nothing to redraw.
 */
package com.miui.miwallpaper.opengl;

public abstract class AnimatorProgram {
    protected final AnimImageGLProgram mProgram;

    public AnimatorProgram(AnimImageGLProgram program) {
        mProgram = program;
    }

    /** Asks for the next frame to be drawn. */
    public void refresh() {
    }

    public void resetFrameCount() {
    }

    public abstract void startGlassAnim();

    public abstract void resetGlassAnim();

    public abstract int getEffectType();

    /** The glass kind this animator plays; the same number as its effect type. */
    public int getGlassId() {
        return getEffectType();
    }

    public void onUserUnlock() {
    }
}
