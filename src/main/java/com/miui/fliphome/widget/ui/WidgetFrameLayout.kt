/*
 * A widget frame whose background turns transparent when a child tagged "theme_weather" is added
 * while on the desk of an O8 model. When a child is removed, it restores the background from the
 * stored state. A Pair tag holding the background state and the on-desk flag must be set before
 * children are added, because isFillContentView reads that flag.
 */
package com.miui.fliphome.widget.ui

import android.content.Context
import android.graphics.Color
import android.util.Pair
import android.view.View
import com.miui.fliphome.utils.BlurColorUtil
import com.miui.fliphome.utils.CommonUtils
import com.miui.fliphome.widget.FlipWidgetInfo
import com.miui.fliphome.widget.WidgetBgHelper
import miuix.smooth.SmoothFrameLayout2

/**
 * Drops its own background while a theme weather widget fills it on the desk.
 */
class WidgetFrameLayout(context: Context) : SmoothFrameLayout2(context) {

    private var mIsOnDesk = false
    private var mBackgroundState: WidgetBgHelper.BackgroundState? = null
    private var mIsNeedBackgroundTransparent = false


    fun isNeedBackgroundTransparent(): Boolean {
        return mIsNeedBackgroundTransparent && mIsOnDesk
    }

    /**
     * A Pair is taken as configuration and is never stored as the view's tag. Any other tag goes
     * to the superclass.
     */
    override fun setTag(tag: Any?) {
        if (tag is Pair<*, *>) {
            mBackgroundState = tag.first as WidgetBgHelper.BackgroundState?
            mIsOnDesk = tag.second as Boolean
        } else {
            super.setTag(tag)
        }
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        if (isFillContentView(child)) {
            mIsNeedBackgroundTransparent = true
            BlurColorUtil.clearBackgroundBlendColors(this)
            setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onViewRemoved(child: View) {
        super.onViewRemoved(child)
        // The background is restored on the removal of any child while the flag is set, not only
        // the weather child.
        if (mIsNeedBackgroundTransparent) {
            mIsNeedBackgroundTransparent = false
            mBackgroundState?.let {
                WidgetBgHelper.setBgOfState(it, null, this, true)
            }
        }
    }

    private fun isFillContentView(child: View?): Boolean {
        return if (CommonUtils.isO8Model() && mIsOnDesk && child != null) {
            val tag = child.getTag()
            return tag != null && tag is FlipWidgetInfo && "theme_weather" == tag.mTypeTag
        } else false
    }
}
