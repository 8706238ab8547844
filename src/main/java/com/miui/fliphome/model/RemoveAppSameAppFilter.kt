/*
 * Matches each shortcut that the model's isSameApp reports as the same app as the captured info.
 */
package com.miui.fliphome.model

import com.miui.fliphome.shortcut.ShortcutInfo

internal class RemoveAppSameAppFilter(
    private val model: LauncherModel,
    private val info: ShortcutInfo
) : (ShortcutInfo) -> Boolean {
    override fun invoke(it: ShortcutInfo): Boolean {
        return model.isSameApp(info, it)
    }
}
