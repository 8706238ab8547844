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

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldShortcutList[oldItemPosition]
        val newItem = newShortcutList[newItemPosition]
        return (oldItem.getShortcutType() == newItem.getShortcutType()
                && oldItem.getComponentKey() == newItem.getComponentKey())
    }

    /**
     *  检测两个item是否有不同？
     *  不检测Intent
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldShortcutList[oldItemPosition]
        val newItem = newShortcutList[newItemPosition]
        return ((oldItem.getShortcutType() == newItem.getShortcutType()
                && oldItem.getComponentKey() == newItem.getComponentKey())
                && oldItem.getRuntimeStatusFlags() == newItem.getRuntimeStatusFlags()
                && TextUtils.equals(oldItem.getTitle(), newItem.getTitle())
                && TextUtils.equals(oldItem.getMessage(), newItem.getMessage())
                ) && ((if (oldItem.getIconDrawable() == null) 0 else oldItem.getIconDrawable().hashCode()) ==
                (if (newItem.getIconDrawable() == null) 0 else newItem.getIconDrawable().hashCode()))
    }

    init {
        this.oldShortcutList = oldShortcutList
        this.newShortcutList = newShortcutList
    }
}
