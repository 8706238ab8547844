/*
 * Stand-in for the platform wallpaper library's BlurGLRenderer: one blur pass drawn with the given
 * shaders. This is a renderer: the stand-in draws nothing and owns no texture (uTexture stays 0,
 * which GL ignores when deleting).
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;

public class BlurGLRenderer {
    public int uTexture;

    public BlurGLRenderer(Context context, int vertexShaderRaw, int fragmentShaderRaw) {
    }

    public void drawBlur(int textureId, int width, int height, float radius) {
    }
}
