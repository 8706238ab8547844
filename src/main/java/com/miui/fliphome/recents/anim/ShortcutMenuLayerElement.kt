/*
 * Drives the launcher's shortcut menu layer view with one three-channel spring (Alpha, scaleX,
 * scaleY), shared through a single process-wide instance. Callers pass ShortcutMenuLayerParams in
 * one of two ways. setTo cancels any running spring and writes the values straight to the view.
 * animTo retunes the springs and moves their targets. Every spring frame reaches the view only
 * through the update listener, which copies the channels onto it. A one-shot end listener,
 * attached and detached by the add/remove methods, ties the end of the spring to leaving the
 * overview state.
 */
package com.miui.fliphome.recents.anim

import android.util.ArrayMap
import android.util.Log
import android.view.View
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.LauncherState
import com.miui.fliphome.recents.TransitionAnimDurationHelper
import com.miui.fliphome.recents.util.SpringAnimationUtils
import com.miui.fliphome.utils.BlurUtilities

/**
 * The constructor is private, so the companion's instance is the only one, and every caller shares
 * one spring and one end listener.
 */
class ShortcutMenuLayerElement<T> private constructor() : Element<T> {

    /**
     * A single listener object, so removeExitOverviewEndListener checks for and removes the same
     * object that addExitOverviewEndListener added.
     */
    private val mExitOverviewEndListener = ExitOverviewEndListener();

    private class ExitOverviewEndListener :
        MultiSpringDynamicAnimation.OnAnimationEndListener {
        /**
         * Runs whether or not the spring was canceled. It leaves overview if needed, clears the
         * exit-animating flag, then unregisters itself so a later spring end does not repeat the
         * exit.
         */
        override fun onAnimationEnd(
            animation: MultiSpringDynamicAnimation?,
            canceled: Boolean
        ) {
            Log.d(TAG, "mExitOverviewEndListener onAnimationEnd")
            val launcher = FlipApplication.getLauncher()
            launcher?.apply {
                getStateManager().exitOverviewStateIfNeed(false, false)
                getRecentsContainer().setIsExitRecentsAnimating(false)
            }

            animation?.removeEndListener(this)
        }
    }

    private val mAnimListener = object : HyperSpringAnimation.OnUpdateListener {
        // A channel missing from the map comes back as null, and updateTargetParams then leaves
        // that view property unchanged.
        override fun onAnimationUpdate(valueMap: ArrayMap<String, Float>) {
            val alpha = valueMap.get("Alpha")
            val scaleX = valueMap.get("scaleX")
            val scaleY = valueMap.get("scaleY")
            updateTargetParams(alpha, scaleX, scaleY)
        }

    }

    /**
     * Built with the companion defaults, which animTo overwrites before each use. Alpha settles at
     * a coarser step (0.05) than the two scale channels (0.002).
     */
    private val mSpringAnimation = run {
        val stiffness = getStiffness(response)
        val config = ArrayList<SpringBundle>()
        config.add(
            SpringBundle.Builder().setType("Alpha")
                .setDampingRatio(dampingRatio).setStiffness(stiffness)
                .setMinimumVisibleChange(0.05f).build()
        )
        config.add(
            SpringBundle.Builder().setType("scaleX")
                .setDampingRatio(dampingRatio).setStiffness(stiffness)
                .setMinimumVisibleChange(0.002f).build()
        )
        config.add(
            SpringBundle.Builder().setType("scaleY")
                .setDampingRatio(dampingRatio).setStiffness(stiffness)
                .setMinimumVisibleChange(0.002f).build()
        )
        HyperSpringAnimation(config).apply {
            setUpdateListener(mAnimListener)
        }
    }

    private var params: ShortcutMenuLayerParams? = null

    private fun getShortcutMenuLayer(): View? {
        return FlipApplication.getLauncher()?.shortcutMenuLayer
    }

    /**
     * A running spring is canceled first so its later frames cannot overwrite the values written
     * here. The cast throws if t is not a ShortcutMenuLayerParams.
     */
    override fun setTo(t: T) {
        if (mSpringAnimation.isRunning) {
            mSpringAnimation.cancel();
        }

        this.params = t as ShortcutMenuLayerParams
        Log.d(TAG, "setTo, params=$params shortcutMenuLayer = ${getShortcutMenuLayer()}")
        params?.apply {
            updateTargetParams(alpha, scaleX, scaleY)
        }
    }

    /**
     * Jumps the spring to the targets last set by animTo.
     */
    fun skipAnimToEnd() {
        Log.d(TAG, "skipAnimToEnd")
        mSpringAnimation.skipToEnd()
    }

    /**
     * Each call retunes all three springs, so a spring already in flight also changes its feel. If
     * the spring is running, only the targets move and it continues from its current values.
     */
    override fun animTo(t: T) {
        this.params = t as ShortcutMenuLayerParams
        Log.d(TAG, "animTo, params=$params shortcutMenuLayer = ${getShortcutMenuLayer()}")

        updateDynamicParam(params?.dampingRation ?: dampingRatio, params?.response ?: response)

        params?.apply {
            // The view is shown only for a positive target alpha. A target of 0 leaves visibility
            // as it is, so fading out does not hide the view.
            if (alpha > 0) {
                getShortcutMenuLayer()?.let {
                    if (it.visibility != View.VISIBLE) {
                        it.visibility = View.VISIBLE
                    }
                }
            }
            mSpringAnimation.setFinalPosition("Alpha", alpha)
            mSpringAnimation.setFinalPosition("scaleX", scaleX)
            mSpringAnimation.setFinalPosition("scaleY", scaleY)
        }

        if (!mSpringAnimation.isRunning) {
            // Inside this apply, alpha, scaleX and scaleY are the view's own properties, not the
            // params, so the spring starts from where the view is now. With no view, the spring
            // still starts from whatever start values it already held.
            getShortcutMenuLayer()?.apply {
                // 启动动画前，要提前设初值
                SpringAnimationUtils.getInstance().setCenterPivotToView(this)
                mSpringAnimation.setStartValue("Alpha", alpha)
                mSpringAnimation.setStartValue("scaleX", scaleX)
                mSpringAnimation.setStartValue("scaleY", scaleY)
            }
            mSpringAnimation.start()
        }
    }

    /**
     * Writes only the non-null values. With no launcher or no layer view, nothing is written.
     */
    private fun updateTargetParams(alpha: Float?, scaleX: Float?, scaleY: Float?) {
        val launcher = FlipApplication.getLauncher()
        launcher?.getStateManager()

        getShortcutMenuLayer()?.apply {
            alpha?.let {
                this.alpha = it
            }
            scaleX?.let {
                this.scaleX = it
            }
            scaleY?.let {
                this.scaleY = it
            }
        }
    }

    /**
     * All three channels get the same damping and stiffness, so they always move with one shared
     * feel.
     */
    private fun updateDynamicParam(dampingRatio: Float, response: Float) {
        val stiffness = getStiffness(response)
        mSpringAnimation.setDampingRation("Alpha", dampingRatio)
        mSpringAnimation.setDampingRation("scaleX", dampingRatio)
        mSpringAnimation.setDampingRation("scaleY", dampingRatio)

        mSpringAnimation.setStiffness("Alpha", stiffness)
        mSpringAnimation.setStiffness("scaleX", stiffness)
        mSpringAnimation.setStiffness("scaleY", stiffness)
    }

    /**
     * Scales the response by the global duration ratio before converting it to stiffness. For
     * example, a response of 0.5 with a ratio of 2 is converted as 1.0.
     */
    private fun getStiffness(response: Float): Float {
        return SpringAnimationUtils.calculateStiffFromResponse(
            response * TransitionAnimDurationHelper.getInstance()
                .getAnimDurationRatio()
        )
    }

    /**
     * Registers only while the launcher is in OVERVIEW. It sets the exit-animating flag right away
     * and leaves clearing it to the end listener or to removeExitOverviewEndListener.
     */
    fun addExitOverviewEndListener() {
        FlipApplication.getLauncher()?.let {
            if (!it.isInState(LauncherState.OVERVIEW)) {
                return
            }

            Log.e(TAG, "addExitOverviewEndListener")
            val recentsContainer = it.getRecentsContainer()
            recentsContainer?.setIsExitRecentsAnimating(true)
            mSpringAnimation.addEndListener(mExitOverviewEndListener)
        }
    }

    /**
     * Does nothing unless the listener is still registered. After the spring has ended, or on a
     * second call, the flag is not touched.
     */
    fun removeExitOverviewEndListener() {

        if (mSpringAnimation.containsEndListener(mExitOverviewEndListener)) {
            Log.e(TAG, "removeExitOverviewEndListener")
            mSpringAnimation.removeEndListener(mExitOverviewEndListener)

            FlipApplication.getLauncher()?.getRecentsContainer()?.apply {
                setIsExitRecentsAnimating(false)
            }
        }

    }

    companion object {
        const val TAG = "FlipHome_ShortcutMenuLayerElement"

        /**
         * Read once, when the companion is first used. With three-layer blur the spring uses
         * damping 1.2 and response 0.5; otherwise it uses 1.0 and 0.35.
         */
        private val dampingRatio = if (BlurUtilities.isThreeLayerBlurSupported()) {
            1.2f
        } else {
            1.0f
        }

        private val response = if (BlurUtilities.isThreeLayerBlurSupported()) {
            0.5f
        } else {
            0.35f
        }

        /**
         * Synchronized lazy creation yields one instance even when first reached from several
         * threads.
         */
        val instance: ShortcutMenuLayerElement<ShortcutMenuLayerParams> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ShortcutMenuLayerElement<ShortcutMenuLayerParams>()
        }
    }
}
