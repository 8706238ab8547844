/*
 * Singleton that drives the launcher BlurView's blur radius and dimming toward RecentBlurParams
 * targets. It owns a HyperSpringAnimation with one radius bundle and one dimming bundle, and
 * writes each frame's value map straight to the bound view. setTo cancels any running spring and
 * applies the values at once. animTo re-fetches the view, retunes damping and stiffness, and
 * retargets both springs. It seeds start values from the view only when idle, so a retarget during
 * a run continues from the springs' current state.
 */
package com.miui.fliphome.recents.anim

import android.util.ArrayMap
import android.util.Log
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.recents.TransitionAnimDurationHelper
import com.miui.fliphome.recents.util.SpringAnimationUtils
import com.miui.fliphome.view.BlurView

class RecentBlurViewElement<T> private constructor() : Element<T> {

    companion object{
        const val TAG = "FlipHome_RecentBlurViewElement"

        /**
         * Created lazily under a lock and typed to RecentBlurParams, which is what setTo and
         * animTo cast T to.
         */
        val instance :RecentBlurViewElement<RecentBlurParams> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RecentBlurViewElement()
        }

        /**
         * Used to build the initial bundles before any params arrive.
         */
        private val dampingRatio = 0.9f
        private val response = 0.3f
    }

    /**
     * The listener goes on the one spring animation that every setTo and animTo call shares.
     */
    fun addEndListener(endListener: MultiSpringDynamicAnimation.OnAnimationEndListener?){
        mSpringAnimation.addEndListener(endListener)
    }

    /**
     * A key missing from the map gives null, and updateTargetParams then leaves that property
     * alone.
     */
    private val mAnimListener: HyperSpringAnimation.OnUpdateListener =
        object : HyperSpringAnimation.OnUpdateListener {
            override fun onAnimationUpdate(valueMap: ArrayMap<String, Float>) {
                updateTargetParams(
                    valueMap[HyperAnimType.KEY_RADIUS],
                    valueMap[HyperAnimType.KEY_DIMMING]
                )
            }
        }

    /**
     * May stay null when no launcher exists; frames are still computed, but nothing is drawn.
     */
    private var blurView : BlurView? = null

    private var mSpringAnimation : HyperSpringAnimation

    init {
        blurView = FlipApplication.getLauncher()?.getBlurView()
        // Stiffness comes from the default response scaled by the current duration ratio at
        // construction time.
        val stiffness: Float = getStiffness(response)
        val springBundles = ArrayList<SpringBundle>()
        // The radius threshold is 0.05 and the dimming threshold is 0.001, because dimming moves
        // within a much smaller range.
        val blurBuilder = SpringBundle.Builder()
            .setType(HyperAnimType.KEY_RADIUS)
            .setDampingRatio(dampingRatio)
            .setStiffness(stiffness)
            .setMinimumVisibleChange(0.05f)

        springBundles.add(blurBuilder.build())

        val dimmingBuilder = SpringBundle.Builder()
            .setType(HyperAnimType.KEY_DIMMING)
            .setDampingRatio(dampingRatio)
            .setStiffness(stiffness)
            .setMinimumVisibleChange(0.001f)

        springBundles.add(dimmingBuilder.build())
        mSpringAnimation = HyperSpringAnimation(springBundles)
        mSpringAnimation.setUpdateListener(mAnimListener)
    }

    fun bindView(blurView: BlurView?){
        this.blurView = blurView
    }

    private var params : RecentBlurParams? = null

    /**
     * The cast fails on anything other than a non-null RecentBlurParams.
     */
    override fun setTo(t: T) {
        if(mSpringAnimation.isRunning){
            mSpringAnimation.cancel()
        }
        params = t as RecentBlurParams
        Log.d(TAG, "setTo: params = $params")
        params?.also {
            updateTargetParams(it.blurRadius, it.dimming)
        }
    }

    override fun animTo(t: T) {
        blurView = FlipApplication.getLauncher()?.getBlurView()
        params = t as RecentBlurParams
        Log.d(TAG, "animTo: params = $params")
        // Retuned even while running, so new damping and response take effect mid-flight.
        updateDynamicParam(params?.dampingRatio ?: dampingRatio, params?.response ?: response)
        params?.also {
            mSpringAnimation.setFinalPosition(HyperAnimType.KEY_RADIUS, it.blurRadius)
            mSpringAnimation.setFinalPosition(HyperAnimType.KEY_DIMMING, it.dimming)
        }

        // Start values are read from the view only when idle; a running spring keeps its own
        // position, so a retarget does not make the blur jump.
        if(!mSpringAnimation.isRunning){
            blurView?.also {
                mSpringAnimation.setStartValue(HyperAnimType.KEY_RADIUS, blurView?.getCurrentBlur()?.toFloat()!!)
                mSpringAnimation.setStartValue(HyperAnimType.KEY_DIMMING, blurView?.getCurrentDimming()!!)
            }

            Log.d(TAG, "animTo, ${blurView?.getCurrentBlur()} -> ${params?.blurRadius}")

            mSpringAnimation.start()
        }
    }

    /**
     * Null inputs are skipped; the radius is truncated to an int, for example 89.7 becomes 89.
     */
    private fun updateTargetParams(radius: Float?, dimming: Float?){
        blurView?.also {
            if (radius != null) {
                it.setBlurRadius(radius.toInt())
            }
            if (dimming != null) {
                it.setDimming(dimming)
            }
        }
    }

    /**
     * Both bundles get the same damping and stiffness, so radius and dimming settle together.
     */
    private fun updateDynamicParam(dampingRation: Float, response: Float){
        val stiffness = getStiffness(response)

        mSpringAnimation.also {
            it.setDampingRation(HyperAnimType.KEY_RADIUS, dampingRation)
            it.setDampingRation(HyperAnimType.KEY_DIMMING, dampingRation)
            it.setStiffness(HyperAnimType.KEY_RADIUS, stiffness)
            it.setStiffness(HyperAnimType.KEY_DIMMING, stiffness)
        }
    }

    /**
     * The response is multiplied by the global duration ratio first, so a larger ratio passes a
     * longer response to calculateStiffFromResponse.
     */
    private fun getStiffness(response : Float): Float{
        return SpringAnimationUtils.calculateStiffFromResponse(response * TransitionAnimDurationHelper.getInstance().getAnimDurationRatio())
    }
}
