/*
 * Rect arithmetic with no state. getMiddleRect builds a new rect. The scale helpers change the
 * given rect in place.
 */
package com.miui.fliphome.gesture.util;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rect helpers of the gesture animations.
 */
public class Utilities {

    private Utilities() {}

    /**
     * The rect halfway between a and b, edge by edge.
     */
    public static RectF getMiddleRect(RectF a, RectF b) {
        // Example: a.left 0 and b.left 100 give 50; each edge is averaged the same way.
        return new RectF((a.left + b.left) / 2f, (a.top + b.top) / 2f,
                (a.right + b.right) / 2f, (a.bottom + b.bottom) / 2f);
    }

    /**
     * Scales the rect in place about its centre.
     */
    public static void scaleRectAboutCenter(Rect r, float scale) {
        if (scale != 1.0f) {
            int cx = r.centerX();
            int cy = r.centerY();
            // Moving the centre to the origin makes plain multiplication scale about the centre.
            // Example: (0,0,100,50) at 0.5 has centre (50,25) and becomes (-50,-25,50,25). It
            // scales to (-25,-12,25,13), since Math.round rounds halves up. It moves back to
            // (25,13,75,38).
            r.offset(-cx, -cy);
            r.left = Math.round(r.left * scale);
            r.top = Math.round(r.top * scale);
            r.right = Math.round(r.right * scale);
            r.bottom = Math.round(r.bottom * scale);
            r.offset(cx, cy);
        }
    }

    public static void scaleRectAboutCenter(RectF r, float scale) {
        if (scale != 1.0f) {
            float cx = r.centerX();
            float cy = r.centerY();
            r.offset(-cx, -cy);
            // Unlike the Rect version there is no rounding, so the centre is kept exactly.
            r.left *= scale;
            r.top *= scale;
            r.right *= scale;
            r.bottom *= scale;
            r.offset(cx, cy);
        }
    }
}
