/*
 * Feeds a grid RecyclerView with one list that holds a header entry, then the app shortcuts, then
 * an edit-button entry, and applies presenter callbacks (full list, delete, update, move) to that
 * list with matching notify calls. Animated icon drawables are resumed through MamlHelper while
 * their rows are visible and the list is idle, and paused when they scroll out. mResumeMallSet
 * records which component keys are currently resumed, so resumes and pauses alternate per key. The
 * edit button's top margin is recomputed from the list size, and a change from not fully visible
 * to fully visible is reported to TrackController.
 */
package com.miui.fliphome.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.FlipLauncherFragment;
import com.miui.creation.logger.FLLog;
import com.miui.fliphome.R;
import com.miui.fliphome.analytics.TrackController;
import com.miui.fliphome.icons.MamlHelper;
import com.miui.fliphome.presenter.IAppPresenter;
import com.miui.fliphome.recyclerview.ItemTouchHelperAdapter;
import com.miui.fliphome.recyclerview.OnEditButtonClickListener;
import com.miui.fliphome.shortcut.ComponentKey;
import com.miui.fliphome.shortcut.ShortcutCreator;
import com.miui.fliphome.shortcut.ShortcutInfo;
import com.miui.fliphome.shortcut.ShortcutType;
import com.miui.fliphome.ui.IAppView;
import com.miui.fliphome.utils.CommonUtils;
import com.miui.fliphome.utils.ReflectUtils;
import com.miui.fliphome.view.LauncherAppItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import miuix.util.HapticFeedbackCompat;
import miuix.view.HapticFeedbackConstants;

/**
 * Positions are adapter positions into mAppItems: 0 is the header and size-1 is the edit button,
 * and positions passed to the presenter have headerOffset subtracted.
 */
public class FlipLauncherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter, IAppView {
    private static final String TAG = "FlipLauncherAdapter";

    /**
     * View types are picked by getItemViewType from the position alone, not from the entry's
     * ShortcutType.
     */
    public static final int FLIP_LAUNCHER_HEADER_ITEM_VIEW_TYPE = 0;
    public static final int FLIP_LAUNCHER_ITEM_VIEW_TYPE = 1;
    public static final int FLIP_LAUNCHER_EDIT_BUTTON_TYPE = 2;
    /**
     * Row count used for the edit-button margin and for the exposure check after a delete.
     */
    public static final int LAUNCHER_APP_ROW_NUM = 4;
    private FlipLauncherFragment mFlipLauncherFragment;
    private RecyclerView mRecycleview;
    private IAppPresenter mAppPresenter;
    /**
     * Number of entries before the first app; subtracted from adapter positions before they reach
     * the presenter.
     */
    private int headerOffset = 1;
    private List<ShortcutInfo> mAppItems;
    /**
     * Component keys whose icon drawable has gone to MamlHelper.onResume and not yet to onPause;
     * it is checked before each call so neither call repeats for a key.
     */
    private Set<ComponentKey> mResumeMallSet = new HashSet<>();
    private Boolean mEditBtnIsFullyVisible = false;
    private int mLauncherAppHeight = 0;
    /**
     * Edit button height plus its top padding, set in the constructor.
     */
    private int mLauncherEditHeight = 0;
    private int mLauncherRowSpace = 0;
    private int mLauncherRowNum = 0;
    private HapticFeedbackCompat mHapticCompat;
    private OnEditButtonClickListener mOnEditButtonClickListener;
    private boolean mIsWhiteMode;

    public void setOnEditButtonClickListener(OnEditButtonClickListener onEditButtonClickListener) {
        mOnEditButtonClickListener = onEditButtonClickListener;
    }

    public FlipLauncherAdapter(FlipLauncherFragment flipLauncherFragment, RecyclerView recycleview) {
        mFlipLauncherFragment = flipLauncherFragment;
        mRecycleview = recycleview;
        // When scrolling settles, icons now in view are resumed and those that left it are paused;
        // binds during a scroll skip resuming, so this catches them up.
        mRecycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    FlipLauncherAdapter.this.onActivityResume(false);
                }


            }
        });
        mHapticCompat = new HapticFeedbackCompat(mRecycleview.getContext());

        Resources resources = mFlipLauncherFragment.getResources();
        mLauncherAppHeight = resources.getDimensionPixelSize(R.dimen.launch_item_app_height);
        mLauncherEditHeight = resources.getDimensionPixelSize(R.dimen.launch_item_edit_height) +
                resources.getDimensionPixelSize(R.dimen.launch_item_edit_padding_top);
        mLauncherRowSpace = resources.getDimensionPixelSize(com.miui.superpower.R.dimen.launcheritem_ver_space);
        mLauncherRowNum = LAUNCHER_APP_ROW_NUM;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == FLIP_LAUNCHER_HEADER_ITEM_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fliplauncher_item_header,
                    parent, false);
            return new HeaderViewHolder(view);
        }

        if (viewType == FLIP_LAUNCHER_EDIT_BUTTON_TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_edit_mode_btn, parent,
                    false);
            return new EditViewHolder(view);
        } else {
            LauncherAppItem view = (LauncherAppItem) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fliplauncher_item, parent, false);
            // New app items take the current wall color when created; each bind applies it again.
            view.onAppTitleColorChange(mIsWhiteMode);
            return new FlipLauncherViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FlipLauncherAdapter.FlipLauncherViewHolder) {
            // The position indexes mAppItems directly, because the header entry is part of the
            // list.
            ShortcutInfo shortcutInfo = mAppItems.get(position);
            FlipLauncherAdapter.FlipLauncherViewHolder viewHolder = (FlipLauncherAdapter.FlipLauncherViewHolder) holder;
            viewHolder.bindItem(shortcutInfo, mIsWhiteMode);

            // Resume only while idle, once per component key, and only when a drawable exists;
            // binds during a scroll leave this to the idle listener.
            if (mRecycleview.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mResumeMallSet.contains(shortcutInfo.getComponentKey())
                    && shortcutInfo.getIconDrawable() != null) {
                MamlHelper.onResume(shortcutInfo.getIconDrawable());
                mResumeMallSet.add(shortcutInfo.getComponentKey());
            }

        } else if (holder instanceof FlipLauncherAdapter.EditViewHolder) {
            FlipLauncherAdapter.EditViewHolder editViewHolder = (EditViewHolder) holder;
            editViewHolder.bindItem(mAppItems.get(position), mIsWhiteMode);
            // The listener is replaced on every bind and reads mEditModeInfo from the holder, so
            // it sends the entry bound last; with no listener set, a click gives neither haptic
            // feedback nor a callback.
            editViewHolder.mEditTv.setOnClickListener(v -> {
                if (mOnEditButtonClickListener != null) {
                    mHapticCompat.performEmulationHaptic(
                            HapticFeedbackConstants.MIUI_TAP_NORMAL, 0.625);
                    mOnEditButtonClickListener.onEditButtonClick(editViewHolder.mEditModeInfo);
                }
            });

            editViewHolder.mEditTv.setAccessibilityDelegate(new View.AccessibilityDelegate() {

                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    //让辅助功能知道这是个 Button
                    info.setClassName(Button.class.getName());
                }
            });

            // Recomputed on every bind because the list size may have changed since this holder
            // was last bound.
            modifyEditViewMarginDynamically(editViewHolder);

            // Marks the button as visible on bind, so the exposure check reports it again only
            // after it has first been seen as not visible.
            mEditBtnIsFullyVisible = true;
            // The holder keeps its listener, so a rebound holder does not register a second one on
            // the view tree.
            if (editViewHolder.mScrollChangedListener == null) {
                editViewHolder.mScrollChangedListener = () -> checkViewExposure(editViewHolder);
                holder.itemView.getViewTreeObserver().addOnScrollChangedListener(
                        editViewHolder.mScrollChangedListener);
            }
        }
    }

    /**
     * Reports true only when the button is visible, lies wholly inside the RecyclerView's visible
     * rect, and its top plus mLauncherEditHeight fits within the screen height. It reports false
     * only when no part of it is visible, so a partly visible button leaves the flag unchanged.
     */
    private void checkViewExposure(EditViewHolder editViewHolder) {
        if (editViewHolder == null) {
            return;
        }

        Rect viewRect = new Rect();
        boolean globalVisibleRect = editViewHolder.itemView.getGlobalVisibleRect(viewRect);
        if (globalVisibleRect) {
            Rect recycleRect = new Rect();
            boolean containerVisible = mRecycleview.getGlobalVisibleRect(recycleRect);

            //获取视图顶部在屏幕中的绝对Y坐标
            int[] location = new int[2];
            editViewHolder.itemView.getLocationOnScreen(location);
            int screenHeight = CommonUtils.getScreenHeight();

            // 检查：矩形区域决定视图在容器中可见，并且整个视图还在屏幕内
            if (containerVisible && recycleRect.contains(viewRect)) {
                // Example: a top at 1900 px with an edit height of 120 px on a 2000 px screen
                // gives 2020 > 2000, so nothing is reported.
                if (location[1] + mLauncherEditHeight <= screenHeight) {
                    onVisibilityChanged(true);
                }
            }
        } else {
            onVisibilityChanged(false);
        }
    }

    /**
     * 动态修改编辑按钮的 topMargin
     *
     * @param editViewHolder 编辑按钮的 ViewHolder
     */
    private void modifyEditViewMarginDynamically(EditViewHolder editViewHolder) {
        // Null comes from the delete path when the edit row is not laid out.
        if (editViewHolder == null) {
            return;
        }
        // The size counts the header and edit entries too, and the division is integer division.
        // For example, 5 entries give 5/3 = 1, so 3 rows remain and the margin is 3 × (app height
        // + row space) minus mLauncherEditHeight. With 12 or more entries the result is 4 or more,
        // so the margin is 0.
        int displayRowNum = mLauncherRowNum - mAppItems.size() / 3;
        int topMargin = (displayRowNum > 0 ?
                (mLauncherAppHeight + mLauncherRowSpace) * displayRowNum - mLauncherEditHeight
                : 0);

        //动态修改 editView 布局的 topMargin
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) editViewHolder.itemView.getLayoutParams();
        layoutParams.topMargin = topMargin;
    }

    /**
     * Only a change from not fully visible to fully visible sends trackEditBtnExpose; repeated
     * true calls and any false call only update the flag.
     */
    public void onVisibilityChanged(boolean isEditBtnFullyVisibleNow) {
        if (isEditBtnFullyVisibleNow) {
            if (!mEditBtnIsFullyVisible) {
                mEditBtnIsFullyVisible = true;
                TrackController.trackEditBtnExpose();
            }
        } else {
            if (mEditBtnIsFullyVisible) {
                mEditBtnIsFullyVisible = false;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // buildNewAppList always puts the header first and the edit entry last, so the position
        // alone decides the type; with only those two entries, position 1 is the edit button.
        if (position == 0) {
            return FLIP_LAUNCHER_HEADER_ITEM_VIEW_TYPE;
        }

        if (position == mAppItems.size() - 1) {
            return FLIP_LAUNCHER_EDIT_BUTTON_TYPE;
        }

        return FLIP_LAUNCHER_ITEM_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        // Returns 0 until the first onShowAppList, while mAppItems is still null.
        return mAppItems != null ? mAppItems.size() : 0;
    }


    @Override
    public void onShowAppList(List<ShortcutInfo> apps) {
        FLLog.v(TAG, "onShowAppList : " + (apps != null ? apps.size() : "0"));
        mFlipLauncherFragment.onAppDataUpdated();
        mFlipLauncherFragment.dismissLoading();
        // A fresh list replaces the old one, so every old position is void; hence a full
        // notifyDataSetChanged rather than item-level notifications.
        mAppItems = buildNewAppList(apps);
        mRecycleview.getAdapter().notifyDataSetChanged();

    }

    /**
     * A null apps list yields just the header and edit entries, a size of 2.
     */
    private static List<ShortcutInfo> buildNewAppList(List<ShortcutInfo> apps) {
        List<ShortcutInfo> newAppList = new ArrayList<>();
        newAppList.add(ShortcutCreator.Companion.createShortcutHeader());
        if (apps != null) {
            newAppList.addAll(apps);
        }
        newAppList.add(ShortcutCreator.Companion.createEditButtonInfo());
        return newAppList;
    }


    @Override
    public void onDeleteAppItem(int index, ShortcutInfo info) {
        FLLog.v(TAG, "onDeleteAppItem : " + info);
        mFlipLauncherFragment.onAppDataUpdated();

        if (mAppItems != null) {
            // Matching relies on ShortcutInfo.equals; the index parameter is not used.
            int position = mAppItems.indexOf(info);
            if (position >= 0) {
                mAppItems.remove(position);
                // Apps left after the removal, not counting the header and edit entries.
                int appCount = mAppItems.size() - 2;
                notifyItemRemoved(position);
                // The edit entry now sits at the new last position; if it is not laid out, the
                // helper gets null and returns.
                EditViewHolder editViewHolder = (EditViewHolder) mRecycleview
                        .findViewHolderForAdapterPosition(mAppItems.size() - 1);
                modifyEditViewMarginDynamically(editViewHolder);

                // With LAUNCHER_APP_ROW_NUM at 4, this fires when exactly 9 apps remain, for
                // example after deleting the tenth.
                if (appCount == (mLauncherRowNum - 1) * 3) {
                    TrackController.trackEditBtnExpose();
                }
            }
        }
    }

    @Override
    public void onAppItemUpdate(int index, ShortcutInfo info) {
        FLLog.v(TAG, "onAppItemUpdate : " + info);
        mFlipLauncherFragment.onAppDataUpdated();
        if (mAppItems != null) {
            int position = mAppItems.indexOf(info);
            if (position >= 0) {
                // The entry is replaced in place, so all other positions stay valid.
                mAppItems.set(position, info);
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onAppItemMessageUpdate(int index, ShortcutInfo info) {
        FLLog.v(TAG, "onAppItemMessageUpdate : " + info);
        mFlipLauncherFragment.onAppDataUpdated();
        if (mAppItems != null) {
            int position = mAppItems.indexOf(info);
            if (position >= 0) {
                mAppItems.set(position, info);
                // The payload goes to RecyclerView's payload bind; this adapter does not override
                // that form, so the default rebinds the holder fully through onBindViewHolder.
                notifyItemChanged(position, info);
            }
        }
    }

    @Override
    public void onAllAppMessageUpdate(boolean isEmpty) {

    }

    @Override
    public void onItemDissmiss(RecyclerView.ViewHolder source) {

    }

    @Override
    public void onAppTitleColorChange(boolean isWhiteWall) {
        // Stores the flag for later binds, then rebinds every row so app titles and the edit
        // button pick up the new colors.
        mIsWhiteMode = isWhiteWall;
        notifyDataSetChanged();
    }

    @Override
    public void onItemMove(RecyclerView.ViewHolder fromViewHolder,
                           RecyclerView.ViewHolder toViewHolder) {
        // Both positions are read before the list changes; the entry is removed and reinserted at
        // the target, shifting those in between. Example: moving from 2 to 5 sends
        // updateAppIndex(1, 4, info) after the header offset.
        int fromPosition = fromViewHolder.getAbsoluteAdapterPosition();
        int toPosition = toViewHolder.getAbsoluteAdapterPosition();
        //改变集合的内容
        ShortcutInfo shortcutInfo = mAppItems.get(fromPosition);
        mAppItems.remove(fromPosition);
        mAppItems.add(toPosition, shortcutInfo);
        notifyItemMoved(fromPosition, toPosition);
        if (mAppPresenter != null) {
            mAppPresenter.updateAppIndex(fromPosition - headerOffset, toPosition - headerOffset,
                    shortcutInfo);
        }
    }

    @Override
    public void onItemSelect(RecyclerView.ViewHolder source) {
        // Callers must pass an app-item holder; this starts its long-press animation when it is
        // picked up, and onItemClear stops it.
        FlipLauncherViewHolder vh = (FlipLauncherViewHolder) source;
        vh.mLauncherAppItemView.startLongPressAnim(true);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder source) {
        FlipLauncherViewHolder vh = (FlipLauncherViewHolder) source;
        vh.mLauncherAppItemView.startLongPressAnim(false);
    }

    /**
     * Counts the header and edit entries as well as the apps.
     */
    public int getOriginalAppItemsSize() {
        if (mAppItems == null) {
            return 0;
        }
        return mAppItems.size();
    }

    //返回去掉头部后的app数据
    public List<ShortcutInfo> getAppItems() {
        // Only HEAD-typed entries are dropped, and mAppItems must already be set.
        return mAppItems.stream()
                .filter(info -> {
                    return info.getShortcutType() != ShortcutType.HEAD;
                }).collect(Collectors.toList());
    }

    public void setAppPresenter(IAppPresenter appPresenter) {
        mAppPresenter = appPresenter;
    }

    /**
     * Walks every entry: entries inside the visible range are resumed if their key is not yet in
     * mResumeMallSet, and entries outside it are paused if it is. With isAppSetting true, visible
     * app rows reload their icon drawable first.
     */
    public void onActivityResume(boolean isAppSetting) {
        int[] position = {getFirstVisibleItemPosition(), getLastVisibleItemPosition()};
        // If the range is invalid, the method returns without pausing anything.
        if (isItemPositionInvalid(position)) {
            FLLog.v(TAG, "resume invalid : " + position[0] + " - " + position[1]
                    + " - " + (mAppItems != null ? mAppItems.size() : 0));
            return;
        }
        for (int i = 0; i < mAppItems.size(); i++) {
            if (i >= position[0] && i <= position[1]) {
                if (isFilterHeader(i)) {
                    continue;
                }
                if (isAppSetting) {
                    // findViewByPosition gives null for positions that are not laid out, so those
                    // rows are not reloaded.
                    View view = mRecycleview.getLayoutManager().findViewByPosition(i);
                    if (view != null && view.getParent() != null) {
                        RecyclerView.ViewHolder childViewHolder =
                                mRecycleview.getChildViewHolder(view);
                        if (childViewHolder != null && childViewHolder instanceof FlipLauncherAdapter.FlipLauncherViewHolder) {
                            ((FlipLauncherAdapter.FlipLauncherViewHolder) childViewHolder).reBindItemAppDrawable();
                        }
                    }
                }
                if (!mResumeMallSet.contains(mAppItems.get(i).getComponentKey()) && mAppItems.get(i).getIconDrawable() != null) {
                    MamlHelper.onResume(mAppItems.get(i).getIconDrawable());
                    mResumeMallSet.add(mAppItems.get(i).getComponentKey());
                }
            } else {
                // The header is not skipped here, but it is paused only if its key is in the set.
                if (mResumeMallSet.contains(mAppItems.get(i).getComponentKey()) && mAppItems.get(i).getIconDrawable() != null) {
                    MamlHelper.onPause(mAppItems.get(i).getIconDrawable());
                    mResumeMallSet.remove(mAppItems.get(i).getComponentKey());
                }
            }
        }
    }

    private boolean isFilterHeader(int index) {
        return mAppItems.get(index).getShortcutType() == ShortcutType.HEAD;
    }

    public void onActivityPause() {
        int[] position = {getFirstVisibleItemPosition(), getLastVisibleItemPosition()};
        if (isItemPositionInvalid(position)) {
            FLLog.v(TAG, "pause  invalid : " + position[0] + " - " + position[1] + " - " + (mAppItems == null ? 0 : mAppItems.size()));
            return;
        }
        // Unlike onActivityResume, this looks only at the visible range and leaves entries outside
        // it as they are.
        for (int i = position[0]; i <= position[1]; i++) {
            if (isFilterHeader(i)) {
                continue;
            }
            if (mResumeMallSet.contains(mAppItems.get(i).getComponentKey()) && mAppItems.get(i).getIconDrawable() != null) {
                MamlHelper.onPause(mAppItems.get(i).getIconDrawable());
                mResumeMallSet.remove(mAppItems.get(i).getComponentKey());
            }
        }
    }

    public void notifyFancyIconPresent() {
        int[] position = {getFirstVisibleItemPosition(), getLastVisibleItemPosition()};
        if (isItemPositionInvalid(position)) {
            FLLog.v(TAG, "notifyFancyIconPresent  invalid : " + position[0] + " - " + position[1]
                    + " - " + (mAppItems == null ? 0 : mAppItems.size()));
            return;
        }
        // There is no header skip or null-drawable check here, unlike the resume and pause loops.
        for (int i = position[0]; i <= position[1]; i++) {
            MamlHelper.onPresent(mAppItems.get(i).getIconDrawable());
        }
    }

    /**
     * True when no list is set or any given position falls outside 0..size-1.
     */
    private boolean isItemPositionInvalid(int... position) {
        if (mAppItems == null) {
            return true;
        }

        for (int pos : position) {
            if (pos < 0 || pos >= mAppItems.size()) {
                return true;
            }
        }
        return false;
    }

    private int getFirstVisibleItemPosition() {
        int firstItemPosition = -1;
        RecyclerView.LayoutManager layoutManager = mRecycleview.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            firstItemPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        // A -1 (nothing visible) or a non-grid layout manager becomes 0, so an empty list is
        // caught only by the size check in isItemPositionInvalid.
        return Math.max(0, firstItemPosition);
    }

    private int getLastVisibleItemPosition() {
        int lastItemPosition = -1;
        RecyclerView.LayoutManager layoutManager = mRecycleview.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            lastItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return Math.max(0, lastItemPosition);
    }

    public class EditViewHolder extends RecyclerView.ViewHolder {
        private TextView mEditTv;
        private ShortcutInfo mEditModeInfo;
        private Context mContext;
        /**
         * Last color flag applied; it is null until the first bind, so the first bind always sets
         * the text color.
         */
        private Boolean misWrite = null;
        public int mEditViewHeight = 0;
        private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;

        public EditViewHolder(@NonNull View itemView) {
            super(itemView);
            mContext = itemView.getContext();
        }

        public void bindItem(ShortcutInfo appInfo, boolean appTextColorIsWrite) {
            mEditModeInfo = appInfo;
            mEditTv = itemView.findViewById(R.id.edit_btn);
            mEditViewHeight = itemView.getResources().getDimensionPixelSize(R.dimen.launch_item_edit_height);
            // The text color is set again only when the flag changes.
            if (misWrite == null || misWrite != appTextColorIsWrite) {
                misWrite = appTextColorIsWrite;

                // true selects the dark-wall color, false the light-wall one.
                if (misWrite) {
                    mEditTv.setTextColor(mContext.getColor(R.color.launcheritem_msgcount_txtcolor_darkwall));
                } else {
                    mEditTv.setTextColor(mContext.getColor(R.color.launcheritem_msgcount_txtcolor_lightwall));
                }
            }
        }
    }

    public class FlipLauncherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public LauncherAppItem mLauncherAppItemView;
        public ShortcutInfo mShortcutInfo;

        public FlipLauncherViewHolder(LauncherAppItem view) {
            super(view);
            mLauncherAppItemView = view;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        public void bindItem(ShortcutInfo app, boolean appTextColorIsWrite) {
            mShortcutInfo = app;
            mLauncherAppItemView.bindItem(app);

            mLauncherAppItemView.onAppTitleColorChange(appTextColorIsWrite);

            // 为0时，记录日志
            if (mLauncherAppItemView.getAlpha() == 0) {
                FLLog.fe(TAG, "bindItem alpha 0 : " + app.getTitle());
            }
        }

        public void setPerformedLongPress(int actionState) {
            // When a drag starts, the view's mHasPerformedLongPress field is set to true through
            // ReflectUtils; a failure is only logged.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                try {
                    ReflectUtils.setValue(mLauncherAppItemView,
                            "mHasPerformedLongPress", boolean.class,
                            true);

                } catch (Exception e) {
                    FLLog.e(TAG, " setActionState = " + e.getMessage());
                }
                FLLog.d(TAG, "reflect set mHasPerformedLongPress: ");
            }
        }

        public void reBindItemAppDrawable() {
            mLauncherAppItemView.bindImageDrawable();
        }

        @Override
        public void onClick(View v) {
            // Tracks the click, launches through the fragment with the icon view, then clears the
            // app's message; setAppPresenter must have been called first.
            TrackController.trackClick(mShortcutInfo.getPackageName(), mShortcutInfo.getTitle());
            mFlipLauncherFragment.performLauncherAction(mShortcutInfo, mLauncherAppItemView.getAppIcon());
            mAppPresenter.clearAppMessage(mShortcutInfo);
        }

        @Override
        public boolean onLongClick(View view) {
            FLLog.i(TAG, "FlipLauncherViewHolder onLongClick");
            mFlipLauncherFragment.showShortcutMenu(this);
            // Returning true consumes the long click after the shortcut menu is shown.
            return true;
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
