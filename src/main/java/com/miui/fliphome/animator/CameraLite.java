package com.miui.fliphome.animator;

import android.graphics.PointF;

class CameraLite {
    private static final float CAMERA_DEGREE = 30f;
    private static final PointF POINT_2D = new PointF();

    private CameraLite() {}

    /**
     * Chose 30 degree for default camera angle. So that the camera distance can be calculated
     * by `tan(30 / 2) = (width / 2) / distance`
     *
     * @return Suitable camera distance
     */
    public static float getCameraDistance() {
        // With a width of 1080: 540 / tan(15°) ≈ 540 / 0.268 ≈ 2015.
        return (float) ((AnimatorDeviceConfig.getScreenWidth() / 2f) / Math.tan(Math.toRadians(CAMERA_DEGREE) / 2));
    }

    /**
     * Translate 3d value to 2d.
     *
     * @param val
     * @param z
     * @return the target value in 2d
     */
    public static float valueTo2D(float val, float z) {
        // This reduces to val · d / (z + d), where d is the camera distance. z = 0 keeps val, z =
        // d halves it, and z = -d divides by zero.
        float cameraZ = z + getCameraDistance();
        float scale = (AnimatorDeviceConfig.getScreenWidth() / 2f) * (cameraZ) / getCameraDistance();
        return (AnimatorDeviceConfig.getScreenWidth() / 2f) * val / scale;
    }

    public static PointF to2D(float x, float y, float z) {
        float cameraZ = z + getCameraDistance();
        float scaleX = (AnimatorDeviceConfig.getScreenWidth() / 2f) * (cameraZ) / getCameraDistance();
        float scaleY = (AnimatorDeviceConfig.getScreenHeight() / 2f) * (cameraZ) / getCameraDistance();
        // A single shared PointF is returned and overwritten on every call, so copy it before
        // calling again if it is still needed.
        POINT_2D.set((AnimatorDeviceConfig.getScreenWidth() / 2f) * x / scaleX, (AnimatorDeviceConfig.getScreenHeight() / 2f) * y / scaleY);
        return POINT_2D;
    }
}
