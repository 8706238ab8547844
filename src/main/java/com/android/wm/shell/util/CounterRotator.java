/*
 * Builds a container surface that counter-rotates the windows placed under it during a transition.
 * setup creates the surface only for a nonzero rotation delta, addChild reparents surfaces onto
 * it, and cleanUp queues its removal. When setup was skipped or returned early, the surface stays
 * null and addChild and cleanUp do nothing.
 */
package com.android.wm.shell.util;

import android.graphics.Point;
import android.view.SurfaceControl;

import com.android.hideapi.SurfaceControlExpose;
import com.android.systemui.shared.recents.utilities.RotationUtils;

/**
 * Utility class for counter-rotating windows during transitions.
 */
public class CounterRotator {
    /**
     * Stays null when no counter-rotation is needed.
     */
    private SurfaceControl mSurface = null;

    public SurfaceControl getSurface() {
        return this.mSurface;
    }

    public void setup(SurfaceControl.Transaction t, SurfaceControl parent, int rotateDelta, float displayW, float displayH) {
        if (rotateDelta == 0) {
            return;
        }
        this.mSurface = SurfaceControlExpose.BuilderExpose.box(new SurfaceControl.Builder().setName("Transition Unrotate")).setContainerLayer().unbox().setParent(parent).build();
        RotationUtils.rotateSurface(t, this.mSurface, rotateDelta);
        Point tmpPoint = new Point(0, 0);
        // For an odd quarter-turn delta, width and height are swapped before the offset is
        // computed; for example, with a delta of 1, 1080 by 2400 becomes 2400 by 1080. An even
        // delta keeps them as given.
        if (rotateDelta % 2 != 0) {
            float temp = displayW;
            displayW = displayH;
            displayH = temp;
        }
        // Rotating the origin by the delta within the display bounds gives the offset at which the
        // rotated layer is placed.
        RotationUtils.rotatePoint(tmpPoint, rotateDelta, (int) displayW, (int) displayH);
        t.setPosition(this.mSurface, tmpPoint.x, tmpPoint.y);
        t.show(this.mSurface);
    }

    public void addChild(SurfaceControl.Transaction t, SurfaceControl sc) {
        if (this.mSurface == null) {
            return;
        }
        t.reparent(sc, this.mSurface);
    }

    public void cleanUp(SurfaceControl.Transaction finishTransaction) {
        if (this.mSurface == null) {
            return;
        }
        // Removal is queued on the finish transaction, so it takes effect only when that
        // transaction is applied.
        SurfaceControlExpose.TransactionExpose.box(finishTransaction).remove(this.mSurface);
    }
}
