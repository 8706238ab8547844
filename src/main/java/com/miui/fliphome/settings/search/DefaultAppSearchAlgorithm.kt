package com.miui.fliphome.settings.search

import com.miui.fliphome.settings.bean.ShortcutInfoWrap
import java.util.Locale

/**
 * Finds the app rows whose name contains the query, ignoring case and spaces, or whose pinyin
 * does: either the full pinyin run together or the initials. Headers never match. Results keep
 * the order of the source.
 */
class DefaultAppSearchAlgorithm {

    fun doSearch(query: String, source: MutableList<ShortcutInfoWrap>, callback: SearchCallback<ShortcutInfoWrap>) {
        val key = normalize(query)
        if (key.isEmpty()) {
            callback.clearSearchResult()
            return
        }
        val result = ArrayList<ShortcutInfoWrap>()
        source.forEach { item ->
            if (item.type != 0 && matches(item, key)) {
                result.add(item)
            }
        }
        callback.onSearchResult(query, result)
    }

    private fun matches(item: ShortcutInfoWrap, key: String): Boolean {
        val info = item.info ?: return false
        if (normalize(info.title ?: "").contains(key)) {
            return true
        }
        // Example: the pinyin [wei, xin] matches "weixin", "eixi" and the initials "wx".
        val pinyinList = info.pinyinList
        return pinyinList.joinToString("").contains(key)
                || pinyinList.joinToString("") { it.take(1) }.contains(key)
    }

    private fun normalize(text: String): String {
        return text.replace(" ", "").lowercase(Locale.getDefault())
    }
}
