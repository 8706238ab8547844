/*
 * Turns an Int string resource id into text through the application instance.
 */
@file:JvmName("AppSettingHelperKt")

package com.miui.fliphome.settings.adapter

import com.miui.fliphome.FlipApplication

fun Int.getResString(): String {
    return FlipApplication.getInstance().getString(this)
}
