/*
 * Inflates a full-size loading overlay into the fragment's root view, starts a wallpaper-dependent
 * animated drawable in it, and removes it once app data is reported loaded. showLoading and
 * onAppDataUpdated drive the two transitions. They share mIsLoading, mLoadingViewLayout and
 * mIsAppDataLoadCompleted, so the overlay is added at most once and never after data has arrived.
 * Removal is posted to the root view's queue, so the fields are cleared after onAppDataUpdated
 * returns. A registered ILoadingAnimationCallback hears about each show and each removal.
 */
package com.miui.fliphome.animator

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.miui.FlipLauncherFragment
import com.miui.creation.logger.FLLog
import com.miui.fliphome.R
import com.miui.fliphome.wallpaper.WallpaperColorInfo

public class UserPresentLoadingAnimation(private val mFlipLauncherFragment: FlipLauncherFragment) {
    private val TAG = "UserPresentLoadingAnimation";

    private var mLoadingViewLayout: FrameLayout? = null;
    private var mLoadingAnimation: ImageView? = null;
    private var mIsLoading = false
    private var mIsAppDataLoadCompleted = false
    private var mAnimationListener: ILoadingAnimationCallback? = null

    fun showLoading() {
        // Refuses while an overlay exists, when there is no root view, or once data has loaded;
        // nothing resets mIsAppDataLoadCompleted, so after that no overlay is shown again.
        if (mIsLoading || mLoadingViewLayout != null || mFlipLauncherFragment.rootView == null || mIsAppDataLoadCompleted) {
            return
        }
        FLLog.i(TAG, " show loading ");
        mLoadingViewLayout = LayoutInflater.from(mFlipLauncherFragment.context)
            .inflate(R.layout.fliplauncher_loading_layout, null, false) as FrameLayout
        mLoadingAnimation = mLoadingViewLayout!!.findViewById(R.id.lottie_loading_animation)
        // Only a ConstraintLayout root gets params pinned to all four of its edges; any other root
        // gets the default params that addView generates.
        if (mFlipLauncherFragment.rootView is ConstraintLayout) {
            // -1 is MATCH_PARENT for both width and height.
            val params = ConstraintLayout.LayoutParams(-1, -1)
            params.topToTop = (mFlipLauncherFragment.rootView as ConstraintLayout).id
            params.bottomToBottom = (mFlipLauncherFragment.rootView as ConstraintLayout).id
            params.startToStart = (mFlipLauncherFragment.rootView as ConstraintLayout).id
            params.endToEnd = (mFlipLauncherFragment.rootView as ConstraintLayout).id
            mLoadingViewLayout!!.layoutParams = params
        }
        (mFlipLauncherFragment.rootView as ViewGroup).addView(mLoadingViewLayout)

        val drawable: Drawable
        if (WallpaperColorInfo.getInstance().isDark()) {
            drawable = mFlipLauncherFragment.resources.getDrawable(R.drawable.flip_launcher_loading_black, null)
        } else {
            drawable = mFlipLauncherFragment.resources.getDrawable(R.drawable.flip_launcher_loading_white, null)
        }
        // The animation starts before the drawable is attached; a drawable that is not Animatable
        // is shown static.
        if (drawable is Animatable) {
            (drawable as Animatable).start()
        }
        mLoadingAnimation!!.setImageDrawable(drawable)
        mIsLoading = true
        mAnimationListener?.onShowLoadingAnimation()
    }

    /**
     * Returns early when no overlay was added, so this does nothing if showLoading never ran.
     */
    private fun dismissLoading() {
        if (mLoadingViewLayout == null || mFlipLauncherFragment.rootView == null) {
            return
        }
        FLLog.i(TAG, " Dismiss loading ");
        (mFlipLauncherFragment.rootView as View).post {
            // Runs on a later pass of the root view's queue; the drawable is stopped before the
            // overlay is detached.
            if ((mLoadingAnimation != null) && (mLoadingAnimation!!.drawable is Animatable)) {
                ((mLoadingAnimation!!.drawable) as Animatable).stop()
            }
            (mFlipLauncherFragment.rootView as ViewGroup).removeView(mLoadingViewLayout);
            // Clearing these lets the guards in showLoading and dismissLoading see that no overlay
            // exists.
            mLoadingViewLayout = null
            mLoadingAnimation = null
            mIsLoading = false
            mAnimationListener?.onCancelLoadingAnimation();
        }
    }


    /**
     * The flag is set before dismissing so that a later showLoading call is refused.
     */
    public fun onAppDataUpdated() {
        mIsAppDataLoadCompleted = true
        dismissLoading()
    }

    /**
     * Holds a single listener; registering again replaces the previous one.
     */
    public fun registerListener(listener: ILoadingAnimationCallback) {
        mAnimationListener = listener
    }

    public fun unRegisterListener() {
        mAnimationListener = null
    }
}
