/*
 * Feeds the square glass fragment shader the uniforms it adds on top of the base glass program.
 * Each frame it sends a scale and offset, a normal scale and texture unit 1 for the normal
 * texture. The uniform handles come from the SquareGlassImageGLWallpaper made in
 * getImageGLWallpaper, so that call must come before onDrawFrame. mReveal, driven by
 * SquareGlassAnimatorProgram, sets the scale while the reveal runs.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.miui.wallpaperglassshader.jar.R;

public class SquareGlassGLProgram extends GlassAnimGLProgram {
    private final SquareGlassImageGLWallpaper.BufferParam mBufferParam = new SquareGlassImageGLWallpaper.BufferParam();
    private SquareGlassImageGLWallpaper mSquareGlassImageGLWallpaper;
    private int mRectTex;
    private float mNowScaleX = mBufferParam.normalScaleX;
    private TextureConfig mTextureConfig = new TextureConfig();

    public SquareGlassGLProgram(Context context) {
        super(context);

    }

    @Override
    protected Bitmap getBitmap(boolean isVideo) {
        return mBitmap;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);
        // Scales the normal map to the surface width against a 1080 reference. For example, width
        // 1080 keeps 0.17, while width 2160 gives 0.085.
        mNowScaleX = mBufferParam.normalScaleX / (width*1.f/1080);
    }

    @Override
    public void onDrawFrame() {
        super.onDrawFrame();
        GLES20.glUniform4f(mSquareGlassImageGLWallpaper.uScaleOffset,
                getNowScale(mScaleX, mBufferParam.scaleX, mReveal), getNowScale(mScaleY, mBufferParam.scaleY, mReveal),
                mTranslateX, mTranslateY);
        // Dividing by MVP entries 0 and 5, the x and y scale terms, offsets the projection's
        // scaling of the normal lookup.
        GLES20.glUniform4f(mSquareGlassImageGLWallpaper.uNormalScale, mNowScaleX / mMVPMatrix[0],
                mBufferParam.normalScaleY / mMVPMatrix[5], 0f, 0f);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mRectTex);
        // 1 matches GL_TEXTURE1, the unit mRectTex was just bound to.
        GLES20.glUniform1i(mSquareGlassImageGLWallpaper.uNormal, 1);
    }

    /**
     * An explicit nonzero scale wins, with the scale centre at the origin. Otherwise the centre is
     * 0.5,0.5 and the result is 1/(def+0.03-0.03*animScale). With def 1, animScale 0 gives about
     * 0.971 and animScale 1 gives 1. An animScale of -1 gives 1/def. It is called for x, then y,
     * and both calls set uScaleCenter, so the y call's centre is the one that stays.
     */
    public float getNowScale(float scale, float def, float animScale) {
        float now;
        if (scale != 0) {
            GLES20.glUniform2f(mSquareGlassImageGLWallpaper.uScaleCenter, 0f, 0f);
            now = scale;
        } else if (animScale != -1) {
            GLES20.glUniform2f(mSquareGlassImageGLWallpaper.uScaleCenter, 0.5f, 0.5f);
            now = 1f / (def + 0.03f - 0.03f * animScale);
        } else {
            GLES20.glUniform2f(mSquareGlassImageGLWallpaper.uScaleCenter, 0.5f, 0.5f);
            now = 1f / def;
        }
        return now;
    }

    @Override
    public AnimImageGLWallpaper getImageGLWallpaper() {
        // Makes a new wrapper on every call and keeps it; onDrawFrame uses the uniform handles of
        // the latest one.
        mSquareGlassImageGLWallpaper = new SquareGlassImageGLWallpaper(this);
        return mSquareGlassImageGLWallpaper;
    }

    @Override
    public void onSurfaceCreated(Bitmap bitmap) {
        super.onSurfaceCreated(bitmap);
        // getBitmap returns this bitmap for both image and video.
        mBitmap = bitmap;
    }


    @Override
    protected int getFragmentShader() {
        return R.raw.square_fragment_shader;
    }
}
