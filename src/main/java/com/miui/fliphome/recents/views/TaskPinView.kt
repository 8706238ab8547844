/*
 * A horizontal pin control with an icon and a title whose title is shown or hidden by the recents
 * container's rotation, and whose look follows an enabled flag. The two children are found in
 * onFinishInflate, so drawing, setPinningEnabled and onDarkModeChanged rely on inflation having
 * finished first. Each draw pass rechecks the rotation before drawing. The enabled flag sets
 * clickability, icon alpha and title color, and a dark-mode change reloads the drawables and
 * reapplies that color.
 */
package com.miui.fliphome.recents.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.miui.fliphome.FlipApplication
import com.miui.fliphome.R
import com.miui.fliphome.recents.util.RotationHelper

class TaskPinView : LinearLayout {

    private lateinit var mIcon: ImageView
    private lateinit var mTextView: TextView

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int):
            super(context, attrs, defStyleAttr) {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mIcon = findViewById(R.id.icon)
        mTextView = findViewById(R.id.title)
    }

    override fun onDraw(canvas: Canvas) {
        updateTextState()
        super.onDraw(canvas)
    }

    private fun updateTextState() {
        // Each branch returns early when the title already has the wanted visibility, so
        // requestLayout runs only on a real change and not on every frame.
        if (isNeedHideText()) {
            if (mTextView.visibility == GONE) {
                return
            }
            mTextView.visibility = GONE
        } else {
            if (mTextView.visibility == VISIBLE) {
                return
            }
            mTextView.visibility = VISIBLE
        }
        mTextView.requestLayout()
    }

    // The text is shown only while the recents container is in a landscape rotation.
    private fun isNeedHideText(): Boolean {
        // If the launcher, its container or the rotation is null, the let yields null, "!= true"
        // gives true, and the title stays hidden.
        return FlipApplication.getLauncher()?.recentsContainer?.recentsRotation?.let {
            RotationHelper.isLandscapeRotation(it) } != true
    }

    fun setPinningEnabled(enabled: Boolean) {
        isEnabled = enabled
        isClickable = isEnabled
        // 255 is fully opaque, while 80 of 255 leaves the icon at about 31% opacity when disabled.
        mIcon.imageAlpha = if (isEnabled) 255 else 80
        mTextView.setTextColor(if (isEnabled) ContextCompat.getColor(context, R.color.task_pin_text_color)
            else ContextCompat.getColor(context, R.color.task_pin_text_disabled_color))
    }

    fun onDarkModeChanged() {
        background = ContextCompat.getDrawable(context, R.drawable.task_pin_bg)
        mIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.task_pin_icon))
        // The color is chosen from the current enabled state, so a theme reload keeps a disabled
        // pin looking disabled.
        mTextView.setTextColor(if (isEnabled) ContextCompat.getColor(context, R.color.task_pin_text_color)
            else ContextCompat.getColor(context, R.color.task_pin_text_disabled_color))
    }
}
