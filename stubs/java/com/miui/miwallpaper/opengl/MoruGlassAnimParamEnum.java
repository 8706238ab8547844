/*
 * Stand-in for the platform wallpaper library's MoruGlassAnimParamEnum: the reveal animation's
 * length and easing per glass id. The stand-in has one entry, for the moru glass (id 1), which
 * also answers for ids it doesn't know.
 */
package com.miui.miwallpaper.opengl;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;

public enum MoruGlassAnimParamEnum {
    MORU(1, 800L, new DecelerateInterpolator(1.5f));

    public final int id;
    public final long animDuration;
    public final TimeInterpolator interpolator;

    MoruGlassAnimParamEnum(int id, long animDuration, TimeInterpolator interpolator) {
        this.id = id;
        this.animDuration = animDuration;
        this.interpolator = interpolator;
    }

    public static MoruGlassAnimParamEnum getMoruAnimInfoById(int id) {
        for (MoruGlassAnimParamEnum value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        return MORU;
    }
}
