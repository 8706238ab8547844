/*
 * Orders shortcuts by their pinyin lists, comparing element by element as in dictionary order.
 */
package com.miui.fliphome.shortcut

import java.util.Comparator

class PinyinSortComparator : Comparator<ShortcutInfo> {
    override fun compare(info1: ShortcutInfo, info2: ShortcutInfo): Int {
        val list1 = info1.pinyinList
        val list2 = info2.pinyinList

        val size: Int = minOf(list1.size, list2.size)

        for (i in 0 until size) {
            val compare: Int = list1.get(i).compareTo(list2.get(i))
            if (compare != 0) {
                return compare
            }
        }


        // All shared positions are equal, so the shorter list sorts first: [a, b] comes before [a,
        // b, c], and equal lists give 0.
        return list1.size.compareTo(list2.size)
    }
}
