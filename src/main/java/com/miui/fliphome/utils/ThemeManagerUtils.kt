/*
 * Tells whether the theme icon directory's modification time differs from the time last saved in
 * preferences. It saves the new time when it does.
 */
package com.miui.fliphome.utils

import com.miui.creation.logger.FLLog
import java.io.File

object ThemeManagerUtils {

    val TAG = "ThemeManagerUtils"

    val THEME_ICON_PATH = "/data/system/theme/icons"
    val THEME_LAST_MODIFIED_TIME = "THEME_LAST_MODIFIED_TIME"

    fun isThemeChanged(): Boolean {
        val lastModifyTime = PreferenceUtils.getInstance().getLong(THEME_LAST_MODIFIED_TIME, 0)
        val currentModifyTime = getModifyTime()
        FLLog.d(TAG, "lastModifyTime: $lastModifyTime currentModifyTime: $currentModifyTime")
        return if (lastModifyTime == currentModifyTime) {
            false
        } else {
            // Saving before returning true reports each change once, so the next call returns
            // false until the directory changes again.
            updateLastModifiedTime(currentModifyTime)
            true
        }
    }

    fun updateLastModifiedTime(time: Long) {
        PreferenceUtils.getInstance().putLong(THEME_LAST_MODIFIED_TIME, time)
    }

    private fun getModifyTime(): Long {
        return try {
            val file = File(THEME_ICON_PATH)
            if (file.exists()) {
                file.lastModified()
            } else {
                // A missing directory or any exception gives 0, the same as the preference
                // default, so no directory on a fresh install counts as unchanged.
                0
            }
        } catch (e: Exception) {
            FLLog.d(TAG, "An exception occurred in the getModifyTime method", e)
            0
        }
    }
}
