/*
 * Finds, by binary search, where newItem belongs inside the half-open range from startIndex to
 * endIndex of a list already ordered by ShortcutInfoWrap.PinyinListComparator. It does not change
 * the list.
 */
package com.miui.fliphome.settings.adapter

import com.miui.fliphome.settings.bean.ShortcutInfoWrap

class ShortcutInsetPositionAlgorithm {
    companion object {
        fun insertAndFindIndex(itemList: List<ShortcutInfoWrap>,
                                   newItem: ShortcutInfoWrap,
                                   startIndex: Int,
                                   endIndex: Int): Int {
            // An invalid range returns -1. An empty range (startIndex == endIndex) returns
            // startIndex.
            if (startIndex >= 0 && endIndex <= itemList.size && startIndex <= endIndex) {
                var low = startIndex
                var high = endIndex

                while (low < high) {
                    val middle = low + (high - low) / 2

                    if (ShortcutInfoWrap.PinyinListComparator.compare(newItem, itemList[middle]) < 0) {
                        high = middle
                    } else {
                        // Items that compare equal move low past them, so a new item goes after
                        // its equals. Example: range 2..6 with newItem greater than all gives 6.
                        low = middle + 1
                    }
                }
                return low
            } else {
                return -1
            }
        }

    }

}
