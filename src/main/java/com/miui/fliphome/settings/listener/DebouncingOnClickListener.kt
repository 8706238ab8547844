/*
 * Click listener base that forwards a click to onDebouncingClick only when at least intervalMillis
 * (500 by default) have passed since the last accepted click; faster clicks are dropped.
 */
package com.miui.fliphome.settings.listener

import android.os.SystemClock
import android.view.View

abstract class DebouncingOnClickListener(private val intervalMillis : Long = 500) : View.OnClickListener {
    private var lastClickTime: Long = 0
    override fun onClick(v: View) {
        val currentClickTime = SystemClock.elapsedRealtime()
        if (currentClickTime - lastClickTime >= intervalMillis) {
            lastClickTime = currentClickTime
            onDebouncingClick(v)
        }
    }

    abstract fun onDebouncingClick(v: View)
}
