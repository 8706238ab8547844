/*
 * Fetches the hidden-app list as JSON through a content-provider call and decodes it into
 * MiuiHideApp entries; it also checks activity names against a fixed allow set.
 */
package com.miui.fliphome.apps

import android.net.Uri

import com.miui.creation.logger.FLLog
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.shortcut.MiuiHideApp

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

object MiuiHideApps {
    fun getMiuiHideApps(): List<MiuiHideApp> {
        val result = mutableListOf<MiuiHideApp>()
        try {
            val contentResolver = FlipApplication.getInstance().contentResolver
            val uri = Uri.parse(MIUI_HIDE_APP_LIST_URI)
            // A null Bundle or a missing key leaves json null, and a null or empty string adds
            // nothing.
            val json = contentResolver.call(uri, METHOD_GET_MIUI_HIDE_APP_LIST, null, null)
                ?.getString(RESULT_GET_MIUI_HIDE_APP_LIST)
            FLLog.fi("MiuiHideApps","getMiuiHideApps " + json)
            if (!json.isNullOrEmpty()) result.addAll(Json.decodeFromString<List<MiuiHideApp>>(json))
        } catch (exception: Exception) {
            FLLog.fe("MiuiHideApps", "getMiuiHideApps exception with ex $exception")
        }
        return result
    }

    /**
     * Contains exactly one activity class name.
     */
    private val mWhiteMiuiHideActivitySet = setOf("com.android.contacts.activities.TwelveKeyDialer")

    fun inMiuiHideWhiteList(activityName: String): Boolean {
        return mWhiteMiuiHideActivitySet.contains(activityName)
    }
}
