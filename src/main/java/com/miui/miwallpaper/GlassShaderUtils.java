package com.miui.miwallpaper;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.view.TextureView;

import com.miui.miwallpaper.opengl.GlassRenderer;

public class GlassShaderUtils {
    public GlassShaderUtils() {
    }

    /**
     * Set some configuration properties for OpenGL ES display
     *
     * @param effectVis             GLSURFACE object
     * @param glassRender OpenGL ES event response object, responsible for drawing
     */
    public static void initEGLConfig(GLSurfaceView effectVis,GlassRenderer glassRender) {
        // The client version has to be set before setRenderer, and setRenderMode only works after
        // it, so these three calls must stay in this order.
        effectVis.setEGLContextClientVersion(2);//Use opengl 2.0
        effectVis.setRenderer(glassRender);
        // Frames are drawn only on requestRender, which is why the GLSurfaceView overload of
        // setTransformMatrix ends by requesting one.
        effectVis.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Set initial scaling and offset
     *
     * @param drawMatrix Matrix holding the initial scaling and offset of the picture
     */
    public static void setInitScaleAndTranslate(Matrix drawMatrix,GlassRenderer glassRender) {
        final float[] m = new float[9];
        drawMatrix.getValues(m);
        // These values are the baseline that setTransformMatrix divides and subtracts from, so
        // this must run before any transform is applied.
        glassRender.initTranslateX = m[Matrix.MTRANS_X];
        glassRender.initTranslateY = m[Matrix.MTRANS_Y];
        glassRender.initScaleXI = m[Matrix.MSCALE_X];
        glassRender.initScaleYI = m[Matrix.MSCALE_Y];

    }

    public void requestRender(GLSurfaceView effectVis) {
        effectVis.requestRender();
    }

    /**
     * set transformation matrix
     *
     * @param drawMatrix     Matrix holding the current scaling and offset of the picture
     * @param effectVis OpenGL ES display object
     */
    public static void setTransformMatrix(Matrix drawMatrix, GLSurfaceView effectVis,GlassRenderer glassRender) {
        final float[] floatArray = glassRender.getMatrix(glassRender.getBitmap(), effectVis.getWidth(), effectVis.getHeight());
        float widthScaleOri = floatArray[Matrix.MSCALE_X];
        float highScaleOri = floatArray[5];
        float displayWidth = effectVis.getWidth()*widthScaleOri;
        float displayHeight = effectVis.getHeight()*highScaleOri;

        final float[] m = new float[9];
        drawMatrix.getValues(m);
        float scaleX = m[Matrix.MSCALE_X];
        float scaleY = m[Matrix.MSCALE_Y];
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];

        //Move and zoom
        float scaleValueX = scaleX / glassRender.initScaleXI;
        float scaleValueY = scaleY / glassRender.initScaleYI;
        // The offset is measured from the initial translate, so it is zero when the picture is in
        // its starting position.
        float transValueX = (transX-glassRender.initTranslateX);
        float transValueY = (transY-glassRender.initTranslateY);
        // A zero ratio falls back to 1 (no zoom) so that 1/scaleValue below never becomes
        // infinite.
        scaleValueX = scaleValueX==0?1:scaleValueX;
        scaleValueY = scaleValueY==0?1:scaleValueY;
        // The displayed size grows with the zoom ratio, so the pan is divided by the zoomed size.
        displayWidth = displayWidth*scaleValueX;
        displayHeight = displayHeight*scaleValueY;
        // The renderer takes the inverse ratio: zooming to twice the initial scale sends 0.5.
        glassRender.setScale(1/scaleValueX, 1/scaleValueY);
        // The pan is normalized and negated: a 100 px shift over a 500 px display width sends
        // -0.2.
        glassRender.setTranslate(-transValueX/displayWidth, -transValueY/displayHeight);
        effectVis.requestRender();
    }

    /**
     * set transformation matrix
     *
     * @param drawMatrix     Matrix holding the current scaling and offset of the picture
     * @param effectVis OpenGL ES display object
     */
    public static void setTransformMatrix(Matrix drawMatrix, TextureView effectVis,GlassRenderer glassRender) {
        // This is the same mapping as the GLSurfaceView overload, but this one does not request a
        // render itself.
        final float[] floatArray = glassRender.getMatrix(glassRender.getBitmap(), effectVis.getWidth(), effectVis.getHeight());
        float widthScaleOri = floatArray[Matrix.MSCALE_X];
        float highScaleOri = floatArray[5];
        float displayWidth = effectVis.getWidth()*widthScaleOri;
        float displayHeight = effectVis.getHeight()*highScaleOri;

        final float[] m = new float[9];
        drawMatrix.getValues(m);
        float scaleX = m[Matrix.MSCALE_X];
        float scaleY = m[Matrix.MSCALE_Y];
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];

        //Move and zoom
        float scaleValueX = scaleX / glassRender.initScaleXI;
        float scaleValueY = scaleY / glassRender.initScaleYI;
        float transValueX = (transX-glassRender.initTranslateX);
        float transValueY = (transY-glassRender.initTranslateY);
        scaleValueX = scaleValueX==0?1:scaleValueX;
        scaleValueY = scaleValueY==0?1:scaleValueY;
        displayWidth = displayWidth*scaleValueX;
        displayHeight = displayHeight*scaleValueY;
        glassRender.setScale(1/scaleValueX, 1/scaleValueY);
        glassRender.setTranslate(-transValueX/displayWidth, -transValueY/displayHeight);
    }


    /**
     * Capture the currently rendered frame
     */
    public static Bitmap captureScreen(GlassRenderer glassRender) {
        return glassRender.captureScreen();
    }

    public static void setEffectType(GlassRenderer glassRender, int effectType) {
        glassRender.setEffectType(effectType);
    }

    /**
     * Set whether the glass effect is combined with blur
     */
    public static void setGlassWithBlur(GlassRenderer glassRender,boolean value) {
        glassRender.setGlassWithBlur(value);
    }

}
