/*
 * Pairs a package name with a user handle as a value key; equals and hashCode both use exactly
 * these two fields. from keeps only the package of a launcher activity, so all activities of one
 * package for one user give equal keys.
 */
package com.miui.fliphome.shortcut

import android.content.pm.LauncherActivityInfo
import android.os.UserHandle
import com.miui.fliphome.apps.UserManagerCompat

class PackageAndUser(val packageName: String, val user: UserHandle) {

    override fun hashCode(): Int {
        return packageName.hashCode() xor user.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (other != null && other !is PackageAndUser) return false
        // When other is null, the type check passes, but comparing packageName with null is false
        // and stops before the non-null assertion, so equals(null) returns false.
        other as PackageAndUser?
        return packageName == other?.packageName && user == other!!.user
    }

    override fun toString(): String {
        val builder = StringBuilder()
        // For example, package com.example with user identifier 10 prints as com.example/10.
        builder.append(packageName).append("/").append(UserManagerCompat.getInstance()
            .getUserIdentifier(user))
        return builder.toString()
    }

    companion object {
        fun from(activityInfo: LauncherActivityInfo): PackageAndUser {
            val packageName = activityInfo.componentName.packageName
            return PackageAndUser(packageName, activityInfo.user)
        }
    }

}
