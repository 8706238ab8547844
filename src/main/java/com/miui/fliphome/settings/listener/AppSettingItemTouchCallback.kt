/*
 * Provides an in-place list swap helper and an ItemTouchHelper callback that lets added apps in
 * the settings grid be dragged into a new order.
 */
package com.miui.fliphome.settings.listener

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.miui.fliphome.settings.adapter.AppSettingAdapter

/**
 * Exchanges the two elements in place; both indices must be within bounds.
 */
fun <T> MutableList<T>.swap(from: Int, to: Int) {
    val temp = this[from]
    this[from] = this[to]
    this[to] = temp
}

/**
 * Long-press drag that reorders the added apps among themselves; other rows neither move nor take
 * a drop. A move marks the data changed, so leaving the page saves the new order.
 */
class AppSettingItemTouchCallback(private val adapter: AppSettingAdapter) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return if (adapter.isItemAdded(viewHolder.bindingAdapterPosition)) {
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
        } else 0
    }

    override fun canDropOver(recyclerView: RecyclerView, current: RecyclerView.ViewHolder,
                             target: RecyclerView.ViewHolder): Boolean {
        return adapter.isItemAdded(target.bindingAdapterPosition)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        val from = viewHolder.bindingAdapterPosition
        val to = target.bindingAdapterPosition
        val items = adapter.getItems()
        // Removing and then inserting shifts the rows in between by one, so a drag from 1 to 3
        // turns [a,b,c,d] into [a,c,d,b], which is what notifyItemMoved describes, unlike a plain
        // swap.
        items.add(to, items.removeAt(from))
        adapter.notifyItemMoved(from, to)
        adapter.isDataChanged = true
        return true
    }

    /**
     * Left empty because getMovementFlags grants no swipe directions.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
