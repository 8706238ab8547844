package com.miui.fliphome.utils

import android.app.ActivityTaskManager
import android.app.WindowConfiguration
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.os.UserHandle
import android.provider.Settings
import android.view.Display
import android.view.Surface
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager

/**
 * Process-wide device and display facts, set up once by FlipApplication (init, then
 * initCutoutWithRotation). Java reaches the members both through INSTANCE and statically.
 */
object DeviceConfig {
    private var mContext: Context? = null

    @JvmStatic
    var mIsInternational: Boolean = false
        private set

    @JvmStatic
    var deviceWidth: Int = 0
        private set

    @JvmStatic
    var deviceHeight: Int = 0
        private set

    /** The rotation stored when a task is launched from recents. */
    @JvmStatic
    var lastRotation: Int = Surface.ROTATION_0

    private var mCutoutLeftForRotation0 = false
    private var mLastNightMode = false

    @JvmStatic
    fun init(context: Context) {
        val appContext = context.applicationContext ?: context
        mContext = appContext
        mIsInternational = miui.os.Build.IS_INTERNATIONAL_BUILD
        val bounds = appContext.getSystemService(WindowManager::class.java)?.maximumWindowMetrics?.bounds
        deviceWidth = bounds?.width() ?: 0
        deviceHeight = bounds?.height() ?: 0
        mLastNightMode = isNightMode(appContext)
    }

    /** Works out on which side the display cutout sits when the display is at rotation 0. */
    @JvmStatic
    fun initCutoutWithRotation(context: Context) {
        val display = context.getSystemService(DisplayManager::class.java)
            ?.getDisplay(Display.DEFAULT_DISPLAY) ?: return
        val cutout = display.cutout ?: return
        val rect = cutout.boundingRects.firstOrNull() ?: return
        val bounds = context.getSystemService(WindowManager::class.java)?.maximumWindowMetrics?.bounds ?: return
        val w = bounds.width()
        val h = bounds.height()
        // Maps the cutout's centre back to rotation-0 coordinates.
        val x0 = when (display.rotation) {
            Surface.ROTATION_90 -> h - rect.centerY()
            Surface.ROTATION_180 -> w - rect.centerX()
            Surface.ROTATION_270 -> rect.centerY()
            else -> rect.centerX()
        }
        val naturalWidth = if (display.rotation % 2 == 0) w else h
        mCutoutLeftForRotation0 = x0 < naturalWidth / 2
    }

    @JvmStatic
    fun isCutoutLeftForRotation0(): Boolean = mCutoutLeftForRotation0

    /** ROTATION_0 when the cutout is on the left at rotation 0, ROTATION_180 when on the right. */
    @JvmStatic
    fun getCutoutSurface0(): Int = if (mCutoutLeftForRotation0) Surface.ROTATION_0 else Surface.ROTATION_180

    @JvmStatic
    fun getRotation(): Int {
        val display = mContext?.getSystemService(DisplayManager::class.java)
            ?.getDisplay(Display.DEFAULT_DISPLAY)
        return display?.rotation ?: Surface.ROTATION_0
    }

    /** Where a closing app shrinks to by default: a small square in the middle of the screen. */
    @JvmStatic
    fun getClosingAppDefaultDisappearRect(): Rect {
        val size = minOf(deviceWidth, deviceHeight) / 5
        val cx = deviceWidth / 2
        val cy = deviceHeight / 2
        return Rect(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2)
    }

    /** Recents and full-screen gestures are always on, as in RecentsAndFSGestureUtils. */
    @JvmStatic
    fun isSupportRecentsAndFsGesture(): Boolean = true

    @JvmStatic
    fun getIsSupportFlipRecentConsumer(): Boolean = isSupportRecentsAndFsGesture()

    @JvmStatic
    fun usingFsGesture(): Boolean {
        val context = mContext ?: return false
        // 2 is the gestural navigation mode.
        return Settings.Secure.getInt(context.contentResolver, "navigation_mode", 0) == 2
    }

    @JvmStatic
    fun isScreenPinningEnabled(context: Context): Boolean =
        Settings.System.getInt(context.contentResolver, "lock_to_app_enabled", 0) != 0

    @JvmStatic
    fun isRotatable(): Boolean {
        val context = mContext ?: return false
        return Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
    }

    @JvmStatic
    fun isKeepRecentsViewPortrait(): Boolean = false

    @JvmStatic
    fun doLauncherHavePaddingTopForStatusBarAndNotch(): Boolean = false

    @JvmStatic
    fun isSpecialDevice(): Boolean = false

    @JvmStatic
    fun isSpecialDeviceUsingLowLevelAnim(): Boolean = false

    @JvmStatic
    fun isMiuiLiteOrMiddleVersion(): Boolean = false

    /** A split mode of the platform's own; stock Android has none. */
    @JvmStatic
    fun isInHalfSoscSplitMode(): Boolean = false

    @JvmStatic
    fun isBeteOs(): Boolean = false

    @JvmStatic
    fun isInSecondSpace(): Boolean = UserHandle.myUserId() != UserHandle.USER_SYSTEM

    @JvmStatic
    fun isSupportBlurBackGround(): Boolean {
        val context = mContext ?: return false
        return context.getSystemService(WindowManager::class.java)?.isCrossWindowBlurEnabled ?: false
    }

    @JvmStatic
    fun isAccessibilityEnabled(): Boolean {
        val context = mContext ?: return false
        return context.getSystemService(AccessibilityManager::class.java)?.isEnabled ?: false
    }

    /** True when a visible task of the default display is in a multi-window mode. */
    @JvmStatic
    fun isInMultiWindowMode(): Boolean {
        return try {
            ActivityTaskManager.getService().getAllRootTaskInfosOnDisplay(Display.DEFAULT_DISPLAY)
                .any { it.visible && it.configuration.windowConfiguration.windowingMode == WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW }
        } catch (e: Exception) {
            false
        }
    }

    /** Reports a night-mode switch once: the next call returns false until it changes again. */
    @JvmStatic
    fun isDarkModeChanged(): Boolean {
        val context = mContext ?: return false
        val night = isNightMode(context)
        if (night == mLastNightMode) {
            return false
        }
        mLastNightMode = night
        return true
    }

    private fun isNightMode(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
}
