package com.miui.fliphome.recents;

import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;

/**
 * A black, half-transparent surface over the launcher's content, shown while an opaque app opens
 * from recents so that recents darkens behind the growing window.
 */
public class DimLayer {
    private static final float DIM_ALPHA = 0.5f;
    private static DimLayer sInstance;
    private SurfaceControl mDimLayer;

    private DimLayer() {
    }

    public static synchronized DimLayer getInstance() {
        if (sInstance == null) {
            sInstance = new DimLayer();
        }
        return sInstance;
    }

    /** Creates the layer on top of the launcher window, replacing one left from before. */
    public synchronized void createDimLayer() {
        removeDimLayer();
        FlipLauncher launcher = FlipApplication.getLauncher();
        if (launcher == null) {
            return;
        }
        AttachedSurfaceControl root = launcher.getWindow().getDecorView().getRootSurfaceControl();
        if (root == null) {
            return;
        }
        SurfaceControl layer = new SurfaceControl.Builder()
                .setName("RecentsDimLayer")
                .setEffectLayer()
                .setCallsite("DimLayer.createDimLayer")
                .build();
        SurfaceControl.Transaction t = root.buildReparentTransaction(layer);
        if (t == null) {
            layer.release();
            return;
        }
        t.setColor(layer, new float[]{0f, 0f, 0f})
                .setAlpha(layer, DIM_ALPHA)
                .setLayer(layer, Integer.MAX_VALUE)
                .setVisibility(layer, true)
                .apply();
        mDimLayer = layer;
    }

    public synchronized void removeDimLayer() {
        if (mDimLayer != null) {
            if (mDimLayer.isValid()) {
                new SurfaceControl.Transaction().remove(mDimLayer).apply();
            }
            mDimLayer = null;
        }
    }
}
