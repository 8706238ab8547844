package com.miui.fliphome.recents.views;

import android.content.res.Resources;

/**
 * Maps the vertical drag on a card to its Y translation, alpha and scale. Up follows the finger
 * while the card shrinks and fades; down is a damped pull whose limit reaches past the lock
 * distance only when locking is allowed.
 */
public class VerticalSwipe {
    /** Size lost over a drag of one card height. */
    private static final float MAX_SCALE_LOSS = 0.4f;
    private static final float MAX_ALPHA_LOSS = 0.5f;
    /** Limit of the downward pull as a fraction of the card height. */
    private static final float PULL_LIMIT_LOCK = 0.15f;
    private static final float PULL_LIMIT = 0.05f;

    private final int mHeight;
    private final float mPullLimit;
    private float mCurTransY;
    private float mCurAlpha = 1f;
    private float mCurScale = 1f;

    public VerticalSwipe(int width, int height, boolean canLock) {
        mHeight = Math.max(height, 1);
        mPullLimit = mHeight * (canLock ? PULL_LIMIT_LOCK : PULL_LIMIT);
    }

    /** Distance a dismissed card travels: the screen height. */
    public static float getAsScreenHeightWhenDismiss() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public void calculate(float delta) {
        if (delta < 0f) {
            float progress = Math.min(1f, -delta / mHeight);
            mCurTransY = delta;
            mCurScale = 1f - MAX_SCALE_LOSS * progress;
            mCurAlpha = 1f - MAX_ALPHA_LOSS * progress;
        } else {
            // Approaches the limit smoothly: a pull of one limit gives about 63% of it.
            mCurTransY = mPullLimit == 0f ? 0f : (float) (mPullLimit * (1 - Math.exp(-delta / mPullLimit)));
            mCurScale = 1f;
            mCurAlpha = 1f;
        }
    }

    public float getCurTransY() {
        return mCurTransY;
    }

    public float getCurAlpha() {
        return mCurAlpha;
    }

    public float getCurScale() {
        return mCurScale;
    }
}
