/*
 * Keeps the launcher home screen in step with the wallpaper's light or dark state. Construction
 * starts a background thread, gets the shared wallpaper compat instance, registers both wallpaper
 * callbacks and runs one refresh at once on the calling thread. Later refreshes come from the
 * wallpaper service callbacks and run on the background thread, debounced. Each refresh stores the
 * new colour state and then notifies listeners on the main thread.
 */
package com.miui.fliphome.wallpaper;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;

import java.util.ArrayList;
import java.util.Map;

public class DesktopWallpaperManager implements IMiuiWallpaperInitCallback {

    public static final String TAG = "DesktopWallpaperManager";

    public WallpaperManagerCompat mWallpaperManagerCompat;
    private final ArrayList<WallpaperColorChangedListener> mWallpaperColorChangedListeners = new ArrayList<>();
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Refresh step: updates the shared colour info from the small home screen colours and stores
     * the desktop colour mode. Notification goes last so the main-thread listener calls are posted
     * only after both values are written.
     */
    private Runnable mAdaptHomeToWallpaperRunnable = new Runnable() {
        @Override
        public void run() {
            WallpaperColorInfo.getInstance().update(mWallpaperManagerCompat.getWallpaperColors(WallpaperManagerCompat.MI_WALLPAPER_WHICH_SMALL_HOME));
            WallpaperUtils.setCurrentWallpaperColorMode(mWallpaperManagerCompat.getDesktopWallpaperInfo().getColorMode());
            notifyWallpaperColorChanged();
            FLLog.fi(TAG, "run - " + WallpaperUtils.hasAppliedDarkWallpaper());
        }
    };
    /**
     * Background thread for debounced refreshes; it is started in the constructor and never
     * stopped here.
     */
    private HandlerThread mHandlerThread = new HandlerThread(TAG);
    private Handler mHandler;

    public DesktopWallpaperManager() {
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        if (mWallpaperManagerCompat == null) {
            mWallpaperManagerCompat = WallpaperManagerCompat.getInstance(FlipApplication.getInstance());
            initMiuiWallpaperManager();
        }
        // The first refresh runs synchronously, so the colour state is set before the constructor
        // returns.
        mAdaptHomeToWallpaperRunnable.run();
    }

    private void initMiuiWallpaperManager() {
        mWallpaperManagerCompat.initMiuiWallpaperManager(new MiuiWallpaperManagerCallback(this), this);
    }

    /**
     * Debounces refreshes: any pending run is dropped and a new one is queued 50 ms later. For
     * example, three calls 20 ms apart lead to a single refresh, 50 ms after the last call.
     */
    public void adaptHomeToWallpaperAsync() {
        mHandler.removeCallbacks(mAdaptHomeToWallpaperRunnable);
        mHandler.postDelayed(mAdaptHomeToWallpaperRunnable, 50);
    }

    /**
     * A non-null listener is immediately sent the current dark state on the main thread, then
     * again on every later change.
     */
    public void addOnWallpaperColorChangedListener(WallpaperColorChangedListener listener) {
        if (listener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FLLog.fi(TAG, "addOnWallpaperColorChangedListener=" + WallpaperUtils.hasAppliedDarkWallpaper());
                    listener.onWallpaperColorChanged(WallpaperUtils.hasAppliedDarkWallpaper());
                }
            });
        }
        mWallpaperColorChangedListeners.add(listener);
    }

    public void removeWallpaperColorChangedListener(WallpaperColorChangedListener listener) {
        mWallpaperColorChangedListeners.remove(listener);
    }

    /**
     * Listeners are called on the main thread and each gets the same current dark state.
     */
    private void notifyWallpaperColorChanged() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WallpaperColorChangedListener l : mWallpaperColorChangedListeners) {
                    FLLog.fi(TAG, "notifyWallpaperColorChanged=" + WallpaperUtils.hasAppliedDarkWallpaper());
                    l.onWallpaperColorChanged(WallpaperUtils.hasAppliedDarkWallpaper());
                }
            }
        });
    }

    public Map<String, Integer> getWallpaperPalette(Rect rect) {
        return mWallpaperManagerCompat.getMiuiWallpaperPalette(rect);
    }

    /**
     * Called once the MIUI wallpaper manager finishes initialising; it schedules a refresh through
     * the debounce path.
     */
    @Override
    public void miuiWallpaperInited() {
        adaptHomeToWallpaperAsync();
    }
}
