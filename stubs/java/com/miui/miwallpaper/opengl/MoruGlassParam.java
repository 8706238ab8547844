/*
 * Stand-in for the platform wallpaper library's MoruGlassParam: the glass kinds with their effect
 * type numbers. Only the prism kind, which needs mipmapped textures, is named by the code here; its
 * number is one the other effects (1, 3, 4) don't use.
 */
package com.miui.miwallpaper.opengl;

public enum MoruGlassParam {
    PRISM(2);

    public final int index;

    MoruGlassParam(int index) {
        this.index = index;
    }
}
