/*
 * String keys that name each spring property tracked by multi-spring animations, plus a SpringType
 * annotation that lets lint limit String parameters to these keys.
 */
package com.miui.fliphome.recents.anim

import androidx.annotation.StringDef

object HyperAnimType {
    const val KEY_RADIUS = "Radius"
    const val KEY_ALPHA = "Alpha"
    const val KEY_SURFACE_EXT_ALPHA = "SurfaceExtAlpha"
    const val KEY_WIDTH = "Width"
    const val KEY_HEIGHT = "Height"
    const val KEY_RATIO = "Ratio"
    const val KEY_RADIUS_RATIO = "RadiusRatio"
    /**
     * Keys are matched as exact strings, so this mixed casing must be used exactly as written.
     */
    const val KEY_DIMMING = "dimming"
    const val KEY_CENTER_X = "centerX"
    const val KEY_CENTER_Y = "centerY"
    const val KEY_SCALE_X = "scaleX"
    const val KEY_SCALE_Y = "scaleY"
    const val KEY_ZOOM = "zoom"

    /**
     * Kept at runtime and allowed on fields, parameters and type uses, such as the getSpring
     * override's parameter.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @StringDef(KEY_RADIUS,
                KEY_ALPHA,
                KEY_SURFACE_EXT_ALPHA,
                KEY_WIDTH,
                KEY_HEIGHT,
                KEY_RATIO,
                KEY_RADIUS_RATIO,
                KEY_DIMMING,
                KEY_CENTER_X,
                KEY_CENTER_Y,
                KEY_SCALE_X,
                KEY_SCALE_Y,
                KEY_ZOOM)
    @Target(
        AnnotationTarget.FIELD,
        AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.TYPE
    )
    annotation class SpringType
}
