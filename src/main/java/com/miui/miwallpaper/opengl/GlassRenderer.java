/*
 * Connects GLSurfaceView's renderer callbacks to a PreviewGlassAnimRender, which does the drawing,
 * and to a list of registered listeners. Each callback runs the preview first and then each
 * listener in registration order, so listeners run after the preview has drawn. The remaining
 * methods pass settings and queries straight through to the preview renderer.
 */
package com.miui.miwallpaper.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlassRenderer implements GLSurfaceView.Renderer {

    private PreviewGlassAnimRender mPreviewGlassAnimRender;
    private ArrayList<IRenderListener> mRenderListeners = new ArrayList<>();
    public float initTranslateX;
    public float initTranslateY;
    public float initScaleXI;
    public float initScaleYI;

    public interface IRenderListener {
        /**
         * The default no-ops mean a listener has to implement only onDrawFrame.
         */
        default void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {}
        default void onSurfaceChanged(GL10 gl10, int width, int height) {}
        void onDrawFrame(GL10 gl10);
    }

    public GlassRenderer(Context context, Bitmap bitmap, int effectType) {
        mPreviewGlassAnimRender = new PreviewGlassAnimRender(context, bitmap, effectType);
    }

    public Bitmap getBitmap() {
        return mPreviewGlassAnimRender.getBitmap();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        mPreviewGlassAnimRender.onSurfaceCreated();
        for(IRenderListener iRenderListener : mRenderListeners) {
            iRenderListener.onSurfaceCreated(gl10, eglConfig);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        mPreviewGlassAnimRender.onSurfaceChanged(width, height);
        for(IRenderListener iRenderListener : mRenderListeners) {
            iRenderListener.onSurfaceChanged(gl10, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        mPreviewGlassAnimRender.onDrawFrame();
        for(IRenderListener iRenderListener : mRenderListeners) {
            iRenderListener.onDrawFrame(gl10);
        }
    }

    public float[] getMatrix(Bitmap bitmap, int width, int height) {
        return mPreviewGlassAnimRender.getMatrix(bitmap, width, height);
    }

    public void setTranslate(float x, float y) {
        mPreviewGlassAnimRender.setTranslate(x, y);
    }

    public void setScale(float x, float y) {
        mPreviewGlassAnimRender.setScale(x, y);
    }

    /**
     * The varargs flags reach the preview renderer as an array, which is empty when none are
     * given.
     */
    public void setBitmap(Bitmap bitmap, boolean... options) {
        mPreviewGlassAnimRender.setBitmap(bitmap, options);
    }

    public void setEffectType(int effectType) {
        mPreviewGlassAnimRender.setEffectType(effectType);
    }

    public Bitmap captureScreen() {
        return mPreviewGlassAnimRender.captureScreen();
    }

    public void updateIsDarken(boolean darken) {
        mPreviewGlassAnimRender.setDarken(darken);
    }

    public float getNowInitScaleX() {
        return mPreviewGlassAnimRender.getNowInitScaleX();
    }

    public void setGlassWithBlur(boolean z) {
        mPreviewGlassAnimRender.setGlassWithBlur(z);
    }

    public float getCurrentInitScaleX(int i) {
        return mPreviewGlassAnimRender.getCurrentInitScaleX(i);
    }

    /**
     * Duplicates are not checked, so a listener added twice is called twice per callback.
     */
    public void registerRenderListener(IRenderListener iRenderListener) {
        mRenderListeners.add(iRenderListener);
    }

    /**
     * Removes only the first entry that is the same object, compared by identity; an unregistered
     * listener changes nothing.
     */
    public void unregisterRenderListener(IRenderListener iRenderListener) {
        Iterator<IRenderListener> it = mRenderListeners.iterator();

        while(it.hasNext()) {
            if (it.next() == iRenderListener) {
                it.remove();
                break;
            }
        }
    }

    public void resetGlassState() {
        mPreviewGlassAnimRender.resetGlassState();
    }

    public void updateGlassEffectAndBlurState(int effectType, boolean enable) {
        mPreviewGlassAnimRender.updateGlassEffectAndBlurState(effectType, enable);
    }
}
