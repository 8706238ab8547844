/*
 * Bundles three shortcut lists with a version number, an icon-validity flag and a title language
 * string.
 */
package com.miui.fliphome.model

import com.miui.fliphome.shortcut.ShortcutInfo

class SettingsData(
    val mShowingAppList: ArrayList<ShortcutInfo>,
    val mPrepAppList: ArrayList<ShortcutInfo>,
    val mAppShortcutList: ArrayList<ShortcutInfo>
) {
    var version = 0L
    var isIconValid = false
    var titleLanguage = ""
}
