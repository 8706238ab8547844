/*
 * Predicate that is true for a shortcut whose package name and user profile both match the
 * captured pair.
 */
package com.miui.fliphome.model

import android.os.UserHandle

import com.miui.fliphome.shortcut.ShortcutInfo

internal class DeleteAppForPackageNameFilter2(private val packageName: String, private val user: UserHandle) :
    (ShortcutInfo) -> Boolean {
    override fun invoke(it: ShortcutInfo): Boolean {
        return it.packageName == packageName && it.user == user
    }
}
