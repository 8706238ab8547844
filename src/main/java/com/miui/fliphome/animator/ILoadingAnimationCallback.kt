/*
 * Callback pair notified when the loading overlay is added and when it is removed.
 */
package com.miui.fliphome.animator

interface ILoadingAnimationCallback {
    fun onShowLoadingAnimation()
    fun onCancelLoadingAnimation();
}
