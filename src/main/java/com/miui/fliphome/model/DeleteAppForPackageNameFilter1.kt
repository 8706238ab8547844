/*
 * Matches a shortcut only when both its package name and its user equal the values given at
 * construction.
 */
package com.miui.fliphome.model

import android.os.UserHandle

import com.miui.fliphome.shortcut.ShortcutInfo

internal class DeleteAppForPackageNameFilter1(private val packageName: String, private val user: UserHandle) :
    (ShortcutInfo) -> Boolean {
    override fun invoke(it: ShortcutInfo): Boolean {
        return it.packageName == packageName && it.user == user
    }
}
