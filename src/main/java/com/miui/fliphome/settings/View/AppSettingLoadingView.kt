/*
 * A loading indicator that becomes visible only if loading is still pending after a short delay.
 * delayShowLoading posts one shared runnable to a main-looper handler, and when it runs it shows
 * the view and tells the callback that loading has started. cancelLoadingRunnable removes pending
 * posts, and hideLoading only hides the view.
 */
package com.miui.fliphome.settings.View

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.LinearLayout

class AppSettingLoadingView : LinearLayout {
    private val handler = Handler(Looper.getMainLooper())
    private var showLoadingRunnable: Runnable? = null
    private var mSettingsLoadingCallback: ISettingLoadingCallback? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        // One runnable is created and reused, so removeCallbacks matches every post made by
        // delayShowLoading.
        showLoadingRunnable = Runnable {
            showLoading()
            mSettingsLoadingCallback?.settingLoadingStart()
        }
    }

    fun setLoadingCallback(callback: ISettingLoadingCallback?) {
        mSettingsLoadingCallback = callback
    }

    fun delayShowLoading() {
        // Each call adds another post, and a single cancel removes all of them.
        handler.postDelayed(showLoadingRunnable!!, SHOW_LOADING_DELAY_TIME)
    }

    private fun showLoading() {
        this.visibility = VISIBLE
    }

    /**
     * This does not cancel a pending post, so callers must cancel as well or the view can
     * reappear.
     */
    fun hideLoading() {
        this.visibility = GONE
    }

    fun cancelLoadingRunnable() {
        if (showLoadingRunnable != null) {
            handler.removeCallbacks(showLoadingRunnable!!)
        }
    }

    fun isShowing(): Boolean {
        return visibility == VISIBLE
    }

    companion object {
        /**
         * Delay in milliseconds before the indicator appears.
         */
        private const val SHOW_LOADING_DELAY_TIME = 200L
    }
}
