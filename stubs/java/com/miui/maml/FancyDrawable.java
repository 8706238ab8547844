/*
 * Stand-in for the animation-markup library's FancyDrawable: a drawable whose content a markup
 * root renders. This one draws nothing; it keeps its root and takes the resume and pause calls.
 */
package com.miui.maml;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class FancyDrawable extends Drawable {
    private final ScreenElementRoot mRoot;

    public FancyDrawable(ScreenElementRoot root) {
        mRoot = root;
    }

    public ScreenElementRoot getRoot() {
        return mRoot;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
