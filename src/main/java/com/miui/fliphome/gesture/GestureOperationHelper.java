/*
 * Works out swipe directions from raw touch offsets and keeps the screen-wide bottom touch strip
 * that the predefined bottom gestures test against. initRegion must run first, because until the
 * strip is set hasInit is false, getDirection returns SWIPE_DIRECTION_NONE and updateRegion does
 * nothing. updateRegion resizes the same RectF for each display rotation. The three BOTTOM_1
 * gestures hold that same RectF, so they always test against its current bounds.
 */
package com.miui.fliphome.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.Surface;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.utils.DeviceConfig;

import java.util.HashMap;

public class GestureOperationHelper {
    private static final String TAG = "GestureOperationHelper";
    /**
     * NONE means no direction was found yet, or the helper is not initialised; INVALID means the
     * pointers disagree.
     */
    public static int SWIPE_DIRECTION_NONE = -10;
    public static int SWIPE_DIRECTION_INVALID = -1;
    public static int SWIPE_DIRECTION_UP = 1;
    public static int SWIPE_DIRECTION_DOWN = 2;
    public static int SWIPE_DIRECTION_LEFT = 3;
    public static int SWIPE_DIRECTION_RIGHT = 4;

    public static RectF REGION_BOTTOM = new RectF();
    public static float sBottomRegionHeight;


    public static boolean hasInit() {
        // The strip starts as an empty RectF and stays empty until initRegion sets it, so
        // emptiness marks the uninitialised state.
        return !REGION_BOTTOM.isEmpty();
    }

    public static void initRegion(Context context) {
        if (hasInit()) return;
        sBottomRegionHeight = 97.5F;
        int displayHeight;
        int displayWidth;

        displayHeight = DeviceConfig.INSTANCE.getDeviceHeight();
        displayWidth = DeviceConfig.INSTANCE.getDeviceWidth();

        // RectF.contains excludes the bottom edge, so the extra 1 lets a touch on the last row, at
        // y equal to the display height, still count.
        REGION_BOTTOM.set(0, displayHeight - sBottomRegionHeight, displayWidth, displayHeight + 1);
        FLLog.d(TAG, "initRegion   displayWidth = " + displayWidth + "   displayHeight = " + displayHeight + "   bottomRegionHeight = "
                + sBottomRegionHeight + "   REGION_BOTTOM = " + REGION_BOTTOM);
    }

    public static void updateRegion(int rotation) {
        if (!hasInit()) return;
        int displayHeight;
        int displayWidth;
        // In landscape the device's width and height swap roles, so the strip spans the longer
        // side and sits above the shorter one.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            displayHeight = DeviceConfig.INSTANCE.getDeviceWidth();
            displayWidth = DeviceConfig.INSTANCE.getDeviceHeight();
        } else {
            displayHeight = DeviceConfig.INSTANCE.getDeviceHeight();
            displayWidth = DeviceConfig.INSTANCE.getDeviceWidth();
        }

        REGION_BOTTOM.set(0, displayHeight - sBottomRegionHeight, displayWidth, displayHeight + 1);
        FLLog.d(TAG, "updateRegion   displayWidth = " + displayWidth + "   displayHeight = " + displayHeight + "   bottomRegionHeight = "
                + sBottomRegionHeight + "   REGION_BOTTOM = " + REGION_BOTTOM + "   rotation = " + rotation);

    }

    /**
     * The map keys are passed to getRawX and getRawY as pointer indices. All pointers must agree
     * on a direction, or INVALID is returned. An empty map returns NONE.
     */
    public static int getDirection(final HashMap<Integer, PointF> downPoints,
                                    MotionEvent event) {
        if (!hasInit()) return SWIPE_DIRECTION_NONE;
        int dir = SWIPE_DIRECTION_NONE;
        for (Integer pointerIndex : downPoints.keySet()) {
            PointF from = downPoints.get(pointerIndex);
            float x = event.getRawX(pointerIndex);
            float y = event.getRawY(pointerIndex);

            int dir1 = getDirection(x - from.x, y - from.y);
            if (dir == SWIPE_DIRECTION_NONE) {
                dir = dir1;
            } else if (dir != dir1) {
                return SWIPE_DIRECTION_INVALID;
            }
        }
        return dir;
    }

    // Vertical swipe once the vertical offset exceeds a third of the horizontal offset
    public static int getDirection(float dx, float dy) {
        // For example, dx 30 and dy 11 gives 11 > 10, which is vertical, so the result is DOWN. A
        // zero offset fails both tests and falls through to LEFT.
        if (Math.abs(dy) > Math.abs(dx) / 3) {
            if (dy < 0f) {
                return SWIPE_DIRECTION_UP;
            } else {
                return SWIPE_DIRECTION_DOWN;
            }
        } else {
            if (dx > 0f) {
                return SWIPE_DIRECTION_RIGHT;
            } else {
                return SWIPE_DIRECTION_LEFT;
            }
        }
    }

    /**
     * REGION_BOTTOM is declared above, so it already exists when these gestures are built. They
     * keep the same object that initRegion and updateRegion change in place.
     */
    public static GestureOperation BOTTOM_1_UP = new GestureOperation(REGION_BOTTOM, 1, SWIPE_DIRECTION_UP);
    public static GestureOperation BOTTOM_1_LEFT = new GestureOperation(REGION_BOTTOM, 1, SWIPE_DIRECTION_LEFT);
    public static GestureOperation BOTTOM_1_RIGHT = new GestureOperation(REGION_BOTTOM, 1, SWIPE_DIRECTION_RIGHT);
}
