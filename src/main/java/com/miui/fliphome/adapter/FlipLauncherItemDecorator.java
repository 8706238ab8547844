/*
 * Spaces the launcher grid items: each item gets the same horizontal gap on its left and right and
 * a vertical gap below it, both read from dimension resources once in the constructor.
 */
package com.miui.fliphome.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.fliphome.R;

public class FlipLauncherItemDecorator extends RecyclerView.ItemDecoration {
    private Context mContext;
    private int mHorSpace;
    private int mVerSpace;

    public FlipLauncherItemDecorator(Context context) {
        mContext = context;
        mHorSpace = mContext.getResources().getDimensionPixelSize(R.dimen.launcheritem_hor_space);
        mVerSpace = mContext.getResources().getDimensionPixelSize(R.dimen.launcheritem_ver_space);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // No top offset is set, so rows are separated only by each item's bottom gap.
        outRect.left = outRect.right = mHorSpace;
        outRect.bottom = mVerSpace;
    }
}
