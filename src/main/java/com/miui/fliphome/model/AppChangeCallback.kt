/*
 * Keeps the launcher model in step with app installs, removals and hidden-app lists. Building an
 * instance registers two content observers on the application's content resolver, and each change
 * notification makes the model reload one hidden-app list. Package callbacks are passed to the
 * model one package at a time, and null entries are skipped. Removals and unavailable packages are
 * ignored while LauncherUtils.isAppBackupRunning reports a backup of that package for that user.
 */
package com.miui.fliphome.model

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.UserHandle

import com.miui.creation.logger.FLLog
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.apps.IAppsChangedCallback
import com.miui.fliphome.recents.RecentsModel
import com.miui.fliphome.shortcut.ShortcutInfo
import com.miui.fliphome.utils.LauncherUtils

/**
 * Changes at this URI, or at any URI beneath it, make the model call reloadSecurityHideApps.
 */
private const val SECURITY_HIDE_APPS_UPDATE :String= "content://com.miui.securitycenter.provider/update_privacyapps_icon"
private const val MIUI_HIDE_APP_LIST_UPDATE_URI :String= "content://com.miui.home.app.hide/update_miui_hide_app_list"
private const val TAG = "FlipLauncher.AppChangeCallback"

/**
 * Creating an instance registers both observers as a side effect, so each new instance adds
 * another pair of registrations.
 */
class AppChangeCallback (private val mAppModel: LauncherModel) : IAppsChangedCallback {
    private val mSecurityHideObserver: ContentObserver
    private val mMiuiHideObserver: ContentObserver

    /**
     * 当app发生变化时的监听回调
     */
    init {
        // Handler() with no Looper argument uses the current thread's Looper, so the instance must
        // be built on a thread that has one, and onChange runs on that thread.
        mSecurityHideObserver = object : ContentObserver(Handler()) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                FLLog.d(TAG, "SecurityHideObserver onChange !")
                mAppModel.reloadSecurityHideApps()
            }
        }
        mMiuiHideObserver = object : ContentObserver(Handler()) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                FLLog.d(TAG, "MiuiHideObserver onChange !")
                mAppModel.reloadMiuiHideApps()
            }
        }

        // The true argument (notifyForDescendants) means changes to URIs below this path also
        // trigger the observer.
        FlipApplication.getInstance().getContentResolver().registerContentObserver( Uri.parse(
            SECURITY_HIDE_APPS_UPDATE
        ), true, mSecurityHideObserver)
        FlipApplication.getInstance().getContentResolver().registerContentObserver(
            Uri.parse(MIUI_HIDE_APP_LIST_UPDATE_URI), true,
            mMiuiHideObserver
        )
    }

    override fun onPackageChanged(packageName: String, user: UserHandle) {
        FLLog.d(TAG, "onPackageChanged $packageName")
        mAppModel.onPackageChanged(packageName, user)
        // Besides updating the model, the recents task loader is told about the changed package.
        RecentsModel.getInstance(FlipApplication.getInstance()).taskLoader.onPackagesChanged(packageName)
    }

    override fun onPackageRemoved(packageName: String, user: UserHandle) {
        // While a backup of this package runs for this user, the removal is dropped and the model
        // keeps the app.
        if (LauncherUtils.isAppBackupRunning(
                FlipApplication.getInstance(),
                packageName,
                user
            )
        ) {
            return
        }

        FLLog.d(TAG, "onPackageRemoved $packageName")
        mAppModel.deleteAppForPackageName(packageName, user)
    }

    override fun onPackageAdded(packageName: String, user: UserHandle) {
        FLLog.d(TAG, "onPackageAdded $packageName")
        mAppModel.addPackage(packageName, user)
    }

    /**
     * The backup check runs before the null checks, so a null package name or user is still passed
     * to isAppBackupRunning. A null user logs the package but updates nothing.
     */
    override fun onPackagesAvailable(packageNames: Array<String?>?, user: UserHandle?, replacing: Boolean) {
        if (packageNames != null) {
            for (pkg in packageNames) {
                if (LauncherUtils.isAppBackupRunning(
                        FlipApplication.getInstance(),
                        pkg,
                        user
                    )
                ) {
                    continue
                }
                FLLog.d(TAG, "onPackagesAvailable $pkg")
                if (pkg != null) {
                    if (user != null) {
                        mAppModel.updateAppByPackageName(pkg, user)
                    }
                }
            }
        }
    }

    /**
     * Suspension passes true to updateAppWhenPkgSuspended, and onPackagesUnsuspended passes false
     * for the same path.
     */
    override fun onPackagesSuspended(packageNames: Array<String?>?, user: UserHandle) {
        if (packageNames != null) {
            for (pkg in packageNames) {
                FLLog.d(TAG, "onPackagesSuspended $pkg")
                if (pkg != null) {
                    mAppModel.updateAppWhenPkgSuspended(pkg, user, true)
                }
            }
        }
    }

    /**
     * Unavailable packages are deleted from the model just as removed ones are, with the same
     * backup check for each package.
     */
    override fun onPackagesUnavailable(packageNames: Array<String?>?, user: UserHandle, replacing: Boolean) {
        if (packageNames != null) {
            for (pkg in packageNames) {
                if (LauncherUtils.isAppBackupRunning(
                        FlipApplication.getInstance(),
                        pkg,
                        user
                    )
                ) {
                    continue
                }
                FLLog.d(TAG, "onPackagesUnavailable $pkg")
                if (pkg != null) {
                    mAppModel.deleteAppForPackageName(pkg, user)
                }
            }
        }
    }

    override fun onPackagesUnsuspended(packageNames: Array<String?>?, user: UserHandle) {
        if (packageNames != null) {
            for (pkg in packageNames) {
                FLLog.d(TAG, "onPackagesUnsuspended $pkg")
                if (pkg != null) {
                    mAppModel.updateAppWhenPkgSuspended(pkg, user, false)
                }
            }
        }
    }

    /**
     * Shortcut changes are ignored here.
     */
    override fun onShortcutsChanged(packageName: String, shortcuts: List<ShortcutInfo>, user: UserHandle) {}
}
