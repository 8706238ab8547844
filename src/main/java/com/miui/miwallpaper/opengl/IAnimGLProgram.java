/*
 * Declares the keyguard wallpaper operations of an animated GL program: user unlock, showing with
 * an animated flag and reason code, hiding, finishing and dumping state.
 */
package com.miui.miwallpaper.opengl;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public interface IAnimGLProgram {
    void onUserUnlock();

    void showKeyguardWallpaper(boolean animated, int reason);

    void hideKeyguardWallpaper();

    void finish();

    void dump(String prefix, FileDescriptor fd,
              PrintWriter writer, String[] args);
}
