/*
 * Declares a wallpaper renderer's lifecycle: taking a surface control, surface creation and
 * resize, drawing frames, reporting its surface size, finishing, and dumping its state.
 */
package com.miui.miwallpaper.opengl;

import android.util.Size;
import android.view.SurfaceControl;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public interface GLWallpaperRenderer {
    void setSurfaceControl(SurfaceControl surfaceControl);

    void onSurfaceCreated();

    void onDrawFrame();

    void onSurfaceChanged(int width, int height);

    Size reportSurfaceSize();

    void finish();

    void dump(String prefix, FileDescriptor fd,
              PrintWriter writer, String[] args);
}
