/*
 * Integer constants shared by the app settings list: row view types, a partial-update payload,
 * shortcut added and not-added states, grid span count and fixed item counts.
 */
package com.miui.fliphome.settings.constant

class AppSettingConstant {
    companion object {
        const val APP_SETTING_VIEW_TYPE_APP_ITEM = 1
        const val APP_SETTING_VIEW_TYPE_HEADER = 0
        const val APP_SETTING_VIEW_TYPE_FOOTER = 2

        const val APP_SETTING_VIEW_UPDATE_OPERATION_VIEW_PAYLOAD = 1

        const val APP_SETTING_VIEW_SHORTCUT_NOT_ADDED = 11

        const val APP_SETTING_VIEW_SHORTCUT_ADDED = 10


        const val APP_SETTING_RECYCLERVIEW_SPAN_COUNT = 3

        const val APP_SETTING_ITEM_FOOTER_COUNT = 1
        const val APP_SETTING_EMPTY_ITEM_COUNT = 0
    }
}
