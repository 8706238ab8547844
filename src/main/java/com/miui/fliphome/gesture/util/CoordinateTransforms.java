package com.miui.fliphome.gesture.util;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;

import com.miui.fliphome.utils.DeviceConfig;

/**
 * Maps rects between the coordinates of the display at two rotations. The display's size at
 * rotation 0 is DeviceConfig's device width and height.
 */
public class CoordinateTransforms {

    private CoordinateTransforms() {}

    /**
     * A new rect: rect, given at display rotation fromRot, as seen at display rotation toRot.
     */
    public static RectF transformCoordinate(int fromRot, int toRot, RectF rect) {
        RectF result = new RectF(rect);
        if (fromRot != toRot) {
            getTransform(fromRot, toRot).mapRect(result);
        }
        return result;
    }

    public static Rect transformCoordinate(int fromRot, int toRot, Rect rect) {
        Rect result = new Rect(rect);
        if (fromRot != toRot) {
            transformRect(getTransform(fromRot, toRot), result, null);
        }
        return result;
    }

    private static Matrix getTransform(int fromRot, int toRot) {
        int width = DeviceConfig.INSTANCE.getDeviceWidth();
        int height = DeviceConfig.INSTANCE.getDeviceHeight();
        boolean fromSideways = fromRot == Surface.ROTATION_90 || fromRot == Surface.ROTATION_270;
        Matrix matrix = new Matrix();
        transformToRotation(fromRot, toRot, fromSideways ? height : width,
                fromSideways ? width : height, matrix);
        return matrix;
    }

    /**
     * Sets out to the transform from rotation from to rotation to, for a display that is w x h at
     * rotation from.
     */
    public static void transformToRotation(int from, int to, int w, int h, Matrix out) {
        switch ((to - from + 4) % 4) {
            case Surface.ROTATION_90:
                out.setRotate(270);
                out.postTranslate(0, w);
                break;
            case Surface.ROTATION_180:
                out.setRotate(180);
                out.postTranslate(w, h);
                break;
            case Surface.ROTATION_270:
                out.setRotate(90);
                out.postTranslate(h, 0);
                break;
            default:
                out.reset();
                break;
        }
    }

    /**
     * Maps rect through the transform into out, or into rect itself when out is null.
     */
    public static void transformRect(Matrix transform, Rect rect, Rect out) {
        RectF mapped = new RectF(rect);
        transform.mapRect(mapped);
        (out != null ? out : rect).set(Math.round(mapped.left), Math.round(mapped.top),
                Math.round(mapped.right), Math.round(mapped.bottom));
    }
}
