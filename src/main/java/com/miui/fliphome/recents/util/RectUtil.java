package com.miui.fliphome.recents.util;

import android.graphics.RectF;

public class RectUtil {
    private RectUtil() {
    }

    /**
     * The smallest rect holding both rects, grown on each side by ratio of its own size. With
     * start (0,0,100,100), end (50,50,200,200) and ratio 0.1 the union (0,0,200,200) grows to
     * (-20,-20,220,220).
     */
    public static RectF generateLeastWrapBoundWithRatio(RectF start, RectF end, float ratio) {
        RectF bound = new RectF(start);
        bound.union(end);
        float dx = bound.width() * ratio;
        float dy = bound.height() * ratio;
        bound.inset(-dx, -dy);
        return bound;
    }
}
