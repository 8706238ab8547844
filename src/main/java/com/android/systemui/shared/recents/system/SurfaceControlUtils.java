/*
 * Creates child surface layers under a parent surface and draws into surfaces on the hardware
 * canvas. getColorLayer and getBufferLayer attach a new SurfaceControl to the parent's
 * mSurfaceControl, and getSurfaceControlCompat wraps the surface of a view's root. drawView and
 * draw each lock the canvas, clear it to transparent, optionally rotate it about its centre, draw,
 * then unlock and post. Any exception in drawing is logged and swallowed, so callers get no error
 * back.
 */
package com.android.systemui.shared.recents.system;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.SurfaceControl;
import android.view.SurfaceSession;
import android.view.View;

import miui.view.SurfaceControlExpose;
import miui.view.ViewRootImplExpose;

public class SurfaceControlUtils {
    private static final String TAG = "SurfaceUtils";

    /**
     * Returns null when the parent or its wrapped SurfaceControl is null; otherwise it builds a
     * new color layer named by tag as a child of that surface.
     */
    public static SurfaceControlCompat getColorLayer(String tag, SurfaceControlCompat parent){
        if (parent != null && parent.mSurfaceControl != null){
            SurfaceControl.Builder builder = new SurfaceControl.Builder(new SurfaceSession());
            // SurfaceControlExpose boxes the builder to reach setColorLayer, then unbox casts it
            // back to SurfaceControl.Builder so the public setters can be chained.
            SurfaceControl child = ((SurfaceControl.Builder) SurfaceControlExpose.Builder.box(builder)
                    .setColorLayer().unbox())
                    .setName(tag)
                    .setParent(parent.mSurfaceControl)
                    .build();
            return new SurfaceControlCompat(child);
        }
        return null;
    }

    /**
     * Returns null if the view is null, has no ViewRootImpl, or its root has no SurfaceControl;
     * otherwise it wraps the root's SurfaceControl.
     */
    public static SurfaceControlCompat getSurfaceControlCompat(View root){
        if (root != null && root.getViewRootImpl() != null
                && ViewRootImplExpose.box(root.getViewRootImpl()).getSurfaceControl() != null){
            return new SurfaceControlCompat(ViewRootImplExpose.box(root.getViewRootImpl()).getSurfaceControl());
        }
        return null;
    }

    /**
     * Same null rule as getColorLayer, but the child holds a w by h RGBA_8888 buffer marked
     * non-opaque so transparent pixels stay see-through.
     */
    public static SurfaceControlCompat getBufferLayer(String tag, int w, int h, SurfaceControlCompat parent){
        if (parent != null && parent.mSurfaceControl != null){
            SurfaceControl.Builder builder = new SurfaceControl.Builder(new SurfaceSession());
            SurfaceControl child = builder.setBufferSize(w, h)
                    .setName(tag)
                    .setParent(parent.mSurfaceControl)
                    .setFormat(PixelFormat.RGBA_8888)
                    .setOpaque(false)
                    .build();
            return new SurfaceControlCompat(child);
        }
        return null;
    }

    /**
     * With a null view the canvas is still locked and posted, but nothing is cleared or drawn on
     * it.
     */
    public static void drawView(SurfaceCompat surface, View view, int rotation){
        try {
            if (surface != null && surface.mSurface != null){
                Canvas canvas = surface.mSurface.lockHardwareCanvas();
                if (view != null){
                    canvas.save();
                    Paint paint = new Paint();
                    // CLEAR wipes every pixel to transparent, so content from the previous frame
                    // does not show through.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    canvas.drawPaint(paint);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    // Each rotation step turns the canvas 90 degrees counterclockwise about its
                    // centre; for example, rotation 1 on a 400x800 canvas rotates by -90 degrees
                    // around (200, 400).
                    if (rotation != 0){
                        canvas.rotate(-90 * rotation, canvas.getWidth() / 2f ,
                                canvas.getHeight() / 2f);
                    }
                    view.draw(canvas);
                    // Undoes the rotation from save before the canvas is posted.
                    canvas.restore();
                }
                surface.mSurface.unlockCanvasAndPost(canvas);
            }
        }catch (Exception e){
            Log.e(TAG, "scheduleDraw error");
        }
    }

    /**
     * Draws every non-null drawable into the same bounds and in argument order, so later drawables
     * land on top.
     */
    public static void draw(SurfaceCompat surface, int rotation, Rect bounds, Drawable... drawables){
        try {
            if (surface != null && surface.mSurface != null){
                Canvas canvas = surface.mSurface.lockHardwareCanvas();
                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawPaint(paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                if (rotation != 0){
                    canvas.rotate(-90 * rotation, canvas.getWidth() / 2f ,
                            canvas.getHeight() / 2f);
                }
                for (Drawable dr : drawables){
                    if (dr != null){
                        // Each drawable's own bounds are saved and put back after drawing, so the
                        // caller sees them unchanged.
                        Rect old = new Rect();
                        old.set(dr.getBounds());
                        dr.setBounds(bounds);
                        dr.draw(canvas);
                        dr.setBounds(old);
                    }
                }
                surface.mSurface.unlockCanvasAndPost(canvas);
            }
        }catch (Exception e){
            Log.e(TAG, "scheduleDraw error");
        }
    }

}
