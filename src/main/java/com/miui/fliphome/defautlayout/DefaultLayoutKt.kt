/*
 * Log tag, XML element and attribute names read by DefaultLayout's parser, and the provider
 * authority, path and column names queried for international layouts.
 */
@file:JvmName("DefaultLayoutKt")

package com.miui.fliphome.defautlayout

internal const val TAG = "DefaultLayout"

internal const val TAG_APP_ICON = "appicon"
internal const val TAG_CLASS_NAME = "className"
internal const val TAG_PACKAGE_NAME = "packageName"

//region get layout from FoldLayout
internal const val AUTHORITIES = "com.mi.globallayout.provider"
internal const val DEFAULT_LAYOUT_PATH = "fold_layout"
internal const val COLUMN_PACKAGE_NAME = "packageName"
internal const val COLUMN_LAYOUT_NAME = "layoutName"
//endregion
