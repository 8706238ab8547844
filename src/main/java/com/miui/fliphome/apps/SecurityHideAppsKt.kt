/*
 * Service name, reflective method names and log tag used by SecurityHideApps.
 */
@file:JvmName("SecurityHideAppsKt")

package com.miui.fliphome.apps

const val TAG = "LauncherModel"
const val SECURITY_SERVICE = "security"
const val METHOD_PRIVACY_APPS = "getAllPrivacyApps"
const val METHOD_GAME_STORAGE_APPS = "getAllGameStorageApps"
