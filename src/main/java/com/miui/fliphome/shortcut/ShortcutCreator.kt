/*
 * Builds ShortcutInfo objects in two ways. The first makes fixed placeholder entries, a header and
 * an edit button, for the calling process's user. The second rebuilds app or app-shortcut entries
 * from stored fields. Rebuilt entries get their icon loaded and their disable tint applied before
 * they are returned.
 */
package com.miui.fliphome.shortcut

import android.content.ComponentName
import android.content.Intent
import android.os.UserHandle

import com.miui.creation.logger.FLLog
import com.miui.fliphome.apps.UserManagerCompat
import com.miui.fliphome.model.AppShortcutModel
import com.miui.fliphome.settings.AppSettingOutsideActivity

/**
 * 负责创建 ShortcutInfo
 */
class ShortcutCreator {
    companion object {
        private const val TAG = "ShortcutCreator"
        private const val HEAD = "com.miui.fliphome.head"

        /**
         * The header uses the same string as both package and class, dbId 0, index -1 and an empty
         * Intent; the user serial comes from the process's own user handle.
         */
        fun createShortcutHeader(): ShortcutInfo {
            val myUserHandle = android.os.Process.myUserHandle()
            val uid = UserManagerCompat.getInstance()
                .getSerialNumberForUser(myUserHandle)
            val componentName = ComponentName(HEAD, HEAD)
            return ShortcutInfo(componentName, 0, -1, HEAD, HEAD, uid, Intent(), ShortcutType.HEAD)
        }

        /**
         * Same shape as the header, but keyed by the settings activity's qualified class name and
         * typed EDIT.
         */
        fun createEditButtonInfo(): ShortcutInfo {
            val myUserHandle = android.os.Process.myUserHandle()
            val uid = UserManagerCompat.getInstance()
                .getSerialNumberForUser(myUserHandle)
            val clsName = AppSettingOutsideActivity::class.qualifiedName.toString()
            val componentName = ComponentName(clsName, clsName)
            return ShortcutInfo(componentName, 0, -1, clsName, clsName, uid, Intent(), ShortcutType.EDIT)
        }

        /**
         * Returns null for HEAD and EDIT, only logging the type. For APP the component is taken
         * from the intent. For APP_SHORTCUT the packageName argument is not passed on, and
         * AppShortcutModel fills title and drawable before icon processing.
         */
        fun getShortInfo(dbId: Long, index: Int?, title: String?, packageName: String, userID: Long = 0, intent: Intent, shortcutType: ShortcutType, appShortcutUniqueID: Long): ShortcutInfo? {
            var shortInfo: ShortcutInfo? = null
            when (shortcutType) {
                ShortcutType.APP -> {
                    shortInfo = ShortcutInfo(intent.component, dbId, index, title, packageName, userID, intent, ShortcutType.APP)
                }
                ShortcutType.APP_SHORTCUT -> {
                    shortInfo = AppShortcutInfo(dbId, index, userID, title, intent, appShortcutUniqueID)
                    AppShortcutModel.fillAppShortcutTitleAndDrawable(shortInfo)
                }
                else -> {
                    FLLog.fe(TAG, "getShortInfo invalid type %s", shortcutType.shortcutType)
                }
            }
            // Runs only when an object was built: it loads the icon if absent, then refreshes the
            // suspended and quiet-mode state.
            shortInfo?.processIconByRuntimeStatusFlag()
            return shortInfo
        }
    }
}
