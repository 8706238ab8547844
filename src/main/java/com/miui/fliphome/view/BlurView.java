/*
 * Gives the view a window background-blur drawable whose radius and black tint can change at any
 * time. The drawable exists only while the view is attached: onAttachedToWindow takes it from the
 * view root and sets it as the background, and onDetachedFromWindow drops it. apply pushes the
 * stored radius and dimming into the drawable whenever one exists, so values set while detached
 * take effect on the next attach.
 */
package com.miui.fliphome.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewRootImpl;

import com.android.internal.graphics.drawable.BackgroundBlurDrawable;

/**
 * Blurs what lies behind it (cross-window background blur) and darkens it by a dimming amount
 * from 0 (none) to 1 (black).
 */
public class BlurView extends View {
    private BackgroundBlurDrawable mBlurDrawable;
    private int mBlurRadius;
    private float mDimming;

    public BlurView(Context context) {
        super(context);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewRootImpl viewRoot = getViewRootImpl();
        // The check on mBlurDrawable keeps a second attach callback from replacing a drawable that
        // is already the background.
        if (viewRoot != null && mBlurDrawable == null) {
            mBlurDrawable = viewRoot.createBackgroundBlurDrawable();
            setBackground(mBlurDrawable);
            apply();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setBackground(null);
        mBlurDrawable = null;
    }

    public int getCurrentBlur() {
        return mBlurRadius;
    }

    public Float getCurrentDimming() {
        return mDimming;
    }

    public void setBlurRadius(int radius) {
        mBlurRadius = radius;
        apply();
    }

    public void setDimming(float dimming) {
        // Out-of-range input is clamped, so 1.7 stores 1 and -0.2 stores 0.
        mDimming = Math.max(0f, Math.min(1f, dimming));
        apply();
    }

    private void apply() {
        if (mBlurDrawable != null) {
            mBlurDrawable.setBlurRadius(mBlurRadius);
            // The alpha comes from the dimming: 0.5 gives round(127.5) = 128, which lays a
            // half-transparent black over the blur.
            mBlurDrawable.setColor(Color.argb(Math.round(mDimming * 255), 0, 0, 0));
        }
        invalidate();
    }
}
