/*
 * Sets the contract that the header strategies share and the three header rows they insert, remove
 * and use as section markers in the settings list.
 */
package com.miui.fliphome.settings.adapter.header

import com.miui.fliphome.R
import com.miui.fliphome.settings.adapter.AppSettingAdapter
import com.miui.fliphome.settings.bean.ShortcutInfoWrap
import com.miui.fliphome.shortcut.ShortcutType

/*
 *@description 头部切换
 */
interface HeaderStrategy {
    companion object {
        /**
         * These are single shared instances, all with type 0, that every strategy finds by indexOf
         * and moves in and out of each list.
         */
        val mAddedHeader = ShortcutInfoWrap(0, titleRes = R.string.app_setting_item_title_added)
        val mNotAddedHeader = ShortcutInfoWrap(0, titleRes = R.string.app_setting_item_title_not_added)
        val mAppShortCutInfoHeader = ShortcutInfoWrap(0, titleRes = R.string.app_setting_item_header_appshortcut_title)
    }

     /*
     *
     * 添加头部， 替换头部  单独处理完成添加情况， 更新适配器，更新UI信息
     */
    fun addHeader(itemList: MutableList<ShortcutInfoWrap>, adapter: AppSettingAdapter, shortcutType: ShortcutType = ShortcutType.APP)

     /*
     *
     * 删除头部
     */
    fun removeHeader(itemList: MutableList<ShortcutInfoWrap>, adapter: AppSettingAdapter)

    /**
     * 点击图标添加快捷方式计算图标插入位置
     */
    fun getInsertIndex(itemList: MutableList<ShortcutInfoWrap>, insertItem: ShortcutInfoWrap?=null) : Int

}
