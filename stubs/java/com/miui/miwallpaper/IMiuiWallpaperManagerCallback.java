/*
 * Stand-in for the platform wallpaper SDK's IMiuiWallpaperManagerCallback, the binder interface
 * through which the wallpaper service reports changes. The stand-in MiuiWallpaperManager calls it
 * in-process, so Stub is a plain Binder with no transaction code.
 */
package com.miui.miwallpaper;

import android.app.WallpaperColors;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IMiuiWallpaperManagerCallback extends IInterface {

    void onWallpaperChanged(WallpaperColors colors, String widgetBlurMode, int which) throws RemoteException;

    /**
     * @param partColors      colours of parts of the wallpaper
     * @param statusBarColors the status bar area's colour mode per key, such as
     *                        "status_bar_rect_small_screen"
     */
    void onPartColorComputeComplete(Map partColors, Map statusBarColors, int which) throws RemoteException;

    abstract class Stub extends Binder implements IMiuiWallpaperManagerCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
