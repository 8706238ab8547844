/*
 * Drives long-press drag reordering for a RecyclerView. Only FlipLauncherViewHolder items can be
 * dragged, in all four directions, or dropped onto, and swiping is off. Each stage of a drag goes
 * to the ItemTouchHelperAdapter: pick-up through onSelectedChanged, each swap through onMove, and
 * release through clearView, which also records a drag analytics event. Auto-scroll at the list
 * edges runs a little faster than the default.
 */
package com.miui.fliphome.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.miui.fliphome.adapter.FlipLauncherAdapter.FlipLauncherViewHolder;
import com.miui.fliphome.analytics.TrackController;
import com.miui.fliphome.recyclerview.ItemTouchHelperAdapter;

public class FlipLauncherItemTouchCallback extends ItemTouchHelper.Callback {
    /**
     * Receives the select, move and clear callbacks for every drag; it is set once in the
     * constructor.
     */
    private ItemTouchHelperAdapter mAdapter;

    public FlipLauncherItemTouchCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * 通过该方法指定的标志位来设置可以进行什么类型的拖动
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
        // Other holder types get zero drag and swipe flags, so ItemTouchHelper never starts a drag
        // on them.
        if (!(viewHolder instanceof FlipLauncherViewHolder)) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.LEFT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, ViewHolder source, ViewHolder target) {
        mAdapter.onItemMove(source, target);
        // Returning true tells ItemTouchHelper the swap took place, so it keeps tracking the
        // dragged view from its new position.
        return true;
    }

    @Override
    public void onSwiped(ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
        // When a drag ends, ItemTouchHelper reports ACTION_STATE_IDLE, usually with a null holder.
        // This check lets only real pick-ups reach onItemSelect.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            mAdapter.onItemSelect(viewHolder);
        }
        // The instanceof test also rejects null, so the idle callback with no holder skips this
        // step. A picked-up launcher holder receives the current action state.
        if (viewHolder instanceof FlipLauncherViewHolder) {
            FlipLauncherViewHolder holder = (FlipLauncherViewHolder) viewHolder;
            holder.setPerformedLongPress(actionState);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Fires on every drag release, even when the item ends where it started.
        TrackController.trackDrag();
        // During a layout pass only onItemClear is skipped. The drag event above is still
        // recorded.
        if (!recyclerView.isComputingLayout()) {
            mAdapter.onItemClear(viewHolder);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public float getMoveThreshold(ViewHolder viewHolder) {
        // This is the fraction of the dragged view's size it must travel over a target before a
        // move counts. 1.02 means slightly more than its full size, against the default of one
        // half.
        return 1.02f;
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, ViewHolder current, ViewHolder target) {
        // Both sides must be launcher holders, so other view types can never become drop targets.
        return current instanceof FlipLauncherViewHolder && target instanceof FlipLauncherViewHolder;
    }

    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        final int standardSpeed = super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);
        // Worked example: if super returns -20, signum is -1 and offset is 15, giving -35. If it
        // returns 12, the result is 22. If it returns 0, signum is 0 and the result stays 0.
        final int signum = (int) Math.signum(standardSpeed);
        // 在默认滚动速度上额外加速：向上滚动加 15，向下滚动加 10
        int offset = signum < 0 ? 15 : 10;
        return standardSpeed + (signum * offset);
    }
}
