/*
 * Stand-in for the platform wallpaper SDK's MiuiWallpaperManager, the client of the platform's
 * wallpaper service. The stand-in answers from Android's WallpaperManager: colours and previews come
 * from the home (or lock) wallpaper, and the status bar area's mode from the colours of the
 * wallpaper's top strip. Registered callbacks are kept and told, on the main thread, when Android
 * reports a wallpaper change. "which" is a set of flags: 2 means the lock wallpaper, anything else
 * the home one.
 */
package com.miui.miwallpaper;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MiuiWallpaperManager {
    private static final String TAG = "MiuiWallpaperManager";
    /** The SDK level this stand-in answers for: it reports the status bar area separately. */
    private static final int SDK_VERSION_CODE = 300400;
    private static final String KEY_STATUS_BAR = "status_bar_rect_small_screen";
    private static final String WIDGET_BLUR_MODE = "neutral-variant50";
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static MiuiWallpaperManager sInstance;

    private final Context mContext;
    private final WallpaperManager mWallpaperManager;
    private final Map<IMiuiWallpaperManagerCallback, Integer> mCallbacks = new LinkedHashMap<>();
    private final BroadcastReceiver mChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyWallpaperChanged();
        }
    };

    /** Receives the manager once it is ready. */
    public interface InitCallback {
        void onInited(MiuiWallpaperManager manager);
    }

    private MiuiWallpaperManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mWallpaperManager = WallpaperManager.getInstance(mContext);
        mContext.registerReceiver(mChangeReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED),
                Context.RECEIVER_EXPORTED);
    }

    /** Like the service connection it stands for, the manager arrives later, on the main thread. */
    public static void init(Context context, InitCallback callback) {
        MAIN_HANDLER.post(() -> {
            synchronized (MiuiWallpaperManager.class) {
                if (sInstance == null) {
                    sInstance = new MiuiWallpaperManager(context);
                }
            }
            callback.onInited(sInstance);
        });
    }

    public static synchronized void staticDestroy() {
        if (sInstance != null) {
            try {
                sInstance.mContext.unregisterReceiver(sInstance.mChangeReceiver);
            } catch (IllegalArgumentException e) {
                // registered by an earlier Application instance of this process (a test host)
                Log.w(TAG, "staticDestroy: " + e.getMessage());
            }
            sInstance.mCallbacks.clear();
            sInstance = null;
        }
    }

    public WallpaperColors getMiuiWallpaperColors(int which) {
        return mWallpaperManager.getWallpaperColors(toFlag(which));
    }

    public void registerWallpaperChangeListener(IMiuiWallpaperManagerCallback callback, int which) {
        synchronized (mCallbacks) {
            mCallbacks.put(callback, which);
        }
    }

    public void unRegisterWallpaperChangeListener(IMiuiWallpaperManagerCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    public int getMiuiWallpaperSdkVersionCode() {
        return SDK_VERSION_CODE;
    }

    /**
     * Maps KEY_STATUS_BAR to 0 when the top strip of the wallpaper is light (dark text reads on it)
     * and to 1 when it is dark. Empty when there is no wallpaper bitmap.
     *
     * @param includeStatusBar an SDK option; the status bar key is always given
     * @param options          an SDK option that callers pass as null
     */
    public Map<String, Integer> getMiuiLockPartWallpaperIsDeep(int which, boolean includeStatusBar, Object options) {
        Map<String, Integer> result = new HashMap<>();
        Bitmap bitmap = getMiuiWallpaperPreview(which);
        if (bitmap == null) {
            return result;
        }
        int statusBarHeight = 0;
        int id = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id != 0) {
            statusBarHeight = mContext.getResources().getDimensionPixelSize(id);
        }
        int stripHeight = Math.max(1, Math.min(bitmap.getHeight(), statusBarHeight));
        Bitmap strip = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), stripHeight);
        boolean light = (WallpaperColors.fromBitmap(strip).getColorHints()
                & WallpaperColors.HINT_SUPPORTS_DARK_TEXT) != 0;
        result.put(KEY_STATUS_BAR, light ? 0 : 1);
        return result;
    }

    /** The wallpaper scaled to fit the screen of the given context. */
    public Bitmap getFitScreenWallpaperPreview(Context context, int which) {
        Bitmap bitmap = getMiuiWallpaperPreview(which);
        if (bitmap == null) {
            return null;
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        if (width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Null when there is no bitmap wallpaper or the wallpaper service can't be reached. */
    public Bitmap getMiuiWallpaperPreview(int which) {
        try {
            Drawable drawable = mWallpaperManager.getDrawable(toFlag(which));
            return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        } catch (RuntimeException e) {
            Log.w(TAG, "no wallpaper bitmap", e);
            return null;
        }
    }

    private static int toFlag(int which) {
        return which == WallpaperManager.FLAG_LOCK ? WallpaperManager.FLAG_LOCK : WallpaperManager.FLAG_SYSTEM;
    }

    private void notifyWallpaperChanged() {
        Map<IMiuiWallpaperManagerCallback, Integer> callbacks;
        synchronized (mCallbacks) {
            callbacks = new LinkedHashMap<>(mCallbacks);
        }
        for (Map.Entry<IMiuiWallpaperManagerCallback, Integer> entry : callbacks.entrySet()) {
            int which = entry.getValue();
            try {
                entry.getKey().onWallpaperChanged(getMiuiWallpaperColors(which), WIDGET_BLUR_MODE, which);
                entry.getKey().onPartColorComputeComplete(new HashMap<>(),
                        getMiuiLockPartWallpaperIsDeep(which, true, null), which);
            } catch (RemoteException e) {
                Log.w(TAG, "callback failed", e);
            }
        }
    }
}
