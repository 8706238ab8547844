/*
 * For every user profile, collects the package names that the "security" system service reports as
 * privacy apps and as game-storage apps, and pairs each name with its profile. Both service
 * methods are called by reflection with the profile's integer user id, and their untyped results
 * are treated as lists of strings. Repeats are kept, so a package found in both lists or in
 * several profiles appears more than once. An exception stops the scan, and whatever was gathered
 * by then is returned.
 */
package com.miui.fliphome.apps

import com.miui.creation.logger.FLLog
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.shortcut.PackageAndUser
import com.miui.fliphome.utils.ReflectUtils

object SecurityHideApps {
    fun getHideAppsList(): MutableList<PackageAndUser> {
        val hideApps = mutableListOf<PackageAndUser>()
        try {
            val securityService = FlipApplication.getInstance().getSystemService(SECURITY_SERVICE)
            // getUserIdentifier turns each profile into the integer id that the reflective methods
            // take.
            UserManagerCompat.getInstance().userProfiles.forEach { user ->
                val userId = UserManagerCompat.getInstance().getUserIdentifier(user)
                FLLog.d(TAG, "getHideAppsList: foruser =  ${UserManagerCompat.getInstance().getSerialNumberForUser(user)} : $userId")
                //隐私应用
                ReflectUtils.invokeObject(
                    methodClass = securityService::class.java,
                    methodObject = securityService,
                    methodName = METHOD_PRIVACY_APPS,
                    returnClass = List::class.java,
                    parametersTypes = arrayOf(Int::class.java),
                    values = *arrayOf(userId)
                ).also { privacyApps ->
                    FLLog.d(TAG, "getHideAppsList: getAllPrivacyApps =  $privacyApps")
                }?.let { privacyApps ->
                    (privacyApps as List<String>).forEach {
                        // When the reflective call returns null, ?.let skips that list for this
                        // profile; otherwise entries keep the order the service returned.
                        hideApps.add(
                            PackageAndUser(
                                it,
                                user
                            )
                        )
                    }
                }
                //游戏应用
                ReflectUtils.invokeObject(
                    methodClass = securityService::class.java,
                    methodObject = securityService,
                    methodName = METHOD_GAME_STORAGE_APPS,
                    returnClass = List::class.java,
                    parametersTypes = arrayOf(Int::class.java),
                    values = *arrayOf(userId)
                ).also { gameStorageApps ->
                    FLLog.d(TAG, "getHideAppsList: getAllGameStorageApps =  $gameStorageApps")
                }?.let { gameStorageApps ->
                    (gameStorageApps as List<String>).forEach {
                        // Game-storage packages are appended after the privacy ones for the same
                        // profile, with no check for repeats.
                        hideApps.add(
                            PackageAndUser(
                                it,
                                user
                            )
                        )
                    }
                }
            }
        } catch (exception: Exception) {
            // Logged only at debug level.
            FLLog.d(TAG, "getHideAppsList: error!", exception)
        }
        return hideApps
    }

}
