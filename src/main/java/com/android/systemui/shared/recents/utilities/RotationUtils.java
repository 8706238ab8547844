/*
 * Applies quarter-turn rotations, given as 0 to 3, either to a surface through a transaction
 * matrix or to a point inside a parent of size parentW by parentH; rotateSurface leaves the
 * surface alone for any other value.
 */
package com.android.systemui.shared.recents.utilities;

import android.graphics.Point;
import android.view.SurfaceControl;

public class RotationUtils {

    public static void rotateSurface(SurfaceControl.Transaction t, SurfaceControl sc, int rotation) {
        switch (rotation) {
            case 0:
                t.setMatrix(sc, 1, 0, 0, 1);
                break;
            case 1:
                t.setMatrix(sc, 0, -1, 1, 0);
                break;
            case 2:
                t.setMatrix(sc, -1, 0, 0, -1);
                break;
            case 3:
                t.setMatrix(sc, 0, 1, -1, 0);
                break;
        }
    }

    /**
     * Rewrites the point in place. With parentW 100 and parentH 200, the point (10,20) becomes
     * (20,90) for 1, (90,180) for 2 and (180,10) for 3, and any other value leaves it unchanged.
     */
    public static void rotatePoint(Point inOutPoint, int rotation, int parentW, int parentH) {
        int origX = inOutPoint.x;
        switch (rotation) {
            case 1:
                inOutPoint.x = inOutPoint.y;
                inOutPoint.y = parentW - origX;
                return;
            case 2:
                inOutPoint.x = parentW - inOutPoint.x;
                inOutPoint.y = parentH - inOutPoint.y;
                return;
            case 3:
                inOutPoint.x = parentH - inOutPoint.y;
                inOutPoint.y = origX;
                return;
            default:
                return;
        }
    }
}
