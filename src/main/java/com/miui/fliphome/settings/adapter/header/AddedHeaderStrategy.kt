/*
 * Keeps the section headers of the settings list in step with its items for the strategy the
 * factory picks when an item's type is 10, and works out where a tapped shortcut is placed among
 * the items still to be added. addHeader and removeHeader change itemList and notify the adapter
 * of each single insert or removal. getInsertIndex only reads the list, and it finds each section
 * by the index of its shared header object.
 */
package com.miui.fliphome.settings.adapter.header

import com.miui.creation.logger.FLLog
import com.miui.fliphome.settings.adapter.AppSettingAdapter
import com.miui.fliphome.settings.adapter.AppSettingHelper
import com.miui.fliphome.settings.adapter.ShortcutInsetPositionAlgorithm
import com.miui.fliphome.settings.bean.ShortcutInfoWrap
import com.miui.fliphome.shortcut.ShortcutType

/*
 *@description  完成添加,需要实现的动作
 */
class AddedHeaderStrategy : HeaderStrategy{
    private val TAG = "AddedHeaderStrategy"

    override fun addHeader(
        itemList: MutableList<ShortcutInfoWrap>,
        adapter: AppSettingAdapter,
        shortcutType: ShortcutType
    ) {
        FLLog.d(TAG, "addHeader shortcutType : $shortcutType")
        // An APP item appends the not-added header, while any other type adds the app-shortcut
        // header above it.
        if (shortcutType == ShortcutType.APP) {
            addNotAddedHeader(itemList, adapter)
        } else {
            addAppShortCutInfoHeader(itemList, adapter)
        }
    }

    private fun addAppShortCutInfoHeader(itemList: MutableList<ShortcutInfoWrap>, adapter: AppSettingAdapter) {
        // The app-shortcut header goes directly before the not-added header, so app shortcuts sit
        // above plain apps, or it goes at the end when no not-added header exists.
        val index = itemList.indexOf(HeaderStrategy.mNotAddedHeader)
        if (itemList.indexOf(HeaderStrategy.mAppShortCutInfoHeader) == -1) {
            if (index == -1) {
                itemList.add(HeaderStrategy.mAppShortCutInfoHeader)
                adapter.notifyItemInserted(itemList.size - 1)
                FLLog.d(TAG, "")
            } else {
                itemList.add(index, HeaderStrategy.mAppShortCutInfoHeader)
                adapter.notifyItemInserted(index)
            }
        }
    }

    private fun addNotAddedHeader(itemList: MutableList<ShortcutInfoWrap>, adapter: AppSettingAdapter) {
        if (itemList.indexOf(HeaderStrategy.mNotAddedHeader) == -1) {
            itemList.add(HeaderStrategy.mNotAddedHeader)
            adapter.notifyItemInserted(itemList.size - 1)
        }
    }

    override fun removeHeader(itemList: MutableList<ShortcutInfoWrap>, adapter: AppSettingAdapter) {
        // A lower header at position 1 means nothing sits between it and row 0, so the added
        // section is empty and row 0 is dropped; the underline refresh then runs on the shortened
        // list.
        if ((itemList.indexOf(HeaderStrategy.mAppShortCutInfoHeader) == 1 || itemList.indexOf(HeaderStrategy.mNotAddedHeader) == 1)
            && itemList.indexOf(HeaderStrategy.mAddedHeader) != -1) {
            FLLog.d(TAG, "removeHeader running")
            itemList.removeAt(0)
            adapter.notifyItemRemoved(0)
            AppSettingHelper.notifyHeaderUnderLine(itemList, adapter)
        }
    }



    /**
     * For example, with [Added, a, NotAdded, x, y], an APP item searches indexes 3 to 5 below
     * NotAdded. A null insertItem has no type and so takes the else branch, where insertItem!!
     * throws unless that branch returns the header index directly.
     */
    override fun getInsertIndex(itemList: MutableList<ShortcutInfoWrap>, insertItem: ShortcutInfoWrap?): Int {
        FLLog.d(TAG, "getInsertIndex insertItem: $insertItem")
        var insertIndex : Int
        val shortcutType = insertItem?.info?.shortcutType
        val notAddHeaderIndex = itemList.indexOf(HeaderStrategy.mNotAddedHeader)
        val mAppShortCutInfoHeaderIndex = itemList.indexOf(HeaderStrategy.mAppShortCutInfoHeader)
        insertIndex = if (shortcutType == ShortcutType.APP) {
            // When no APP rows follow the header, the header's own index is returned.
            if (notAddHeaderIndex == itemList.lastIndex) {
                notAddHeaderIndex
            } else {
                // The algorithm's result minus one is used, and a result of 0 falls back to the
                // header index.
                val index = ShortcutInsetPositionAlgorithm.insertAndFindIndex(itemList, insertItem!!, notAddHeaderIndex + 1, itemList.size) - 1
                if (index != -1) index
                else notAddHeaderIndex
            }
        } else {
                // For example, with [Added, S, s1, NotAdded], S is at 1 and NotAdded at 3, so the
                // search covers 2 to 3. If S is last or sits directly above NotAdded, its own
                // index is returned.
                if (mAppShortCutInfoHeaderIndex != itemList.lastIndex && notAddHeaderIndex - mAppShortCutInfoHeaderIndex != 1) {
                    val index = ShortcutInsetPositionAlgorithm.insertAndFindIndex(
                        itemList,
                        insertItem!!,
                        mAppShortCutInfoHeaderIndex + 1,
                        if (notAddHeaderIndex == -1) itemList.size else notAddHeaderIndex
                    ) - 1
                    if (index != -1) index
                    else mAppShortCutInfoHeaderIndex
                } else {
                    mAppShortCutInfoHeaderIndex// 最后位置都是item或者是HeaderStrategy.mNotAddedHeaderIndex - HeaderStrategy.mAppShortCutInfoHeaderIndex == 1
                }

        }
        FLLog.d(TAG, "InsertIndex is $insertIndex")
        return insertIndex
    }

}
