package com.miui.fliphome.recents.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.Display;
import android.view.RoundedCorner;
import android.view.WindowManager;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.R;

/**
 * Corner radii of the screen (read from the display) and of the task cards. Corners are indexed
 * top-left, top-right, bottom-right, bottom-left and stored for the natural rotation.
 */
public class WindowCornerRadiusUtil {
    private static final int[] POSITIONS = {RoundedCorner.POSITION_TOP_LEFT,
            RoundedCorner.POSITION_TOP_RIGHT, RoundedCorner.POSITION_BOTTOM_RIGHT,
            RoundedCorner.POSITION_BOTTOM_LEFT};
    private static final float[] sNaturalRadii = new float[4];
    private static boolean sLoaded;

    private WindowCornerRadiusUtil() {
    }

    public static synchronized void setWindowRadius(Context context) {
        Display display;
        try {
            // An activity's own display: the launcher may run on the cover screen.
            display = context.getDisplay();
        } catch (UnsupportedOperationException e) {
            display = context.getSystemService(WindowManager.class).getDefaultDisplay();
        }
        int rotation = display.getRotation();
        for (int i = 0; i < 4; i++) {
            RoundedCorner corner = display.getRoundedCorner(POSITIONS[i]);
            // Corner i of the rotated screen is corner (i + rotation) of the natural one.
            sNaturalRadii[(i + rotation) % 4] = corner == null ? 0f : corner.getRadius();
        }
        sLoaded = true;
    }

    /** Fills out (4 values) with the screen's corner radii as seen at the given rotation. */
    public static void getCornerRadii(float[] out, int rotation) {
        ensureLoaded();
        for (int i = 0; i < 4; i++) {
            out[i] = sNaturalRadii[(i + rotation) % 4];
        }
    }

    /**
     * The screen's largest corner radius scaled down to a card, kept within the card radius
     * limits.
     */
    public static int getTaskViewCornerRadius() {
        ensureLoaded();
        Resources res = FlipApplication.getInstance().getResources();
        float windowRadius = Math.max(Math.max(sNaturalRadii[0], sNaturalRadii[1]),
                Math.max(sNaturalRadii[2], sNaturalRadii[3]));
        float radius = windowRadius * res.getFloat(R.dimen.recents_task_rect_scale);
        float min = res.getDimension(R.dimen.recents_task_view_rounded_corners_radius_min);
        float max = res.getDimension(R.dimen.recents_task_view_rounded_corners_radius_max);
        return (int) Math.max(min, Math.min(max, radius));
    }

    private static void ensureLoaded() {
        if (!sLoaded) {
            setWindowRadius(FlipApplication.getInstance());
        }
    }
}
