/*
 * Matches any shortcut whose package name equals the given one, regardless of user.
 */
package com.miui.fliphome.model

import com.miui.fliphome.shortcut.ShortcutInfo

internal class RemoveAppPackageFilter(private val packageName: String) :
    (ShortcutInfo) -> Boolean {
    override fun invoke(it: ShortcutInfo): Boolean {
        return it.packageName == packageName
    }
}
