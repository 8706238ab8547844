/*
 * Stand-in for the platform wallpaper library's ImageGLProgram, the GL program that draws a
 * wallpaper image. This is a renderer: the stand-in builds no GL program and issues no GL calls,
 * so every uniform lookup answers -1, the location GL itself gives for an unknown name.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;

public class ImageGLProgram {
    public Context mContext;

    public ImageGLProgram(Context context) {
        mContext = context;
    }

    public int getUniformHandle(String name) {
        return -1;
    }

    /** Makes the program current for the calls that follow; there is no program here. */
    public void useCreateGLProgram() {
    }
}
