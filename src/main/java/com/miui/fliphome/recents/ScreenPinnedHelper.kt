/*
 * Tracks whether the system screen-pinning setting is on and decides which recents tasks may be
 * pinned. The flag is read once when the object initializes and is refreshed by a content observer
 * on the "lock_to_app_enabled" system setting; callers must register that observer through
 * registerPinContentObserver. When the setting turns off, the observer calls stopScreenPinning
 * with haptics. Start and stop both look up the SystemUI proxy without creating it and play haptic
 * feedback only when the proxy exists.
 */
package com.miui.fliphome.recents

import android.app.ActivityManager
import android.content.Context
import android.database.ContentObserver
import android.provider.Settings
import com.android.systemui.shared.recents.model.Task
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.common.HapticFeedbackCompat
import com.miui.fliphome.gesture.wrapper.SystemUiProxyWrapper
import com.miui.fliphome.utils.DeviceConfig

object ScreenPinnedHelper {

    const val TAG = "ScreenPinnedHelper"
    /**
     * Has no initializer, so the init block must assign it; afterwards only the settings observer
     * updates it.
     */
    var isPinEnabled: Boolean
    /**
     * Fully qualified class names of top activities that canTaskPin refuses; the match is an exact
     * string comparison.
     */
    val blackList = listOf(
        "com.miui.securityspace.ui.activity.PrivateSpaceMainActivity",
        "com.miui.child.home.kidspace.activity.KidModeActivity",
        "com.miui.powercenter.savemode.PowerSaveActivity",
        "com.android.incallui.InCallActivity"
    )

    init {
        isPinEnabled = DeviceConfig.isScreenPinningEnabled(FlipApplication.getInstance())
    }

    /**
     * Re-reads the setting on every change; only a switch to disabled triggers stopScreenPinning
     * with haptics.
     */
    private val mPinSettingsObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            isPinEnabled = DeviceConfig.isScreenPinningEnabled(FlipApplication.getInstance())
            if (!isPinEnabled) {
                stopScreenPinning(true)
            }
        }
    }

    fun registerPinContentObserver(context: Context) {
        context.contentResolver
            .registerContentObserver(
                Settings.System.getUriFor("lock_to_app_enabled"),
                false,
                mPinSettingsObserver
            )
    }

    /**
     * Refuses grouped tasks, blacklisted top activities and half SOSC split mode; the !! throws if
     * the task has no top component.
     */
    fun canTaskPin(task: Task): Boolean {
        if (task.hasMultipleTasks()) {
            return false
        }

        if (blackList.contains(task.getTopComponent()!!.className)) {
            return false
        }

        if (DeviceConfig.isInHalfSoscSplitMode()) {
            return false
        }

        return true
    }

    fun startScreenPinning(taskId: Int) {
        val systemUiProxy = SystemUiProxyWrapper.INSTANCE.getNoCreate()
        if (systemUiProxy != null) {
            performHapticFeedback()
        }
    }

    fun stopScreenPinning(needHaptic: Boolean) {
        val systemUiProxy = SystemUiProxyWrapper.INSTANCE.getNoCreate()
        if (systemUiProxy != null && needHaptic) {
            performHapticFeedback()
        }
    }

    /**
     * Quietly does nothing when there is no launcher or the launcher has no root view.
     */
    private fun performHapticFeedback() {
        val launcher = FlipApplication.getLauncher() ?: return
        launcher.getRootView()?.let {
            HapticFeedbackCompat.getInstance().performStopScreenPinning(it)
        }
    }

    /**
     * True only for LOCK_TASK_MODE_PINNED; the locked (kiosk) mode or a missing service returns
     * false.
     */
    fun isInPinned(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        return activityManager?.lockTaskModeState == ActivityManager.LOCK_TASK_MODE_PINNED
    }
}
