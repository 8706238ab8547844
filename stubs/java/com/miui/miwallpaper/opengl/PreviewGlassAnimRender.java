/*
 * Stand-in for the platform wallpaper library's PreviewGlassAnimRender, which draws a glass effect
 * over a wallpaper preview. This is a renderer: the stand-in keeps the bitmap and draws nothing, so
 * effect, transform and glass settings have nothing to change and there is no frame to capture.
 * getMatrix works out the scale that fills a surface with the bitmap (centre crop), in a 4x4 GL
 * matrix.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;

public class PreviewGlassAnimRender {
    private Bitmap mBitmap;
    private float mInitScaleX = 1f;

    public PreviewGlassAnimRender(Context context, Bitmap bitmap, int effectType) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void onSurfaceCreated() {
    }

    public void onSurfaceChanged(int width, int height) {
        mInitScaleX = getMatrix(mBitmap, width, height)[0];
    }

    public void onDrawFrame() {
    }

    /** [0] and [5] scale x and y so that the bitmap covers a width by height surface. */
    public float[] getMatrix(Bitmap bitmap, int width, int height) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        if (bitmap == null || width <= 0 || height <= 0) {
            return matrix;
        }
        float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        float surfaceRatio = (float) width / height;
        if (bitmapRatio > surfaceRatio) {
            matrix[0] = bitmapRatio / surfaceRatio;
        } else {
            matrix[5] = surfaceRatio / bitmapRatio;
        }
        return matrix;
    }

    public void setTranslate(float x, float y) {
    }

    public void setScale(float x, float y) {
    }

    public void setBitmap(Bitmap bitmap, boolean... options) {
        mBitmap = bitmap;
    }

    public void setEffectType(int effectType) {
    }

    public Bitmap captureScreen() {
        return null;
    }

    public void setDarken(boolean darken) {
    }

    public float getNowInitScaleX() {
        return mInitScaleX;
    }

    public void setGlassWithBlur(boolean withBlur) {
    }

    public float getCurrentInitScaleX(int effectType) {
        return mInitScaleX;
    }

    public void resetGlassState() {
    }

    public void updateGlassEffectAndBlurState(int effectType, boolean withBlur) {
    }
}
