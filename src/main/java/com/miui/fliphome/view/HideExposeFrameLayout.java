/*
 * A FrameLayout whose only addition is an override of onChildVisibilityChanged that calls straight
 * through to the parent, so it behaves exactly like a plain FrameLayout.
 */
package com.miui.fliphome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that exposes ViewGroup's hidden onChildVisibilityChanged to its subclasses.
 */
public class HideExposeFrameLayout extends FrameLayout {
    public HideExposeFrameLayout(Context context) {
        super(context);
    }

    public HideExposeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onChildVisibilityChanged(View child, int oldVisibility, int newVisibility) {
        super.onChildVisibilityChanged(child, oldVisibility, newVisibility);
    }
}
