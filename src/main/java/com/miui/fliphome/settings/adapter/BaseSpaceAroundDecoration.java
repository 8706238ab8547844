package com.miui.fliphome.settings.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the target rows of a grid out as viewWidth-wide items, marginMiddle apart, with the spare
 * width split evenly to the left of the first and the right of the last column. Other rows keep
 * no offsets.
 */
public class BaseSpaceAroundDecoration extends RecyclerView.ItemDecoration {
    private final int mViewWidth;
    private final int mMarginMiddle;
    protected final int mSpanCount;

    public BaseSpaceAroundDecoration(int viewWidth, int marginMiddle, int spanCount) {
        mViewWidth = viewWidth;
        mMarginMiddle = marginMiddle;
        mSpanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        int adapterPos = parent.getChildAdapterPosition(view);
        if (adapterPos == RecyclerView.NO_POSITION || !isTargetView(view, parent, adapterPos)) {
            return;
        }
        int spanIndex = getSpanIndex(view, parent, adapterPos);
        // Each column's cell is an equal share of the width; the item sits at its place in the
        // centred run of columns. Example: width 900, 3 columns of 200 with 50 between gives a
        // side space of 125 and items at 125, 375 and 625.
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        int cellWidth = width / mSpanCount;
        int sideSpace = (width - mSpanCount * mViewWidth - (mSpanCount - 1) * mMarginMiddle) / 2;
        outRect.left = sideSpace + spanIndex * (mViewWidth + mMarginMiddle) - spanIndex * cellWidth;
        outRect.right = cellWidth - mViewWidth - outRect.left;
        onGetItemOffsetsFinished(outRect, view, parent, state, adapterPos, spanIndex);
    }

    public boolean isTargetView(View view, RecyclerView parent, int adapterPos) {
        return true;
    }

    public int getSpanIndex(View view, RecyclerView parent, int adapterPos) {
        return adapterPos % mSpanCount;
    }

    public void onGetItemOffsetsFinished(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state, int adapterPos, int spanIndex) {
    }
}
