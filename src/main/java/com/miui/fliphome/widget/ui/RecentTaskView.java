/*
 * Shows up to six recent tasks as a two-column grid of app icons inside a MaML host card, and
 * swaps to an empty-state view when there are none. RecentsModel pushes task lists to an observer
 * that drops the running task, keeps the first six and, after a 200 ms debounce on the main
 * thread, submits them to a ListAdapter and animates between the grid and the empty view. Tapping
 * an icon starts that task from recents. Pager selection, screen state, window pause/resume
 * commands and the foreground package together decide when exposure analytics are sent, and
 * wallpaper brightness recolors the empty state.
 */
package com.miui.fliphome.widget.ui;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;

import com.android.systemui.shared.recents.model.Task;
import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.R;
import com.miui.fliphome.analytics.TrackController;
import com.miui.fliphome.apps.UserManagerCompat;
import com.miui.fliphome.gesture.wrapper.ActivityManagerWrapper;
import com.miui.fliphome.icons.IconProvider;
import com.miui.fliphome.icons.MamlHelper;
import com.miui.fliphome.recents.RecentsModel;
import com.miui.fliphome.shortcut.ShortcutInfo;
import com.miui.fliphome.utils.DeviceConfig;
import com.miui.fliphome.utils.Executors;
import com.miui.fliphome.widget.ui.maml.FlipMaMlHostView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.base.AnimSpecialConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;
import miuix.recyclerview.widget.RecyclerView;

public class RecentTaskView extends FlipMaMlHostView {
    private static final String TRACK_ID = "recent_card";
    private final String TAG = "RecentTaskView";
    private RecyclerView mRecyclerView;
    private View mNoDataContainer;
    private EmptyViewStatus mViewStatus;

    private boolean mIsShowRecycler;
    /**
     * Last filtered task list, at most six entries, read by exposure tracking; stays null until
     * the first observer callback.
     */
    private List<Task> mValues;
    private Consumer<ArrayList<Task>> mTaskObserver;
    private Runnable mRefreshDataRunnable;
    private RecentsModel mRecentsModel;
    private boolean mIsSelected;
    private WidgetPagerView mPagerView;
    private final AnimConfig mAnimConfig;
    /**
     * Fully visible at normal size; the hide state below fades out and shrinks to 95%, so toggling
     * animates both alpha and scale.
     */
    private final AnimState mShowState = new AnimState().add(ViewProperty.AUTO_ALPHA, 1.0).add(ViewProperty.SCALE_X, 1.0).add(ViewProperty.SCALE_Y, 1.0);
    private final AnimState mHideState = new AnimState().add(ViewProperty.AUTO_ALPHA, 0.0).add(ViewProperty.SCALE_X, 0.95f).add(ViewProperty.SCALE_Y, 0.95f);

    {
        // The special easing applies only to AUTO_ALPHA; the scale properties use the default
        // config.
        mAnimConfig = new AnimConfig().setSpecial(ViewProperty.AUTO_ALPHA, (AnimSpecialConfig) new AnimSpecialConfig().setEase(15, 150));
    }
    private boolean mIsScreenOn;
    /**
     * Starts empty rather than null so the equals check in the pager observer can be called before
     * any foreground change.
     */
    private String mForegroundPackage = "";
    /**
     * Starts true and is cleared only by "windowPause"; trackExposedData sets it back, so a pause
     * forces the next exposure report once the card is selected again.
     */
    private boolean mIsWindowResume = true;
    private String mLastReportPackage;

    private RecentTaskView(@NonNull Context context, @Nullable String jsonRoot) {
        super(context, jsonRoot);
    }

    public RecentTaskView(@NonNull Context context) {
        this(context, null);
        initViews();
    }

    private void initViews() {
        // Touches that no child consumes stop at this view instead of passing up to the parent.
        setOnTouchListener((v, event) -> true);
        mNoDataContainer = View.inflate(getContext(), R.layout.layout_recent_no_data, null);
        mViewStatus = new EmptyViewStatus(mNoDataContainer);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2);
        lp.gravity = Gravity.CENTER;
        addView(mNoDataContainer, lp);

        mRecyclerView = new RecyclerView(getContext());
        // The grid itself is skipped by accessibility; items get their own mode in
        // onBindViewHolder and setRecyclerItemAccessibility.
        mRecyclerView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        lp = new FrameLayout.LayoutParams(-1, -1);
        lp.topMargin = getResources().getDimensionPixelSize(R.dimen.launcher_widget_recent_padding_vertical);
        lp.setMarginStart(getResources().getDimensionPixelSize(R.dimen.launcher_widget_recent_padding_horizontal));
        addView(mRecyclerView, lp);
        // Two columns with vertical scrolling disabled, so the at most six items fit in three
        // fixed rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        RecentTaskAdapter adapter = new RecentTaskAdapter(getContext());
        mRecyclerView.setAdapter(adapter);

        // Matches the states set just below (grid hidden, empty view shown), so checkValues only
        // animates when the data actually flips between empty and non-empty.
        mIsShowRecycler = false;
        Folme.useAt(mRecyclerView).state().setTo(mHideState);
        Folme.useAt(mNoDataContainer).state().setTo(mShowState);

        mRecentsModel = RecentsModel.getInstance(getContext());
        mTaskObserver = list -> {
            FlipLauncher launcher = FlipApplication.getLauncher();
            // While the launcher has been resumed no task is excluded (-1); otherwise the task
            // currently running is left out of the grid.
            int runningTaskId = launcher != null && launcher.hasBeenResumed() ? -1 : mRecentsModel.getRunningTaskId();
            // Example: eight tasks arrive and the running task has id 42 and is among them; it is
            // filtered out and the first six of the remaining seven are kept.
            mValues = list.stream().filter(v -> runningTaskId == -1 || runningTaskId != v.key.id).limit(6).collect(Collectors.toList());
            FLLog.i(TAG, "observe data size: " + list.size() + " / new size: " + mValues.size() + ", runningTaskId " + runningTaskId);
            // Cancelling the pending refresh before posting a new one collapses a burst of updates
            // into a single submission 200 ms after the last one.
            if (mRefreshDataRunnable != null) {
                Executors.MAIN_EXECUTOR.getHandler().removeCallbacks(mRefreshDataRunnable);
            }
            mRefreshDataRunnable = () -> {
                checkValues(mValues);
                adapter.submitList(mValues);
            };
            Executors.MAIN_EXECUTOR.executeDelay(mRefreshDataRunnable, 200);
        };
        mRecentsModel.addTaskObserver(mTaskObserver);
    }

    @Override
    public void recycle() {
        // Detaches the observer registered in initViews, so RecentsModel no longer calls back into
        // this view.
        mRecentsModel.removeTaskObserver(mTaskObserver);
    }

    @Override
    public void setImportantForAccessibility(int mode) {
        super.setImportantForAccessibility(mode);
        // Any mode other than NO, including AUTO, is mapped to YES for the empty-state title and
        // for the grid items currently attached.
        if (mode == IMPORTANT_FOR_ACCESSIBILITY_NO) {
            mViewStatus.mNoDataTitle.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            setRecyclerItemAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            mViewStatus.mNoDataTitle.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
            setRecyclerItemAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Reaches only attached children; items bound later pick up the mode in onBindViewHolder.
     */
    private void setRecyclerItemAccessibility(int value) {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            mRecyclerView.getChildAt(i).setImportantForAccessibility(value);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check makes the pager observer register only once, even if the view is attached
        // again; the grandparent is cast to WidgetPagerView.
        if (mPagerView == null) {
            mPagerView = (WidgetPagerView) getParent().getParent();
            mPagerView.registerItemObserver(selectView -> {
                mIsSelected = this == selectView;
                // Exposure is reported when this card becomes selected with the screen on and
                // either the window was paused since the last report or the foreground package
                // differs from the one last reported (null at first, so the first selection
                // reports).
                if (mIsSelected && mIsScreenOn && (!mIsWindowResume || !mForegroundPackage.equals(mLastReportPackage))) {
                    trackExposedData();
                }
            });
        }
    }

    private void checkValues(List<Task> values) {
        boolean hasValues = values != null && !values.isEmpty();
        // No animation runs unless the empty/non-empty state changes; null and an empty list both
        // count as empty.
        if (mIsShowRecycler == hasValues) {
            return;
        }
        mIsShowRecycler = hasValues;
        if(hasValues){
            Folme.useAt(mNoDataContainer).state().to(mHideState, mAnimConfig);
            Folme.useAt(mRecyclerView).state().to(mShowState, mAnimConfig);
        }else{
            Folme.useAt(mRecyclerView).state().to(mHideState, mAnimConfig);
            Folme.useAt(mNoDataContainer).state().to(mShowState, mAnimConfig);
        }
    }

    @Override
    public void putVariableNumber(String name, double value) {
        if ("applied_light_wallpaper".equals(name)) {
            // A value of exactly 1 selects the dark empty-state resources; any other value selects
            // the light ones.
            boolean isDark = value == 1;
            mViewStatus.refreshColor(isDark);
        }
    }

    public void onForegroundChanged(String packageName){
        mForegroundPackage = packageName;
    }

    @Override
    public void sendCommand(String command) {
        switch (command) {
            case "windowPause":
                mIsWindowResume = false;
                updateMAMlDrawable(false);
                break;
            // No break: a resume resumes the icon drawables and then also runs the "present"
            // exposure check.
            case "windowResume":
                updateMAMlDrawable(true);
            case "present":
                if (mIsSelected && mIsScreenOn) {
                    trackExposedData();
                }
                break;
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Only a state of 1 counts as screen on; any other value counts as off.
        mIsScreenOn = screenState == 1;
    }

    private void trackExposedData() {
        // Recording the package and setting the resume flag here is what stops the pager observer
        // from reporting again until the window pauses or the foreground package changes.
        mLastReportPackage = mForegroundPackage;
        mIsWindowResume = true;
        // Reports the number of grid children currently laid out, which can differ from
        // mValues.size() before the adapter has bound a new list.
        TrackController.trackRecentWidget(TRACK_ID, mRecyclerView.getChildCount());
        if (mValues == null) {
            return;
        }
        for (int i = 0; i < mValues.size(); i++) {
            Task v = mValues.get(i);
            // Positions are reported 1-based in list order.
            TrackController.trackRecentWidgetExpose(TRACK_ID, v.title, v.getTopComponent().getPackageName(), i + 1);
        }
    }

    private UserHandle getUser(int userId) {
        UserHandle user = UserManagerCompat.getInstance().getUserForUserId(userId);
        if (user == null) {
            // Falls back to the user of this process when the id cannot be resolved.
            user = UserHandle.getUserHandleForUid(Process.myUid());
        }
        return user;
    }

    private ShortcutInfo getShortcutInfo(ComponentName cn, UserHandle user) {
        // Contacts tasks are redirected to the dialer activity component before the icon is looked
        // up.
        if (cn.getPackageName().equals("com.android.contacts")) {
            cn = new ComponentName(cn.getPackageName(), "com.android.contacts.activities.TwelveKeyDialer");
        }
        return new ShortcutInfo(cn, user);
    }

    private void updateMAMlDrawable(boolean resume) {
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            ViewGroup recentView = (ViewGroup) mRecyclerView.getChildAt(i);
            // Relies on the item layout from onCreateViewHolder, where the icon ImageView is the
            // container's first child.
            ImageView iconView = (ImageView) recentView.getChildAt(0);
            Drawable drawable = iconView.getDrawable();
            if (drawable == null) {
                continue;
            }
            if (resume) {
                MamlHelper.onResume(drawable);
            } else {
                MamlHelper.onPause(drawable);
            }
        }
    }

    private class RecentTaskAdapter extends ListAdapter<Task, RecentTaskHolder> {
        final Context mContext;
        final int mItemMarginBottom;
        final int mItemMarginEnd;
        final int mIconSize;

        protected RecentTaskAdapter(Context context) {
            super(new TaskDifferCallback());
            this.mContext = context;
            this.mItemMarginBottom = context.getResources().getDimensionPixelSize(R.dimen.launcher_widget_recent_icon_margin_bottom);
            this.mItemMarginEnd = context.getResources().getDimensionPixelSize(R.dimen.launcher_widget_recent_icon_margin_end);
            this.mIconSize = context.getResources().getDimensionPixelSize(R.dimen.launcher_widget_recent_icon_size);
            // Reports exposure for newly inserted items while the card is selected and the window
            // has not been paused since the last report.
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    // Keeps the grid anchored at the first item whenever items are inserted.
                    mRecyclerView.scrollToPosition(0);
                    if (mIsSelected && mIsWindowResume) {
                        // An insertion start equal to the item count is pulled back to the last
                        // item; e.g. start 3 with 3 items becomes 2, and the loop below stops at
                        // getItemCount().
                        positionStart = positionStart == getItemCount() ? getItemCount() - 1 : positionStart;
                        for (int i = positionStart; i < positionStart + itemCount && i < getItemCount(); i++) {
                            Task v = RecentTaskAdapter.this.getItem(i);
                            TrackController.trackRecentWidgetExpose(TRACK_ID, v.title, v.getTopComponent().getPackageName(), i + 1);
                        }
                    }
                }
            });
        }

       @Override
        public RecentTaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout container = new FrameLayout(parent.getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mIconSize, mIconSize);
            lp.bottomMargin = mItemMarginBottom;
            lp.setMarginEnd(mItemMarginEnd);
            container.setLayoutParams(lp);
            ImageView iconView = new ImageView(parent.getContext());
            iconView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            container.addView(iconView);
            iconView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            return new RecentTaskHolder(container, iconView);
        }

        @Override
        public void onBindViewHolder(RecentTaskHolder holder, int position) {
            // Copies this widget's current accessibility mode onto each newly bound item.
            holder.itemView.setImportantForAccessibility(getImportantForAccessibility());
            Task newTask = getItem(position);
            String title = newTask.title;
            UserHandle user = getUser(newTask.key.userId);
            ComponentName cn = newTask.key.getComponent();
            Drawable icon = IconProvider.getAppDrawable(getShortcutInfo(cn, user));
            // Resumes the new icon drawable, as updateMAMlDrawable does on "windowResume".
            MamlHelper.onResume(icon);
            holder.ivIcon.setImageDrawable(icon);
            holder.itemView.setContentDescription(title);
            holder.itemView.setOnClickListener(v -> {
                try {
                    Rect closingAppDefaultDisappearRect = DeviceConfig.INSTANCE.getClosingAppDefaultDisappearRect();
                    // Without a launcher the task is started with null options.
                    ActivityOptions opts = FlipApplication.getLauncher() != null ? FlipApplication.getLauncher().getActivityLaunchOptions(v, closingAppDefaultDisappearRect) : null;
                    // Any exception thrown while starting the task is only logged, so a failed tap
                    // does nothing visible.
                    ActivityManagerWrapper.getInstance().startActivityFromRecentsAsync(newTask.key, opts, null, null, true);
                } catch (Exception e) {
                    FLLog.e("RecentTaskAdapter", "launchActivity", e);
                }
            });
        }
    }


    static class RecentTaskHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;

        public RecentTaskHolder(View view, ImageView iconView) {
            super(view);
            ivIcon = iconView;
        }
    }

    static class TaskDifferCallback extends DiffUtil.ItemCallback<Task> {
        @Override
        public boolean areItemsTheSame(Task oldItem, Task newItem) {
            // Identity is decided by Task.equals.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(Task oldItem, Task newItem) {
            // Returning true means an item judged the same is never rebound, so its icon and click
            // handler stay as first bound.
            return true;
        }
    }

    private static class EmptyViewStatus {
        Drawable mLightDrawable;
        Drawable mDarkDrawable;
        int mDarkColor;
        int mLightColor;
        ImageView mNoDataIcon;
        TextView mNoDataTitle;
        boolean mIsDark;

        EmptyViewStatus(View view) {
            mNoDataIcon = view.findViewById(R.id.iv_no_data);
            mNoDataTitle = view.findViewById(R.id.tv_no_data);
            Context context = view.getContext();
            mLightDrawable = AppCompatResources.getDrawable(context, R.drawable.recent_no_data_light);
            mDarkDrawable = AppCompatResources.getDrawable(context, R.drawable.recent_no_data_dark);
            mLightColor = context.getColor(R.color.widget_recent_light);
            mDarkColor = context.getColor(R.color.widget_recent_dark);
        }

        void refreshColor(boolean isDark) {
            // mIsDark starts false, so a first call with false changes nothing and the layout's
            // own resources stay in place.
            if (mIsDark == isDark) {
                return;
            }
            mIsDark = isDark;
            if (isDark) {
                mNoDataIcon.setImageDrawable(mDarkDrawable);
                mNoDataTitle.setTextColor(mDarkColor);
            } else {
                mNoDataIcon.setImageDrawable(mLightDrawable);
                mNoDataTitle.setTextColor(mLightColor);
            }
        }
    }
}
