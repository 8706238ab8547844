/*
 * Handles header changes for an item whose shortcut type is APP_SHORTCUT. Adding defers to the
 * not-added strategy. Removing drops the app-shortcut header once its section holds no items. The
 * insert index is the app-shortcut header's position, or the not-added header's position when the
 * first is absent.
 */
package com.miui.fliphome.settings.adapter.header

import com.miui.creation.logger.FLLog
import com.miui.fliphome.settings.adapter.AppSettingAdapter
import com.miui.fliphome.settings.bean.ShortcutInfoWrap
import com.miui.fliphome.shortcut.ShortcutType

/**
 *@description  APP_SHORTCUT,需要实现的动作
 */
class AppShortcutInfoStrategy : HeaderStrategy{

    private val TAG = "AppShortcutInfoStrategy"

    override fun addHeader(
        itemList: MutableList<ShortcutInfoWrap>,
        adapter: AppSettingAdapter,
        shortcutType: ShortcutType
    ) {
        FLLog.d(TAG, "addHeader type: $shortcutType")
        // A new NotAddedHeaderStrategy is built here, so shortcutType is only logged by it and the
        // added header is put at row 0.
        HeaderStrategyFactory.getStrategy("notAdded").addHeader(itemList, adapter, shortcutType)
    }

    override fun removeHeader(itemList: MutableList<ShortcutInfoWrap>, adapter: AppSettingAdapter) {
        val appShortCutInfoHeaderIndex = itemList.indexOf(HeaderStrategy.mAppShortCutInfoHeader)
        val notAddHeaderIndex = itemList.indexOf(HeaderStrategy.mNotAddedHeader)
        FLLog.d(TAG, "mAppShortCutInfoHeaderIndex : $appShortCutInfoHeaderIndex , mNotAddedHeaderIndex : $notAddHeaderIndex")
        // Being the last row, or sitting directly above the not-added header, means no shortcut
        // rows follow the header.
        if (appShortCutInfoHeaderIndex == itemList.size - 1 || notAddHeaderIndex - appShortCutInfoHeaderIndex == 1) {
            itemList.removeAt(appShortCutInfoHeaderIndex)
            adapter.notifyItemRemoved(appShortCutInfoHeaderIndex)
        }
    }


    override fun getInsertIndex(itemList: MutableList<ShortcutInfoWrap>, insertItem: ShortcutInfoWrap?): Int {
        FLLog.d(TAG, "getInsertIndex insertItem: $insertItem")
        // insertItem is not read. The result is -1 when neither header is present.
        var insertIndex = itemList.indexOf(HeaderStrategy.mAppShortCutInfoHeader)
            .takeIf { it != -1 } ?: itemList.indexOf(HeaderStrategy.mNotAddedHeader)
        FLLog.d(TAG, "InsertIndex is $insertIndex")
        return insertIndex
    }
}
