/*
 * Tells RecyclerView's DiffUtil how rows of an old and a new snapshot of the shortcut settings
 * list match, so only moved, inserted or changed rows are rebound. Both lists are kept as passed
 * in, and every position DiffUtil hands over indexes straight into them.
 */
package com.miui.fliphome.settings.adapter

import android.text.TextUtils

import androidx.recyclerview.widget.DiffUtil

import com.miui.fliphome.settings.bean.ShortcutInfoWrap

class AppSettingDiffCallback constructor(
    private val oldShortcutList: List<ShortcutInfoWrap>,
    private val newShortcutList: List<ShortcutInfoWrap>
)
    : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldShortcutList.size
    }

    override fun getNewListSize(): Int {
        return newShortcutList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldInfo = oldShortcutList[oldItemPosition]
        val newInfo = newShortcutList[newItemPosition]
        // Rows of different types are never the same item. Added and not-added rows (10, 11) are
        // also matched by component key, and any other pair with equal types counts as the same
        // item.
        var itemTheSame = oldInfo.type == newInfo.type
        itemTheSame = itemTheSame && when(oldInfo.type) {
            0 -> {
                itemTheSame
            }
            10, 11 -> {
                oldInfo.info?.componentKey == newInfo.info?.componentKey
            }
            else -> {
                itemTheSame
            }
        }
        return itemTheSame
    }

    /**
     * Called only for pairs that areItemsTheSame accepted. A row's type is compared first, and for
     * added and not-added rows the visible fields are compared after that.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldInfo = oldShortcutList[oldItemPosition]
        val newInfo = newShortcutList[newItemPosition]
        // A type change, such as 11 to 10 after toggling, always counts as changed content.
        var itemTheSame = oldInfo.type == newInfo.type
        itemTheSame = itemTheSame && when(oldInfo.type) {
            10, 11 -> {
                (oldInfo.info?.componentKey == newInfo.info?.componentKey
                        && TextUtils.equals(oldInfo.info?.title, newInfo.info?.title)
                        && TextUtils.equals(oldInfo.info?.message, newInfo.info?.message)
                        && oldInfo.info?.iconDrawable != null && newInfo.info?.iconDrawable != null
                            && oldInfo.info?.iconDrawable.hashCode() == newInfo.info?.iconDrawable.hashCode()
                        && oldInfo.info?.runtimeStatusFlags == newInfo.info?.runtimeStatusFlags)
            }
            else -> {
                // Header rows and other types with equal types count as unchanged, because
                // titleRes is not compared here.
                itemTheSame
            }
        }
        return itemTheSame
    }

}
