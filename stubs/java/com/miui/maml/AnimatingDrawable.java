/*
 * Stand-in for the animation-markup library's AnimatingDrawable: an animated icon drawable that the
 * library renders. This one draws nothing; it only takes the command and clear calls the app makes.
 */
package com.miui.maml;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class AnimatingDrawable extends Drawable {

    /** Commands drive the markup's animation; with no renderer there is nothing to drive. */
    public void sendCommand(String command) {
    }

    /** Releases the rendered content; the stand-in holds none. */
    public void clear() {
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
