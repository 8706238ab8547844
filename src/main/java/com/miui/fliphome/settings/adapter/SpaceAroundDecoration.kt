/*
 * Sets item offsets for the settings grid by overriding three hooks of BaseSpaceAroundDecoration.
 * It chooses which rows are decorated, gives each row's column counted within its group, and picks
 * top and bottom margins from the row's line within that group. Group positions come from
 * AppSettingHelper.calculateRelativePositionToGroupHeader on the adapter's items. The margins stay
 * 0 until setMargin is called.
 */
package com.miui.fliphome.settings.adapter

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpaceAroundDecoration(viewWidth: Int, marginMiddle: Int, spanCount: Int)
    : BaseSpaceAroundDecoration(viewWidth, marginMiddle, spanCount) {
    /**
     * Head top applies to a group's first line, tail bottom to its last line, and the other two to
     * lines between.
     */
    private var mHeadMarginTop: Int = 0
    private var mMarginTop: Int = 0
    private var mMarginBottom: Int = 0
    private var mTailMarginBottom: Int = 0

    fun setMargin(headMarginTop: Int, marginTop: Int, marginBottom: Int, tailMarginBottom: Int) {
        this.mHeadMarginTop = headMarginTop
        this.mMarginTop = marginTop
        this.mMarginBottom = marginBottom
        this.mTailMarginBottom = tailMarginBottom
    }

    override fun isTargetView(view: View?, parent: RecyclerView?, adapterPos: Int): Boolean {
        val itemViewType = parent?.adapter?.getItemViewType(adapterPos)
        // Only view type 0 rows are skipped. A null adapter or type leaves the view targeted.
        return !(itemViewType != null && itemViewType == 0)
    }

    override fun getSpanIndex(view: View?, parent: RecyclerView?, adapterPos: Int): Int {
        // The cast throws if the adapter is missing or is not an AppSettingAdapter.
        val adapter = parent?.adapter as AppSettingAdapter
        val positionSubHeader = AppSettingHelper.calculateRelativePositionToGroupHeader(adapter.getItems(), adapterPos)
        // The column restarts at each group header, so every group begins in column 0. Example:
        // relative position 5 with span 4 gives column 1. Without a group, the absolute position
        // is used.
        return if (positionSubHeader == -1) {
            adapterPos % mSpanCount
        } else {
            positionSubHeader % mSpanCount
        }
    }

    override fun onGetItemOffsetsFinished(outRect: Rect, view: View?, parent: RecyclerView, state: RecyclerView.State?,
                                          adapterPos: Int, spanIndex: Int) {
        // The row count covers the rows of the current group, as does currentRow. Example: 9 items
        // with span 4 gives 3.
        val adapter = parent.adapter as AppSettingAdapter
        var groupEnd = adapterPos + 1
        // Scans forward while rows have view type 1, so groupEnd ends up one past that run.
        while (groupEnd < adapter.itemCount && adapter.getItemViewType(groupEnd) == 1) {
            groupEnd++
        }
        // The relative position plus the rows from adapterPos to groupEnd counts the group's rows.
        // Example: relative position 1 with groupEnd - adapterPos = 4 gives ceil(5/4) = 2.
        val rowCount =
            Math.ceil(((AppSettingHelper.calculateRelativePositionToGroupHeader(adapter.getItems(),
                adapterPos) + groupEnd - adapterPos) * 1.0 / mSpanCount)).toInt()
        // Example: relative position 5 with span 4 gives ceil(6/4) = 2.
        val currentRow =
            Math.ceil(
                ((AppSettingHelper.calculateRelativePositionToGroupHeader(adapter.getItems(),
                    adapterPos) + 1) * 1.0 / mSpanCount)).toInt()
        // A single-line group gets both the head top margin and the tail bottom margin.
        if (currentRow == 1) {
            outRect.top = mHeadMarginTop
            outRect.bottom = if (currentRow == rowCount) mTailMarginBottom else mMarginBottom
        } else if (currentRow == rowCount) {
            outRect.top = mMarginTop
            outRect.bottom = mTailMarginBottom
        } else {
            outRect.top = mMarginTop
            outRect.bottom = mMarginBottom
        }
    }
}
