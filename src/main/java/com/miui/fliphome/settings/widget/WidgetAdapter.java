/*
 * Shows widget groups as a vertical list of cards, and each card holds a horizontal child list of
 * widgets. Row 0 is the added group, and every later row is an available group. Add and remove
 * taps from the child lists go through an inner editor wrapper. The wrapper forwards each edit to
 * the supplied IWidgetEditor, then finds the affected child adapters among the bound holders it
 * tracks, sends them targeted notifications and refreshes the titles. Drag reordering uses an
 * ItemTouchHelper attached to the added row's list. On O8 models the added row's height animates
 * to zero when it empties and back when its first widget arrives.
 */
package com.miui.fliphome.settings.widget;

import android.content.Context;
import android.util.ArraySet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.fliphome.R;
import com.miui.fliphome.utils.CommonUtils;
import com.miui.fliphome.utils.Executors;

import java.util.List;
import java.util.Set;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;
import miuix.recyclerview.card.CardGroupAdapter;
import miuix.recyclerview.widget.MiuiScaleItemAnimator;

public class WidgetAdapter extends CardGroupAdapter<WidgetAdapter.ViewHolder> {
    /**
     * Row whose child list holds the added widgets; binding, dragging and the wrapper's edits all
     * treat this row specially.
     */
    public static final int ADDED_WIDGETS_POSITION = 0;
    /**
     * First available row; rows from here to the end of the list are searched when an available
     * tile must be refreshed.
     */
    public static final int AVAILABLE_WIDGETS_POSITION = 1;
    private final LayoutInflater mInflater;
    /**
     * One entry per card row; null until setList, and getItemCount treats null as empty.
     */
    private List<WidgetViewModel.WidgetLineInfo> mList;
    /**
     * Shared by every child adapter this class creates, so each tap in any row updates data and
     * views together.
     */
    private final AdapterWidgetEditor mEditor;
    /**
     * The callback gets the raw editor rather than the wrapper, so a drag only reorders data and
     * posts the visual move itself.
     */
    private final ItemTouchHelper mItemTouchHelper;
    private final boolean mIsO8Model = CommonUtils.isO8Model();
    /**
     * Full height the added row animates back to on O8 models when it gains its first widget.
     */
    private final int mChildRecycleViewHeight;

    public WidgetAdapter(Context context, IWidgetEditor editor) {
        this.mInflater = LayoutInflater.from(context);
        this.mEditor = new AdapterWidgetEditor(editor);
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(editor);
        this.mItemTouchHelper = new ItemTouchHelper(callback);
        mChildRecycleViewHeight = context.getResources().getDimensionPixelSize(R.dimen.widget_settings_item_child_height);
    }

    public void setList(List<WidgetViewModel.WidgetLineInfo> list) {
        this.mList = list;
        // Full refresh, because the new list can differ in row count and contents.
        notifyDataSetChanged();
    }

    /**
     * Empty override, so calling it has no effect here.
     */
    @Override
    public void setHasStableIds() {
    }

    @Override
    public int getItemViewGroup(int position) {
        return position;
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.mInflater.inflate(mIsO8Model ? R.layout.item_widget_parent : R.layout.item_widget_parent_n8, parent, false);
        return new ViewHolder(view);
    }

    public void onBindViewHolder(final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        WidgetViewModel.WidgetLineInfo info = this.mList.get(position);
        holder.tvType.setText(info.typeTitle);
        holder.tvCount.setText(String.valueOf(info.items.size()));
        // The divider shows only on non-O8 models, and never below the last row.
        holder.dividerView.setVisibility(mIsO8Model || position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        // The child adapter is kept on the holder, so the layout manager and animator are set only
        // the first time this holder is bound.
        WidgetChildAdapter adapter = (WidgetChildAdapter) holder.recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new WidgetChildAdapter(this.mEditor);
            holder.recyclerView.setAdapter(adapter);
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.recyclerView.getContext(), RecyclerView.HORIZONTAL, false));
            holder.recyclerView.setItemAnimator(new MiuiScaleItemAnimator());
        }
        final WidgetChildAdapter finalAdapter = adapter;
        // True only for row 0, which switches the child tiles to remove buttons and the mine-type
        // layout.
        adapter.setType(info.items, position == WidgetAdapter.ADDED_WIDGETS_POSITION);
        // The wrapper needs this set to find a row's child adapter by position; it is a set, so
        // rebinding the same holder adds no duplicate.
        this.mEditor.holders.add(holder);
        if (position == WidgetAdapter.ADDED_WIDGETS_POSITION) {
            // Attaching to another list moves the helper, so dragging works only in the list
            // currently bound at row 0.
            this.mItemTouchHelper.attachToRecyclerView(holder.recyclerView);
            // The flag lives on the child adapter, so rebinding the same holder does not register
            // a second height observer.
            if (mIsO8Model && !finalAdapter.hasAnimatorObserver()) {
                addRecycleHeightViewAnimation(holder, finalAdapter);
                finalAdapter.setHasAnimatorObserver(true);
            }
        }
    }

    /**
     * Watches the added row's child adapter. After an insert that leaves exactly one item, the
     * list grows to mChildRecycleViewHeight. After a removal that leaves none, it shrinks to 0.
     * For example, adding a first widget to an empty row takes the count from 0 to 1 and triggers
     * the grow, while adding a third does nothing.
     */
    private void addRecycleHeightViewAnimation(final ViewHolder holder, final WidgetChildAdapter adapter) {
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                int size = adapter.getItemCount();
                if (size == 1) {
                    animateRecyclerViewHeight(holder.recyclerView, mChildRecycleViewHeight);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                int size = adapter.getItemCount();
                if (size == 0) {
                    animateRecyclerViewHeight(holder.recyclerView, 0);
                }
            }
        });
    }

    private void animateRecyclerViewHeight(RecyclerView recyclerView, int height) {
        AnimConfig config = new AnimConfig();
        config.setEase(EaseManager.getStyle(-2, 1.0F, 0.35F));
        // Animates the list's HEIGHT view property toward the given pixel target.
        Folme.useAt(recyclerView).state().to(new AnimState("recycleView height")
                .add(ViewProperty.HEIGHT, height), config);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Stop tracking once recycled, so the wrapper never notifies the child adapter of a holder
        // that is no longer bound.
        this.mEditor.holders.remove(holder);
    }

    @Override
    public int getItemCount() {
        return this.mList == null ? 0 : this.mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvType;
        TextView tvCount;
        RecyclerView recyclerView;
        View dividerView;

        public ViewHolder(View itemView) {
            super(itemView);
            tvType = itemView.findViewById(R.id.tv_type);
            tvCount = itemView.findViewById(R.id.tv_count);
            recyclerView = itemView.findViewById(R.id.rv_child);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Horizontal drag-to-reorder for the added row, working directly on the raw editor.
     */
    private static class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
        private final IWidgetEditor mEditor;

        public ItemTouchHelperCallback(IWidgetEditor editor) {
            this.mEditor = editor;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // A long press starts a drag only when at least two widgets are added, since a single
            // item has nothing to swap with.
            return this.mEditor.getAddedCount() > 1;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Left and right match the horizontal child list, and swipe flags of 0 turn swiping
            // off.
            int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            // The data moves before the notify, so the rebound items read the reordered list. With
            // no adapter the data still moves, but false is returned and no move is posted.
            this.mEditor.moveWidget(from, to);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter == null) {
                return false;
            }
            adapter.notifyItemMoved(from, to);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // Do nothing
        }
    }

    /**
     * Wraps the caller's editor. Queries and moves pass straight through. Add and remove also
     * notify child adapters, refresh titles and, on add, scroll to the end. Notifications reach
     * only rows whose holders are currently in holders, and others are silently skipped.
     */
    private class AdapterWidgetEditor implements IWidgetEditor {
        IWidgetEditor editor;
        final int ACTION_UPDATE = 0;
        final int ACTION_INSERT = 1;
        final int ACTION_REMOVE = 2;
        /**
         * Holders currently bound, searched by adapter position to reach each row's child adapter.
         */
        Set<WidgetAdapter.ViewHolder> holders;

        public AdapterWidgetEditor(IWidgetEditor editor) {
            this.editor = editor;
            holders = new ArraySet<>();
        }

        @Override
        public void addWidget(WidgetViewModel.WidgetItem widget) {
            // Sizes read after forwarding come from this same list object, so they reflect the
            // edit only if the editor changes this list in place.
            List<WidgetViewModel.WidgetItem> addedItems = WidgetAdapter.this.mList.get(ADDED_WIDGETS_POSITION).items;
            int originalSize = addedItems.size();
            // Adds are capped at five, and widgets already in the row are ignored. For example,
            // with five added a tap does nothing.
            if (originalSize < 5 && !addedItems.contains(widget)) {
                editor.addWidget(widget);
                // The new widget is notified at the last index, an append. For example, with 2
                // before and 3 after, it is inserted at 2.
                notifyAdapter(ADDED_WIDGETS_POSITION, addedItems.size() - 1, ACTION_INSERT);
                // When the count first rises above one (1 to 2), item 0 is rebound so its state
                // matches the new count.
                if (originalSize <= 1 && addedItems.size() > 1) {
                    notifyAdapter(ADDED_WIDGETS_POSITION, 0, ACTION_UPDATE);
                }
                if (mIsO8Model) {
                    // On O8 the widget's available tile is refreshed. Reaching five also schedules
                    // a refresh of the whole available row.
                    notifyAvailableItemChanged(widget, ACTION_REMOVE, addedItems.size() >= 5);
                } else {
                    // Reaching five refreshes every available row, because all add buttons turn
                    // disabled; otherwise only this widget's tile changes.
                    notifyNormalItemChanged(addedItems.size() >= 5 ? null : widget);
                }
                refreshTitle();
                scrollToEndPosition();
            }
        }

        @Override
        public void removeWidget(WidgetViewModel.WidgetItem widget) {
            List<WidgetViewModel.WidgetItem> addedItems = WidgetAdapter.this.mList.get(ADDED_WIDGETS_POSITION).items;
            int index = addedItems.indexOf(widget);
            int originalSize = addedItems.size();
            // Widgets not in the added row are ignored, and nothing is forwarded.
            if (index == -1) {
                return;
            }
            editor.removeWidget(widget);
            // index was taken before forwarding, so the removal is notified at the widget's old
            // position.
            notifyAdapter(ADDED_WIDGETS_POSITION, index, ACTION_REMOVE);
            // When one or none remain, item 0 is rebound to reflect the lower count.
            if (addedItems.size() <= 1) {
                notifyAdapter(ADDED_WIDGETS_POSITION, 0, ACTION_UPDATE);
            }
            if (mIsO8Model) {
                // Uses the size before removal, so leaving the cap (5 to 4) re-enables all add
                // buttons with a full refresh.
                notifyAvailableItemChanged(widget, ACTION_INSERT, originalSize >= 5);
            } else {
                notifyNormalItemChanged(originalSize >= 5 ? null : widget);
            }
            refreshTitle();
        }

        @Override
        public void moveWidget(int from, int to) {
            editor.moveWidget(from, to);
        }

        @Override
        public boolean isAdded(WidgetViewModel.WidgetItem widget) {
            return editor.isAdded(widget);
        }

        @Override
        public int getAddedCount() {
            return editor.getAddedCount();
        }

        /**
         * Returns the child adapter of the bound holder at this row position, or null when that
         * row is not bound.
         */
        private RecyclerView.Adapter<?> getAdapter(int position) {
            for (WidgetAdapter.ViewHolder holder : holders) {
                if (holder.getAdapterPosition() == position) {
                    return holder.recyclerView.getAdapter();
                }
            }
            return null;
        }

        /**
         * Unknown action codes, and rows that are not bound, are dropped without effect.
         */
        private void notifyAdapter(int position, int index, int action) {
            RecyclerView.Adapter<?> adapter = getAdapter(position);
            if (adapter == null) {
                return;
            }
            switch (action) {
                case ACTION_UPDATE:
                    adapter.notifyItemChanged(index);
                    break;
                case ACTION_INSERT:
                    adapter.notifyItemInserted(index);
                    break;
                case ACTION_REMOVE:
                    adapter.notifyItemRemoved(index);
                    break;
                default:
                    break;
            }
        }

        /**
         * A null widget rebinds every available row; with 3 rows that is rows 1 and 2, each
         * getting a full child refresh through setType. Otherwise only the first available row
         * containing the widget has that tile updated.
         */
        private void notifyNormalItemChanged(WidgetViewModel.WidgetItem widget) {
            if (widget == null) {
                notifyItemRangeChanged(AVAILABLE_WIDGETS_POSITION, mList.size() - 1);
                return;
            }
            for (int i = AVAILABLE_WIDGETS_POSITION; i < mList.size(); i++) {
                List<WidgetViewModel.WidgetItem> items = mList.get(i).items;
                int index = items.indexOf(widget);
                if (index != -1) {
                    notifyAdapter(i, index, ACTION_UPDATE);
                    break;
                }
            }
        }

        /**
         * Only the first available row is considered. The tile position is computed when the
         * delayed task runs, not now. The full refresh captures the adapter at call time and is
         * skipped if that row is unbound.
         */
        private void notifyAvailableItemChanged(WidgetViewModel.WidgetItem widget, int action, boolean widgetRemove) {
            WidgetViewModel.WidgetLineInfo info = mList.get(AVAILABLE_WIDGETS_POSITION);
            // 延时10ms后刷新对应的可用小部件
            Executors.MAIN_EXECUTOR.executeDelay(() -> notifyAdapter(AVAILABLE_WIDGETS_POSITION, CommonUtils.calculateWidgetItemPosition(info.items, widget), action), 10);
            if (widgetRemove) {
                RecyclerView.Adapter<?> adapter = getAdapter(AVAILABLE_WIDGETS_POSITION);
                if (adapter == null) {
                    return;
                }
                //延时400ms刷新全部可用小部件的按钮状态
                Executors.MAIN_EXECUTOR.executeDelay(() -> adapter.notifyDataSetChanged(), 400);
            }
        }

        /**
         * Non-O8 updates only the added row's title and count, then stops. O8 updates every bound
         * row.
         */
        private void refreshTitle() {
            for (WidgetAdapter.ViewHolder holder : holders) {
                int position = holder.getBindingAdapterPosition();
                //非O8机型只刷新已添加分组的标题
                if (!mIsO8Model) {
                    if (position == ADDED_WIDGETS_POSITION) {
                        holder.tvType.setText(mList.get(position).typeTitle);
                        holder.tvCount.setText(String.valueOf(mList.get(position).items.size()));
                        break;
                    }
                } else {
                    //刷新标题
                    holder.tvType.setText(mList.get(position).typeTitle);
                    holder.tvCount.setText(String.valueOf(mList.get(position).items.size()));
                }
            }
        }

        /**
         * Scrolls the added row so the newest widget is visible; runs only after a successful add.
         */
        private void scrollToEndPosition() {
            for (WidgetAdapter.ViewHolder holder : holders) {
                if (holder.getAdapterPosition() == ADDED_WIDGETS_POSITION) {
                    int itemCount = holder.recyclerView.getAdapter().getItemCount();
                    //滚动到末尾，显示新添加的小部件
                    LinearLayoutManager layoutManager = (LinearLayoutManager) holder.recyclerView.getLayoutManager();
                    // Integer.MIN_VALUE is LinearLayoutManager's invalid-offset value, so the list
                    // scrolls only as far as needed to show the last item.
                    layoutManager.scrollToPositionWithOffset(itemCount - 1, Integer.MIN_VALUE);
                    break;
                }
            }
        }
    }
}
