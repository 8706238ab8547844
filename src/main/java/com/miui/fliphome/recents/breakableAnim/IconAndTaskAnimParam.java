/*
 * Holds one state of an icon-and-task animation: a rectangle, a corner radius and an alpha. The
 * constructor stores the given RectF by reference without copying it.
 */
package com.miui.fliphome.recents.breakableAnim;

import android.graphics.RectF;

public class IconAndTaskAnimParam {
    public RectF mRectF;
    public float mTaskRadius;
    public float mTaskAlpha;


    public IconAndTaskAnimParam(RectF rectF,float taskRadius,float taskAlpha) {
        mRectF=rectF;
        mTaskRadius=taskRadius;
        mTaskAlpha=taskAlpha;
    }
}
