/*
 * Handles a package change for one user. Packages that may not appear on the outer screen are
 * ignored. Otherwise the package is deleted when disabled for that user, updated when
 * mLauncherApps reports it existing, or added.
 */
package com.miui.fliphome.model

import android.os.UserHandle

import com.miui.creation.logger.FLLog
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.apps.UserManagerCompat
import com.miui.fliphome.utils.LauncherUtils

internal fun LauncherModel.onPackageChangedTask(packageName: String?, user: UserHandle?) {
    // A null package name or null user makes the call a no-op.
    if (packageName != null && user != null) {
        val isPackageCanAddOuterScreen = mLauncherApps.isPackageCanAddOuterScreen(packageName, user)
        FLLog.fi(TAG, "onPackageChanged $packageName - $isPackageCanAddOuterScreen")
        if (isPackageCanAddOuterScreen) {
            // The disabled check takes the user's serial number, narrowed from Long to Int.
            if (LauncherUtils.isPackageDisableAsUser(
                    FlipApplication.getInstance(),
                    packageName,
                    UserManagerCompat.getInstance().getSerialNumberForUser(user).toInt()
                )
            ) {
                FLLog.fi(TAG, "onPackageChanged deleteAppForPackageNameInner$packageName")
                deleteAppForPackageNameInner(packageName, user)
            } else if (mLauncherApps.isPackageExisted(packageName, user)) {
                FLLog.fi(TAG, "onPackageChanged updateAppByPackageNameInner$packageName")
                updateAppByPackageNameInner(packageName, user)
            } else {
                FLLog.fi(TAG, "onPackageChanged addPackageInner$packageName")
                addPackageInner(packageName, user)
            }
        }
    }
}
