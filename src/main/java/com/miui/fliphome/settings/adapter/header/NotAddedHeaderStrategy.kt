/*
 * Handles header changes for a plain APP item. Adding puts the added header at row 0 when it is
 * missing and refreshes the header underline. Removing drops the not-added header only when it is
 * the final row, meaning no items remain beneath it. The insert index is taken from the
 * app-shortcut header, or from the not-added header when the first is absent.
 */
package com.miui.fliphome.settings.adapter.header

import com.miui.creation.logger.FLLog
import com.miui.fliphome.settings.adapter.AppSettingAdapter
import com.miui.fliphome.settings.adapter.AppSettingHelper
import com.miui.fliphome.settings.bean.ShortcutInfoWrap
import com.miui.fliphome.shortcut.ShortcutType

/**
 *@description  未添加 添加/移除头部实现类
 */
class NotAddedHeaderStrategy : HeaderStrategy {
    private val TAG = "NotAddedHeaderStrategy"

    override fun addHeader(itemList: MutableList<ShortcutInfoWrap>, adapter: AppSettingAdapter, shortcutType: ShortcutType) {
        FLLog.d(TAG, "addHeader start")
        if (itemList.indexOf(HeaderStrategy.mAddedHeader) == -1) {
            FLLog.d(TAG, "running addHeader")
            // Row 0 is used because the added section always leads the list; the later underline
            // refresh sees the header already in place.
            itemList.add(0, HeaderStrategy.mAddedHeader)
            adapter.notifyItemInserted(0)
            AppSettingHelper.notifyHeaderUnderLine(itemList, adapter)
        }
    }

    override fun removeHeader(itemList: MutableList<ShortcutInfoWrap>, adapter: AppSettingAdapter) {
        FLLog.d(TAG, "removeHeader itemList : $itemList")
        val notAddIndex = itemList.size - 1
        // The header is removed only if it is the final row. With [Added, a, NotAdded], for
        // example, index 2 equals size minus 1, so it is removed.
        if (itemList.indexOf(HeaderStrategy.mNotAddedHeader) == notAddIndex) {
            itemList.removeAt(notAddIndex)
            adapter.notifyItemRemoved(notAddIndex)
            FLLog.d(TAG, "removeHeader index : $notAddIndex")
        }
    }

    override fun getInsertIndex(itemList: MutableList<ShortcutInfoWrap>, insertItem: ShortcutInfoWrap?): Int {
        FLLog.d(TAG, "getInsertIndex")
        // This matches AppShortcutInfoStrategy, ignoring insertItem and returning -1 when neither
        // header is present.
        var insertIndex = itemList.indexOf(HeaderStrategy.mAppShortCutInfoHeader).takeIf { it != -1 } ?: itemList.indexOf(HeaderStrategy.mNotAddedHeader)
        FLLog.d(TAG, "InsertIndex is $insertIndex")
        return insertIndex
    }
}
