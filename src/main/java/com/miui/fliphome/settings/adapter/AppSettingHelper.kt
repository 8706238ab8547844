/*
 * Builds and reshapes the flat settings list that the adapter shows. Header rows have type 0,
 * added rows have type 10, and app-shortcut rows and not-added rows both have type 11.
 * updateDataSource splits the current list into three groups and sorts the two non-added ones,
 * then onShowAppList rebuilds the same list object in place and passes it to the adapter. The
 * other helpers change a row's type to move it between groups, notify the adapter, and find header
 * positions with indexOf against HeaderStrategy's header objects.
 */
package com.miui.fliphome.settings.adapter

import com.miui.fliphome.R
import com.miui.fliphome.analytics.TrackController
import com.miui.fliphome.model.DefaultLauncherApps
import com.miui.fliphome.model.SettingsData
import com.miui.fliphome.settings.adapter.header.HeaderStrategy
import com.miui.fliphome.settings.bean.ShortcutInfoWrap
import com.miui.fliphome.shortcut.PinyinSortComparator
import com.miui.fliphome.shortcut.ShortcutInfo
import com.miui.fliphome.shortcut.ShortcutType
import com.miui.fliphome.utils.Executors

class AppSettingHelper {
    companion object {
        /**
         * 根据当前列表重新整理分组数据并排序，再刷新数据源
         */
        fun updateDataSource(adapter: AppSettingAdapter?, appInfoList: MutableList<ShortcutInfoWrap>) {
            // Each row goes into one of three buckets, keyed by its type and, for type 11, by its
            // shortcutType.
            val addedList = arrayListOf<ShortcutInfo>()
            val appShortcutList = arrayListOf<ShortcutInfo>()
            val prepAppList = arrayListOf<ShortcutInfo>()
            appInfoList.forEach { item ->
                if (item.type == 10) {
                    // The !! throws if a type 10 or 11 row has a null info.
                    addedList.add(item.info!!)
                } else if (item.type == 11) {
                    if (item.info!!.shortcutType == ShortcutType.APP) {
                        appShortcutList.add(item.info!!)
                    } else {
                        prepAppList.add(item.info!!)
                    }
                }
            }
            // Added rows keep their current order, while app shortcuts and not-added apps are each
            // re-sorted by PinyinSortComparator.
            val data = SettingsData(
                addedList,
                ArrayList(appShortcutList.sortedWith(PinyinSortComparator())),
                ArrayList(prepAppList.sortedWith(PinyinSortComparator())))
            onShowAppList(data, appInfoList, adapter, true)
        }

        /**
         * 显示应用列表，有数据后就显示出来
         */
        fun onShowAppList(settingsData: SettingsData, appInfoList: MutableList<ShortcutInfoWrap>
                          , adapter: AppSettingAdapter?, needRefresh: Boolean) {
            // The caller's list is emptied and refilled, so the adapter receives that same list
            // object. Example: 2 added, 0 app shortcuts and 3 not-added give [header, 10, 10,
            // header, 11, 11, 11]. An empty group gets no header.
            appInfoList.clear()
            if (settingsData.mShowingAppList.size > 0) {
                addGroupHeader(appInfoList, R.string.app_setting_item_title_added)
            }
            addShortcutInfoList(appInfoList, 10, settingsData.mShowingAppList)
            if (settingsData.mAppShortcutList.size > 0) {
                addGroupHeader(appInfoList, R.string.app_setting_item_header_appshortcut_title)
            }
            addShortcutInfoList(appInfoList, 11, settingsData.mAppShortcutList)
            if (settingsData.mPrepAppList.size > 0) {
                addGroupHeader(appInfoList, R.string.app_setting_item_title_not_added)
            }
            addShortcutInfoList(appInfoList, 11, settingsData.mPrepAppList)
            // With a null adapter, the list is still rebuilt but nothing is refreshed.
            adapter?.refresh(appInfoList, needRefresh)
        }

        /**
         * 添加group头
         */
        private fun addGroupHeader(appInfoList: MutableList<ShortcutInfoWrap>, titleRes: Int) {
            // A header row holds only type 0 and a string resource title, with no ShortcutInfo.
            appInfoList.add(ShortcutInfoWrap(0, titleRes = titleRes))
        }

        /**
         * 添加应用图标信息
         */
        private fun addShortcutInfoList(appInfoList: MutableList<ShortcutInfoWrap>, viewType: Int, infoList: List<ShortcutInfo>) {
            infoList.forEach { item ->
                appInfoList.add(ShortcutInfoWrap(viewType, item))
            }
        }

        /**
         * 从adapter中移除并插入新的item
         */
        fun removeAndAddItem(itemList: MutableList<ShortcutInfoWrap>
                             , fromIndex: Int, toIndex: Int, type: Int, adapter: AppSettingAdapter) {
            // Both indices must be valid before removal, and anything out of range is ignored.
            // toIndex applies after removal: in a list of 5, moving from 1 to 4 removes the row,
            // leaving size 4, then appends it at the end.
            if (fromIndex in itemList.indices && toIndex in itemList.indices) {
                val item = itemList[fromIndex]
                // The type is set before the move so the row takes on its destination group's
                // type.
                item.type = type
                itemList.removeAt(fromIndex)
                itemList.add(toIndex, item)
                adapter.refreshItemMoved(fromIndex, toIndex)
            }
        }

        /**
         * 点添加或移除时走这里
         */
        fun toggleItemGroup(item: ShortcutInfoWrap, fromIndex: Int, appSettingAdapter: AppSettingAdapter) {
            // The analytics source label depends on whether the adapter's parent activity name is
            // "AppSettingActivity".
            val from = if (appSettingAdapter?.mParentActivityName.equals("AppSettingActivity")) "设置页" else "外屏编辑"
            // A not-added row becomes added and queues an icon-list update. Any other type becomes
            // 11. The row only changes in place and is not moved.
            if (item.type == 11) {
                // 点添加
                TrackController.trackOperation("搜索结果中的添加", from)
                item.type = 10
                val flipShortCutInfo = item.info
                if (flipShortCutInfo != null) {
                    Executors.UI_HELPER_EXECUTOR.execute{
                        // The update runs through UI_HELPER_EXECUTOR rather than inline. Removing
                        // a row does not call this.
                        DefaultLauncherApps.updateFlipLauncherIconList(listOf(flipShortCutInfo))
                    }
                }
            } else {
                // 点移除
                TrackController.trackOperation("搜索结果中的删除", from)
                item.type = 11
            }
            appSettingAdapter.notifyItemChanged(fromIndex)
        }

        /**
         * 获取当前item相对所属group的位置
         */
        fun calculateRelativePositionToGroupHeader(itemList: List<ShortcutInfoWrap>, position: Int): Int {
            // An out-of-range position gives -1. Example: with the added header at 0, a type 10
            // row at 3 gives 3 - 0 - 1 = 2. A type 11 row counts from the app-shortcut header
            // while the not-added header comes after it. Headers, and rows whose header is absent,
            // return the absolute position.
            return if (position !in itemList.indices) {
                -1
            } else {
                val type = itemList[position].type
                val itemGroupHeaderIndex = when(type) {
                    10 -> {
                        itemList.indexOf(HeaderStrategy.mAddedHeader)
                    }
                    11 -> {
                        val notAddedHeaderIndex = itemList.indexOf(HeaderStrategy.mNotAddedHeader)
                        // The range 0 until position excludes a missing header (-1) and a
                        // not-added header below the row. Example: app-shortcut header at 4 and
                        // not-added header at 7. A row at 9 gives 9-7-1 = 1, and a row at 6 gives
                        // 6-4-1 = 1.
                        if (notAddedHeaderIndex in 0 until position) notAddedHeaderIndex
                        else itemList.indexOf(HeaderStrategy.mAppShortCutInfoHeader)
                    }
                    else -> {
                        -1
                    }
                }
                if (itemGroupHeaderIndex != -1) (position - itemGroupHeaderIndex - 1) else position
            }
        }

        /**
         * Returns the info of type 10 rows in list order, keeping any nulls.
         */
        fun getAddedShortCutInfoList(list: List<ShortcutInfoWrap>): List<ShortcutInfo?> {
            val addedList = arrayListOf<ShortcutInfoWrap>()
            list.forEach { info ->
                if (info.type == 10) {
                    addedList.add(info)
                }
            }
            return addedList.map { info ->
                info.info
            }
        }

        /**
         * Each of these header lookups returns -1 when that header is absent.
         */
        fun getAddedHeaderPosition(itemList: List<ShortcutInfoWrap>): Int {
            return itemList.indexOf(HeaderStrategy.mAddedHeader)
        }

        fun getShortcutHeaderPosition(itemList: List<ShortcutInfoWrap>): Int {
            return itemList.indexOf(HeaderStrategy.mAppShortCutInfoHeader)
        }

        fun getCouldAddHeaderPosition(itemList: List<ShortcutInfoWrap>): Int {
            return itemList.indexOf(HeaderStrategy.mNotAddedHeader)
        }

        /**
         * The footer sits one past the last list row, so its position equals the list size.
         */
        fun getFooterPosition(itemList: List<ShortcutInfoWrap>): Int {
            return itemList.size
        }

        /**
         * 刷新应用快捷方式分组头和未添加分组头
         */
        fun notifyHeaderUnderLine(itemList: List<ShortcutInfoWrap>, adapter: AppSettingAdapter) {
            // Only the app-shortcut and not-added headers are refreshed, and each only if it is
            // present. The added header is left alone.
            val shortcutHeaderPosition = itemList.indexOf(HeaderStrategy.mAppShortCutInfoHeader)
            if (shortcutHeaderPosition != -1) {
                adapter.notifyItemChanged(itemList.indexOf(HeaderStrategy.mAppShortCutInfoHeader))
            }
            val notAddedPosition = itemList.indexOf(HeaderStrategy.mNotAddedHeader)
            if (notAddedPosition != -1) {
                adapter.notifyItemChanged(itemList.indexOf(HeaderStrategy.mNotAddedHeader))
            }
        }

    }


}
