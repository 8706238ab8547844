/*
 * Compares two shortcut lists for RecyclerView's DiffUtil. An item keeps its identity across lists
 * when its shortcutType and componentKey both match. It counts as unchanged only when its runtime
 * status flags, title, message and icon also match. Both lists are held as given for the
 * callback's lifetime.
 */
package com.miui.fliphome.adapter

import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil
import com.miui.fliphome.shortcut.ShortcutInfo

class ShortcutInfoDiffCallback(oldShortcutList: List<ShortcutInfo>,
                               newShortcutList: List<ShortcutInfo>) : DiffUtil.Callback() {
    private val oldShortcutList: List<ShortcutInfo>
    private val newShortcutList: List<ShortcutInfo>
    override fun getOldListSize(): Int {
        return oldShortcutList.size
    }

    override fun getNewListSize(): Int {
        return newShortcutList.size
    }

    /**
     * Positions index straight into the lists, so they must be in range for the sizes reported
     * above.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldShortcutList[oldItemPosition]
        val newItem = newShortcutList[newItemPosition]
        return (oldItem.shortcutType == newItem.shortcutType
                && oldItem.componentKey == newItem.componentKey)
    }

    /**
     *  检测两个item是否有不同？
     *  不检测Intent
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldShortcutList[oldItemPosition]
        val newItem = newShortcutList[newItemPosition]
        // TextUtils.equals treats two null titles or messages as equal. Icons are compared by
        // hashCode, with a null icon counted as 0, so two null icons match.
        return ((oldItem.shortcutType == newItem.shortcutType
                && oldItem.componentKey == newItem.componentKey)
                && oldItem.runtimeStatusFlags == newItem.runtimeStatusFlags
                && TextUtils.equals(oldItem.title, newItem.title)
                && TextUtils.equals(oldItem.message, newItem.message)
                ) && ((if (oldItem.iconDrawable == null) 0 else oldItem.iconDrawable.hashCode()) ==
                (if (newItem.iconDrawable == null) 0 else newItem.iconDrawable.hashCode()))
    }

    init {
        this.oldShortcutList = oldShortcutList
        this.newShortcutList = newShortcutList
    }
}
