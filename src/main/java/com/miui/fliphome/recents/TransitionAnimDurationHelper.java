/*
 * Lazily created singleton that caches the global transition animation duration ratio, limited to
 * 0..1 and defaulting to 1. The value is read once when the instance is built, through the
 * application's ContentResolver. After registerAnimDurationRatioObserver it is re-read on the main
 * looper whenever the setting changes. getAnimDurationRatio returns the cached value without
 * querying settings.
 */
package com.miui.fliphome.recents;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;

public class TransitionAnimDurationHelper {

    private static final String TAG = "TransitionAnimDurationHelper";

    public static final String TRANSITION_ANIMATION_DURATION_RATIO = "transition_animation_duration_ratio";

    /**
     * Holds 1 until the first read replaces it.
     */
    private float mAnimDurationRatio = 1f;

    private ContentObserver mAnimDurationRatioObserver;

    private static TransitionAnimDurationHelper sInstance;

    private TransitionAnimDurationHelper() {
        updateAnimDurationRatio();
    }

    public static TransitionAnimDurationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TransitionAnimDurationHelper();
        }
        return sInstance;
    }

    public void registerAnimDurationRatioObserver(ContentResolver cr) {
        if (mAnimDurationRatioObserver == null) {
            // Created once and reused, so unregister removes the same observer that was
            // registered.
            mAnimDurationRatioObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    updateAnimDurationRatio();
                }
            };
        }
        cr.registerContentObserver(Settings.Global.getUriFor(TRANSITION_ANIMATION_DURATION_RATIO), false,
                mAnimDurationRatioObserver);
        // Forces a read at registration, so the ratio is current even if the setting changed
        // before the observer existed.
        mAnimDurationRatioObserver.onChange(false);
    }

    public void unregisterAnimDurationRatioObserver(ContentResolver cr) {
        // Any exception from unregistering is swallowed, so the call can be made whatever the
        // registration state.
        try {
            cr.unregisterContentObserver(mAnimDurationRatioObserver);
        } catch (Exception e) {
            // ignore
        }
    }

    private void updateAnimDurationRatio() {
        mAnimDurationRatio = Settings.Global.getFloat(FlipApplication.getInstance().getContentResolver(), TRANSITION_ANIMATION_DURATION_RATIO, 1f);
        // Clamps to 0..1: a stored 1.5 becomes 1, -0.2 becomes 0 and 0.5 stays 0.5.
        mAnimDurationRatio = Math.min(1f, Math.max(0f, mAnimDurationRatio));
        FLLog.w(TAG, "updateDurationRatio:" + "mDurationRatio=" + mAnimDurationRatio);
    }

    public float getAnimDurationRatio() {
        return mAnimDurationRatio;
    }
}
