/*
 * Callbacks a RecyclerView adapter implements to react when an item is dismissed, selected,
 * released or moved onto another holder.
 */
package com.miui.fliphome.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchHelperAdapter {
    void onItemDissmiss(RecyclerView.ViewHolder viewHolder);
    void onItemSelect(RecyclerView.ViewHolder viewHolder);
    void onItemClear(RecyclerView.ViewHolder viewHolder);
    void onItemMove(RecyclerView.ViewHolder from, RecyclerView.ViewHolder to);
}
