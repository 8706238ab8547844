/*
 * Stand-in for the platform wallpaper library's AnimImageGLProgram: the base of the animated glass
 * programs, holding the wallpaper bitmap, the surface size and the image transform. This is a
 * renderer: the stand-in keeps that state for its subclasses and draws nothing itself.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.Matrix;

public abstract class AnimImageGLProgram extends ImageGLProgram {
    protected Bitmap mBitmap;
    protected final Rect mScreenSize = new Rect();
    protected float mScaleX;
    protected float mScaleY;
    protected float mTranslateX;
    protected float mTranslateY;
    /** Model-view-projection matrix; [0] and [5] are the x and y scale. */
    protected final float[] mMVPMatrix = new float[16];
    protected AnimImageGLWallpaper mImageGLWallpaper;

    public AnimImageGLProgram(Context context) {
        super(context);
        Matrix.setIdentityM(mMVPMatrix, 0);
    }

    public void onSurfaceCreated(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageGLWallpaper = getImageGLWallpaper();
    }

    public void onSurfaceChanged(int width, int height) {
        mScreenSize.set(0, 0, width, height);
    }

    public void onDrawFrame() {
    }

    public abstract AnimImageGLWallpaper getImageGLWallpaper();

    /** Raw resource of the vertex shader; 0 means the library's default. */
    protected int getVertexShader() {
        return 0;
    }

    /** Raw resource of the fragment shader; 0 means the library's default. */
    protected int getFragmentShader() {
        return 0;
    }

    protected void disposeTexture() {
    }

    protected void updateTexture(Bitmap bitmap, TextureConfig config) {
        mBitmap = bitmap;
    }
}
