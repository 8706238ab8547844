/*
 * Bitmap helpers for blurring and scaling. The public fastBlur entry points make sure there is a
 * same-size destination. fastblur_v17 then downsamples for large radii, converts half-float
 * bitmaps to ARGB_8888 and runs a RenderScript intrinsic blur, scaling the result back up into the
 * destination when needed. A single RenderScript context is created lazily and shared across
 * calls, and the whole blur pass runs under one lock.
 */
package com.android.systemui.shared.recents.utilities;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class Graphics {

    /**
     * Created on the first blur and reused; it is read and written only while sLockForRsContext is
     * held.
     */
    static RenderScript sRsContext;
    static Object sLockForRsContext = new Object();

    public static Bitmap fastBlur(Context ctx, Bitmap src, int radius) {
        // A null src makes copyToEmpty return null, and the four-argument call returns null as
        // well, so null in gives null out.
        Bitmap dst = copyToEmpty(src);
        fastBlur(ctx, src, dst, radius);
        return dst;
    }

    private static Bitmap copyToEmpty(Bitmap src) {
        if (src == null) {
            return null;
        }
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (src.getConfig() != null) {
            config = src.getConfig();
        }
        return Bitmap.createBitmap(src.getWidth(), src.getHeight(), config);
    }

    public static Bitmap fastBlur(Context ctx, Bitmap src, Bitmap dst, int radius) {
        if (src == null) {
            return null;
        }
        // A missing or differently sized destination is replaced by a blank one, so the returned
        // bitmap may not be the one passed in.
        if (dst == null || src.getWidth() != dst.getWidth() || src.getHeight() != dst.getHeight()) {
            dst = copyToEmpty(src);
        }
        fastblur_v17(ctx, src, dst, radius);
        return dst;
    }

    private static Bitmap fastblur_v17(Context context, Bitmap srcBitmap, Bitmap outDstBitmap, int radius) {
        int sample = 1;
        // The intrinsic blur takes radii only up to 25, so larger radii are halved while the
        // sample factor doubles; radius 100 becomes radius 25 at sample 4, which blurs a
        // quarter-size bitmap.
        while (radius > 25) {
            sample *= 2;
            radius /= 2;
        }
        int w = srcBitmap.getWidth();
        int h = srcBitmap.getHeight();
        Bitmap dst = srcBitmap;
        if (sample != 1) {
            // Math.max keeps each side at least one pixel, because a zero-sized bitmap cannot be
            // created.
            dst = scaleBitmap(srcBitmap, Math.max(w / sample, 1), Math.max(h / sample, 1));
        }
        // The wrapper returns itself from getApplicationContext, so code that asks for the
        // application context gets a non-null one.
        if (context.getApplicationContext() == null) {
            context = new ContextWrapper(context) {
                @Override
                public Context getApplicationContext() {
                    return this;
                }
            };
        }
        // Convert RGBA_F16 bitmaps to ARGB_8888 before blurring
        try {
            // Finds the RGBA_F16 constant by name through reflection; if anything throws, the
            // exception is ignored and the bitmap keeps its config.
            Class<?> cls = context.getClassLoader().loadClass("android.graphics.Bitmap$Config");
            Object[] enumConstants = cls.getEnumConstants();
            for (Object obj : enumConstants) {
                Enum<?> e = (Enum) obj;
                String name = e.name();
                if ("RGBA_F16".equals(name) && dst.getConfig() == e) {
                    // transferF16ToARGB recycles its input, so the caller's source is copied
                    // first, while a downsampled intermediate is converted directly.
                    dst = transferF16ToARGB(dst == srcBitmap ? dst.copy(dst.getConfig(), false) : dst);
                    break;
                }
            }
        } catch (Exception e2) {
        }
        synchronized (sLockForRsContext) {
            if (sRsContext == null) {
                sRsContext = RenderScript.create(context);
            }
            // At sample 1 the blur writes straight into the destination; otherwise it writes back
            // over the downsampled bitmap, which is then scaled up into outDstBitmap.
            Bitmap buffer = sample == 1 ? outDstBitmap : dst;
            Bitmap src = dst;
            // When the source's row size differs from the buffer's, the source is copied to
            // ARGB_8888 first, so the input allocation matches the layout that copyTo writes back.
            if (src.getRowBytes() != buffer.getRowBytes()) {
                src = src.copy(Bitmap.Config.ARGB_8888, true);
            }
            Allocation input = Allocation.createFromBitmap(sRsContext, src);
            Allocation output = Allocation.createTyped(sRsContext, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(sRsContext, Element.U8_4(sRsContext));
            script.setRadius((float) radius);
            script.setInput(input);
            script.forEach(output);
            output.copyTo(buffer);
            if (buffer != outDstBitmap) {
                scaleBitmap(buffer, outDstBitmap);
            }
            // Frees intermediate copies; the guards keep srcBitmap and outDstBitmap themselves
            // from being recycled here.
            if (src != srcBitmap) {
                src.recycle();
            }
            if (buffer != outDstBitmap) {
                buffer.recycle();
            }
            // The allocations and the script are destroyed on every call; only the RenderScript
            // context outlives it.
            input.destroy();
            output.destroy();
            script.destroy();
            return outDstBitmap;
        }
    }

    private static Bitmap transferF16ToARGB(Bitmap src) {
        int bitmapWidth = src.getWidth();
        int bitmapHeight = src.getHeight();
        // A zero-width or zero-height bitmap is returned as it is, without being recycled, because
        // no ARGB copy can be created.
        if (bitmapWidth == 0 || bitmapHeight == 0) {
            return src;
        }
        Bitmap argbBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(argbBitmap);
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Drawing onto an ARGB_8888 canvas converts the pixels to 8-bit channels.
        canvas.drawBitmap(src, 0.0f, 0.0f, paint);
        if (!src.isRecycled()) {
            src.recycle();
        }
        return argbBitmap;
    }

    public static Bitmap scaleBitmap(Bitmap src, int w, int h) {
        if (src == null) {
            return null;
        }
        // When src already has the requested size it is returned itself, so the result may be the
        // input rather than a new bitmap.
        if (src.getWidth() == w && src.getHeight() == h) {
            return src;
        }
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (src.getConfig() != null) {
            config = src.getConfig();
        }
        Bitmap scaleBitmap = Bitmap.createBitmap(w, h, config);
        scaleBitmap(src, scaleBitmap);
        return scaleBitmap;
    }

    public static Bitmap scaleBitmap(Bitmap src, Bitmap dst) {
        if (src == null || dst == null) {
            return null;
        }
        // Equal sizes return src without drawing anything, leaving dst untouched.
        if (src.getWidth() == dst.getWidth() && src.getHeight() == dst.getHeight()) {
            return src;
        }
        Canvas canvas = new Canvas(dst);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(true);
        // Stretches the whole source rectangle over the whole destination with filtering, so the
        // output takes dst's aspect ratio.
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(0, 0, dst.getWidth(), dst.getHeight()), paint);
        return dst;
    }
}
