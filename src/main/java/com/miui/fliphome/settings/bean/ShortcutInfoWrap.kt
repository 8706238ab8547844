/*
 * Wraps either a shortcut or a title-only row for the settings list, and supplies a comparator
 * that sorts wraps by their pinyin lists. Equality depends on type: type 0 rows match by title
 * resource, all other rows by the wrapped shortcut.
 */
package com.miui.fliphome.settings.bean

import com.miui.fliphome.shortcut.ShortcutInfo
import kotlin.math.min

data class ShortcutInfoWrap(
    var type: Int,
    val info: ShortcutInfo? = null,
    val titleRes: Int = 0
) {
    companion object PinyinListComparator : Comparator<ShortcutInfoWrap> {
        /**
         * Pinyin entries are compared position by position and the first difference decides, so
         * ["a","b"] sorts before ["a","c"]; if one list is a prefix of the other, the shorter
         * comes first, and a null info counts as an empty list.
         */
        override fun compare(info1: ShortcutInfoWrap, info2: ShortcutInfoWrap): Int {
            val value1: List<String> = info1.info?.pinyinList ?: emptyList()
            val value2: List<String> = info2.info?.pinyinList ?: emptyList()
            val size = min(value1.size, value2.size)
            for (i in 0 until size) {
                val javaCompareTo = value1[i].compareTo(value2[i])
                if (javaCompareTo != 0) {
                    return javaCompareTo
                }
            }
            val sizeCompareTo = value1.size.compareTo(value2.size)
            if (sizeCompareTo != 0) {
                return sizeCompareTo
            }
            // Once all positions match, user ID decides; a missing ID counts as -1.
            return (info1.info?.userID ?: -1L).compareTo(info2.info?.userID ?: -1L)
        }

    }

    override fun equals(other: Any?): Boolean {
        if (other is ShortcutInfoWrap) {
            // Items of type 0 carry no shortcut and are told apart by their title resource
            return if (type == 0) {
                titleRes == other.titleRes
            } else info!! == other.info
        }
        return false
    }

    override fun hashCode(): Int {
        // For non-zero types only the shortcut is hashed, in step with equals, which ignores type
        // and title there.
        if (type != 0) return info.hashCode()
        var result = type.hashCode()
        result = 31 * result + (info?.hashCode() ?: 0)
        result = 31 * result + titleRes.hashCode()
        return result
    }
}
