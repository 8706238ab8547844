/*
 * Stand-in for the platform wallpaper library's MoruGlassAnimGLProgram, the program of the moru
 * glass effect (effect type 1). This is a renderer: like its base, it draws nothing; it shows the
 * wallpaper bitmap it was given and uses the moru uniform handles.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;
import android.graphics.Bitmap;

public class MoruGlassAnimGLProgram extends GlassAnimGLProgram {

    public MoruGlassAnimGLProgram(Context context) {
        super(context);
    }

    @Override
    protected Bitmap getBitmap(boolean isDesktop) {
        return mBitmap;
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        return new MoruGlassImageGLWallpaper(this);
    }
}
