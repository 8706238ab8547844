/*
 * Provider URI, call method name and result Bundle key used by MiuiHideApps.getMiuiHideApps.
 */
@file:JvmName("MiuiHideAppsKt")

package com.miui.fliphome.apps

/**
 * 获取小米隐藏应用列表所用的 provider 信息。
 */
internal const val MIUI_HIDE_APP_LIST_URI = "content://com.miui.home.app.hide"
internal const val METHOD_GET_MIUI_HIDE_APP_LIST = "getMiuiHideAppList"
internal const val RESULT_GET_MIUI_HIDE_APP_LIST = "result"
