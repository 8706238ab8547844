/*
 * Runs several spring bundles, one per property key, as one animation and reports their values
 * together. The constructor registers each given bundle and an internal update listener. On every
 * frame, that listener copies each bundle's key and current value into a reused map and hands it
 * to the single external OnUpdateListener. The setters look bundles up by key and skip unknown
 * keys, except setDampingRation, which goes through getSpring.
 */
package com.miui.fliphome.recents.anim

import android.util.ArrayMap
import androidx.dynamicanimation.animation.SpringForce
import com.miui.fliphome.recents.anim.HyperAnimType.SpringType

/**
 * Use case: two or more spring properties animated together
 */
class HyperSpringAnimation(springBundles: ArrayList<SpringBundle>?) : MultiSpringDynamicAnimation() {
    /**
     * Holds only one listener: setUpdateListener replaces the previous one, and frames before it
     * is set are not reported.
     */
    private var mAnimListener: OnUpdateListener? = null
    /**
     * The same map instance is passed on every frame and entries are never removed, so receivers
     * must copy any values they keep.
     */
    private val mMap: ArrayMap<String, Float> = ArrayMap<String, Float>(
        capacity(
            BUNDLE_NUM
        )
    )

    init {
        // A null or empty list leaves the animation with no bundles.
        if (springBundles != null && springBundles.size > 0) {
            for (springBundle in springBundles) {
                addSpringBundle(springBundle)
            }
        }
        addUpdateListener { _ ->
            for ((_, value) in getSpringBundleMap().entries) {
                if (value != null) mMap[value.key] = value.value
            }
            if (mAnimListener != null) {
                mAnimListener!!.onAnimationUpdate(mMap)
            }
        }
    }

    fun setUpdateListener(animListener: OnUpdateListener) {
        mAnimListener = animListener
    }

    /**
     * Overridden only to annotate the key parameter with SpringType.
     */
    override fun getSpring(type: @SpringType String): SpringForce {
        return super.getSpring(type)
    }

    fun setFinalPosition(@SpringType type: String, finalPosition: Float) {
        val bundle = getBundle(type)
        if (bundle != null) {
            bundle.setFinalPosition(finalPosition)
        }
    }

    /**
     * Acts on the SpringForce from getSpring directly instead of first checking for a bundle.
     */
    fun setDampingRation(@SpringType type: String, damping: Float) {
        val spring = getSpring(type)
        spring.setDampingRatio(damping)
    }

    fun setStiffness(@SpringType type: String, stiffness: Float) {
        val bundle = getBundle(type)
        if (bundle != null) {
            bundle.setStiffness(stiffness)
        }
    }

    fun setStartValue(@SpringType type: String, startValue: Float) {
        val bundle = getBundle(type)
        if (bundle != null) {
            bundle.setStartValue(startValue)
        }
    }

    /**
     * Perform callback when animation update
     */
    interface OnUpdateListener {
        fun onAnimationUpdate(valueMap: ArrayMap<String, Float>)
    }
}
