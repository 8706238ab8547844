/*
 * Caches the system animator duration scale in a static field and keeps it current through a
 * settings observer, so isCloseAnimator can answer without querying settings each time.
 * registerAnimatorDurationScaleObserver must be called before the cached value reflects the
 * setting; until then the field stays at 1.
 */
package com.miui.fliphome.recents;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.miui.fliphome.FlipApplication;

public class AnimatorDurationScaleHelper {
    private static final String TAG = "AnimatorDurationScaleHelper";
    /**
     * sAnimatorDurationScale 为0，表示不进行动画
     * */
    private static float sAnimatorDurationScale = 1.0f;
    public static final String ANIMATOR_DURATION_SCALE = "animator_duration_scale";
    /**
     * Its onChange runs on the main looper, so the cached scale is rewritten on the main thread.
     */
    private static final ContentObserver sAnimatorDurationScaleObserver = new ContentObserver(
            new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            updateAnimatorDurationScale();
        }
    };

    public static void registerAnimatorDurationScaleObserver(){
        Log.d(TAG, "registerAnimatorDurationScaleObserver");
        FlipApplication.getInstance().getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(Settings.Global.ANIMATOR_DURATION_SCALE), false,
                sAnimatorDurationScaleObserver);
        updateAnimatorDurationScale();
    }

    private static void updateAnimatorDurationScale() {
        // Falls back to 1 when the global setting is absent.
        sAnimatorDurationScale = Settings.Global.getFloat(
                FlipApplication.getInstance().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1);
        Log.d(TAG, "sAnimatorDurationScale=" + sAnimatorDurationScale);
    }

    public static boolean isCloseAnimator() {
        // The comparison is exact, so only a scale of exactly 0 counts as closed; for example, a
        // scale of 0.5 returns false.
        boolean isClose = sAnimatorDurationScale == 0;
        Log.d(TAG, "isCloseAnimator=" + isClose);
        return isClose;
    }
}
