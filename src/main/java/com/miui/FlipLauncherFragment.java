/*
 * Hosts the launcher's home grid. It inflates a layout and builds a three-column RecyclerView with
 * an adapter, an item decoration and a drag callback, then wires an app presenter, an unlock
 * animation state machine and a loading animation around that grid. System events from the
 * application's broadcast manager reach an anonymous presenter, which forwards them to the state
 * machine or the app presenter. onViewCreated must run before the other callbacks, because it
 * creates the adapter, presenter and state machine that most later methods use without null
 * checks. onDestroy unregisters the event presenter and the loading listener and removes the
 * delayed tracking task.
 */
package com.miui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.R;
import com.miui.fliphome.adapter.FlipLauncherAdapter;
import com.miui.fliphome.adapter.FlipLauncherItemDecorator;
import com.miui.fliphome.adapter.FlipLauncherItemTouchCallback;
import com.miui.fliphome.analytics.TrackController;
import com.miui.fliphome.animator.IAnimatorSource;
import com.miui.fliphome.animator.ILoadingAnimationCallback;
import com.miui.fliphome.animator.UnlockAnimationStateMachine;
import com.miui.fliphome.animator.UserPresentLoadingAnimation;
import com.miui.fliphome.common.BackgroundThread;
import com.miui.fliphome.model.AppSettingOpenedViewModel;
import com.miui.fliphome.model.AppShortcutModel;
import com.miui.fliphome.presenter.AbstractSystemEventPresenter;
import com.miui.fliphome.presenter.AppPresenter;
import com.miui.fliphome.presenter.IAppPresenter;
import com.miui.fliphome.presenter.ISystemEventPresenter;
import com.miui.fliphome.recents.util.WindowCornerRadiusUtil;
import com.miui.fliphome.recyclerview.HomeRecyclerView;
import com.miui.fliphome.settings.AppSettingOutsideActivity;
import com.miui.fliphome.shortcut.ShortcutInfo;
import com.miui.fliphome.shortcut.ShortcutType;
import com.miui.fliphome.utils.CommonUtils;
import com.miui.fliphome.utils.Executors;
import com.miui.fliphome.utils.SystemInfo;
import com.miui.fliphome.utils.MonochromeUtils;
import com.miui.fliphome.utils.PerformLaunchAction;
import com.miui.fliphome.utils.PreferenceUtils;
import com.miui.fliphome.view.ShortcutMenu;
import com.miui.fliphome.widget.model.FlipWidgetModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class FlipLauncherFragment extends Fragment implements IAnimatorSource {

    private static final String TAG = "FlipLauncherFragment";

    /**
     * Holds the most recently posted daily-tracking task, so that onDestroy can remove it from the
     * background handler.
     */
    private Runnable mTrackRunnable;
    private HomeRecyclerView mRecycleView;
    private FlipLauncherAdapter mAdapter;
    private IAppPresenter mAppPresenter;

    private UserPresentLoadingAnimation mLoadingAnimation;
    private View mRootView;
    private PerformLaunchAction mPerformLaunchAction;

    /**
     * Pivot for the shortcut-menu layer's alpha and scale changes;
     * changeShortcutMenuLayerAlphaScale sets it to the layer's center, and until then both values
     * are 0, the top-left corner.
     */
    private int mFsGesturePivotX;
    private int mFsGesturePivotY;

    private ShortcutMenu mShortcutMenu;
    /**
     * Assigned the recycler view in initView, so fading and scaling this layer fades and scales
     * the whole grid.
     */
    private View mShortcutMenuLayer;

    /**
     * Created in onViewCreated; dispatchTouchEvent null-checks it because touches can arrive
     * before that.
     */
    public UnlockAnimationStateMachine mUnlockAnimationStateMachine;

    /**
     * Registered with the broadcast manager in initLauncher and removed in onDestroy; each
     * callback forwards to the state machine or the app presenter.
     */
    private final ISystemEventPresenter mSystemEventPresenter = new AbstractSystemEventPresenter() {
        @Override
        public void onKeyguardLocked(boolean locked) {
            // Keyguard changes drive the unlock animation only while the device reports folded;
            // otherwise they are ignored.
            if (!FlipApplication.getInstance().getBroadcastManager().isFolded()) {
                return;
            }
            // Unlocking starts the user-present animation and notifies the adapter's fancy icons;
            // locking is treated as screen off.
            if (!locked) {
                mUnlockAnimationStateMachine.onUserPresent();
                mAdapter.notifyFancyIconPresent();
            } else {
                mUnlockAnimationStateMachine.onScreenOff();
            }
        }

        @Override
        public void onAppMessageUpdate(ComponentName componentName, int userId,
                                       String notificationText, String notificationBgColor, byte[] tileIconBytes) {
            mAppPresenter.updateAppMessage(componentName, userId, notificationText, notificationBgColor, tileIconBytes);
        }

        @Override
        public void onClearAllAppMessage(HashSet<String> noMessageApps) {
            mAppPresenter.clearAllAppMessage(noMessageApps);
        }

        @Override
        public void onRegionChanged() {
            mAppPresenter.reloadApps();
        }

        @Override
        public void onMonochromeColorChanged() {
            // Skips the work once the hosting activity is destroyed; otherwise the monochrome
            // state is re-initialised before the icon refresh, so the refresh runs after the new
            // colors are loaded.
            if (getActivity().isDestroyed()) {
                return;
            }

            MonochromeUtils.init(FlipApplication.getInstance());
            mAppPresenter.refreshAppIcons();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FLLog.d(TAG, "onCreate: ");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_launcher, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the system language differs from the one stored with the app data, the
        // application-wide model reloads before the grid is built; onResume repeats this check
        // through the presenter.
        if (!SystemInfo.getLanguage().equals(PreferenceUtils.getAppdataLanguage())) {
            FLLog.d(TAG, "language change reload");
            FlipApplication.getInstance().getModel().reloadApps();
        }
        mLoadingAnimation = new UserPresentLoadingAnimation(this);
        // initView must come before the presenter is built because it creates mAdapter, which
        // AppPresenter receives.
        initView();

        mUnlockAnimationStateMachine = new UnlockAnimationStateMachine(this);
        FlipApplication.getInstance().getWatchOverlayWindow().setUnlockState(mUnlockAnimationStateMachine);

        mAppPresenter = new AppPresenter(mAdapter, this);
        // The adapter needs the concrete AppPresenter type, hence the cast of the interface field.
        mAdapter.setAppPresenter((AppPresenter) mAppPresenter);
        mPerformLaunchAction = new PerformLaunchAction(getActivity());
        initLauncher();
        // The listener is registered before showLoading so that a show notification reaches the
        // callback that hides the grid.
        registerLoadingListener();
        mLoadingAnimation.showLoading();

        FlipLauncher launcher = FlipApplication.getLauncher();
        if (launcher != null) {
            // The observer is tied to the launcher activity's lifecycle, and every home-opened
            // event scrolls the grid back to the first item.
            new ViewModelProvider(launcher).get(AppSettingOpenedViewModel.class)
                    .getHomeFragmentOpenedEvent().observe(launcher, integer -> {
                        if (mRecycleView != null) {
                            mRecycleView.scrollToPosition(0);
                        }
                    });
        }
    }

    private void initView() {
        mShortcutMenu = (ShortcutMenu) mRootView.findViewById(R.id.shortcut_menu);
        // A menu click removes the current shortcut from both presenter and adapter when all three
        // are available, and the menu is hidden in either case.
        mShortcutMenu.setOnClickListener(view -> {
            if (mAppPresenter != null && mShortcutMenu.getCurrentShortcut() != null && mAdapter != null) {
                mAppPresenter.removeApp(mShortcutMenu.getCurrentShortcut());
                mAdapter.onDeleteAppItem(mShortcutMenu.getHolderPosition(), mShortcutMenu.getCurrentShortcut());
            }
            hideShortcutMenu();
        });

        mRecycleView = (HomeRecyclerView) mRootView.findViewById(R.id.recycle_view);
        mRecycleView.setLauncher(this);
        mRecycleView.addRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder != null && holder.itemView != null) {
                    // These values are read before checkResetView because that call may change the
                    // view; the log, written only when it returns true, shows the values from
                    // before the call.
                    float alpha = holder.itemView.getAlpha();
                    float translationX = holder.itemView.getTranslationX();
                    float translationY = holder.itemView.getTranslationY();
                    float scaleX = holder.itemView.getScaleX();
                    float scaleY = holder.itemView.getScaleY();
                    if (mUnlockAnimationStateMachine.checkResetView(holder.itemView)) {
                        Log.v("UnlockAnimationStateMachine", "onViewRecycled : " + holder.itemView);
                        Log.v("UnlockAnimationStateMachine", "onViewRecycled getAlpha : " + alpha);
                        Log.v("UnlockAnimationStateMachine", "onViewRecycled getTranslationX : " + translationX);
                        Log.v("UnlockAnimationStateMachine", "onViewRecycled getTranslationY : " + translationY);
                        Log.v("UnlockAnimationStateMachine", "onViewRecycled getScaleX : " + scaleX);
                        Log.v("UnlockAnimationStateMachine", "onViewRecycled getScaleY : " + scaleY);
                    }
                }
            }
        });

        // The column count of 3 must match the full-row span returned by setSpanSizeLookup.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false);
        gridLayoutManager.setSpanCount(3);
        mAdapter = new FlipLauncherAdapter(this, mRecycleView);
        mRecycleView.setAdapter(mAdapter);
        setSpanSizeLookup(gridLayoutManager, mAdapter);

        mRecycleView.setLayoutManager(gridLayoutManager);
        mRecycleView.addItemDecoration(new FlipLauncherItemDecorator(getContext()));

        // The last adapter item is used as the edit entry: its intent is replaced with one that
        // opens AppSettingOutsideActivity with FLAG_ACTIVITY_CLEAR_TASK, then it is launched from
        // the edit_btn view.
        mAdapter.setOnEditButtonClickListener(shortcutInfo -> {
            TrackController.trackEditBtnClick();
            final List<ShortcutInfo> shortcutInfoList = mAdapter.getAppItems();
            final ShortcutInfo lastShortcutInfo = shortcutInfoList.get(shortcutInfoList.size() - 1);
            Intent intent = new Intent(getContext(), AppSettingOutsideActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            lastShortcutInfo.setIntent(intent);
            final View editBtnView = mRecycleView.findViewById(R.id.edit_btn);
            performLauncherAction(lastShortcutInfo, editBtnView);
        });

        // Attaches the adapter-backed callback so that items can be dragged within the grid.
        ItemTouchHelper.Callback callback = new FlipLauncherItemTouchCallback(mAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecycleView);

        mShortcutMenuLayer = mRecycleView;
    }

    /**
     * Any other view type takes one of the three columns, so three such items fill a row, while a
     * type 0 or 2 item sits alone on its row.
     */
    private static void setSpanSizeLookup(GridLayoutManager gridLayoutManager, final FlipLauncherAdapter adapter) {
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types 0 and 2 take the full row
                if (adapter.getItemViewType(position) == 0
                        || adapter.getItemViewType(position) == 2) {
                    return 3;
                }
                return 1;
            }
        });
    }

    private void registerLoadingListener() {
        // Loading hides the grid with INVISIBLE, which keeps its layout, and cancelling shows it
        // again.
        mLoadingAnimation.registerListener(new ILoadingAnimationCallback() {
            @Override
            public void onShowLoadingAnimation() {
                Log.d(TAG, "onShowLoadingAnimation");
                mRecycleView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCancelLoadingAnimation() {
                Log.d(TAG, "onCancelLoadingAnimation");
                mRecycleView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Assumes the layout's root is a ViewGroup; it is null before onCreateView.
     */
    public ViewGroup getRootView() {
        return (ViewGroup) mRootView;
    }

    private void initLauncher() {
        FlipApplication.getInstance().getBroadcastManager().addSystemEventPresenter(mSystemEventPresenter);
    }

    private void checkDailyLaunch() {
        // Runs once per calendar day: with a stored exposure at day 45 and now day 45 it returns,
        // while a stored time of 0 or a different day stores the new time and tracks the added
        // apps and widgets.
        mTrackRunnable = () -> {
            if (!isDataInitialized()) {
                FLLog.d(TAG, "not track, data is not initialized");
                return;
            }
            Calendar calendar = Calendar.getInstance();
            long time = calendar.getTimeInMillis();
            int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            long lastTime = PreferenceUtils.getLastHomeExposureTime();
            calendar.setTimeInMillis(lastTime);
            int lastDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            if (lastTime != 0 && currentDayOfYear == lastDayOfYear) {
                return;
            }
            PreferenceUtils.setHomeExposureTime(time);
            TrackController.trackAddedApps(mAdapter.getAppItems());
            TrackController.trackWidgetAdded(FlipWidgetModel.getInstance().getAddedListBlocked());
        };
        // The 3000 ms delay on the background handler gives the adapter time to receive data; if
        // it has not, the task skips this launch.
        BackgroundThread.getHandler().postDelayed(mTrackRunnable, 3000);
    }

    /**
     * The data counts as loaded once the adapter's item list is non-null.
     */
    private boolean isDataInitialized() {
        return mAdapter.getAppItems() != null;
    }

    /**
     * Tells the loading animation that data arrived, which can hide the spinner, while
     * onAppDataUpdated instead informs the unlock state machine.
     */
    public void dismissLoading() {
        mLoadingAnimation.onAppDataUpdated();
    }

    public void onAppDataUpdated() {
        mUnlockAnimationStateMachine.onAppDataUpdated();
    }

    public void performLauncherAction(ShortcutInfo shortcutInfo, View view) {
        // App shortcuts are first offered to AppShortcutModel; if it handles the click, the intent
        // is not launched.
        if (shortcutInfo.getShortcutType() == ShortcutType.APP_SHORTCUT) {
            if (AppShortcutModel.Companion.processAppShortcutClick(shortcutInfo)) {
                return;
            }
        }
        Intent intent = shortcutInfo.getIntent();
        // The view's tag is handed to the launch helper together with the view itself.
        mPerformLaunchAction.launch(intent, view.getTag(), view);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 2001 resumes the pending launch only when exactly one permission was asked
        // for and granted; any other result clears it.
        if (requestCode == 2001) {
            if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mPerformLaunchAction.run();
            } else {
                mPerformLaunchAction.reset();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a language change that happened while paused by reloading through the presenter.
        FLLog.d(TAG, "onResume list:" + mAdapter.getOriginalAppItemsSize());
        if (checkLanguageChanged()) {
            mAppPresenter.reloadApps();
        }
        mUnlockAnimationStateMachine.onResume();
        // The settings-opened flag is read once here and then cleared, so the next resume sees
        // false unless settings open again.
        mAdapter.onActivityResume(FlipApplication.getInstance().getAppSettingActivityOpen());
        FlipApplication.getInstance().setAppSettingActivityOpen(false);

        // Posts a new daily-tracking task and checks edit-button exposure on every resume.
        checkDailyLaunch();
        handleEditBtnIsExposed();
    }

    private void handleEditBtnIsExposed() {
        // After 600 ms, the last adapter position is taken as the edit entry, and its exposure
        // counts only if that entry is visible, lies inside the grid's visible area and its bottom
        // fits on screen; for example, top 1800 plus height 200 is 2000, which passes on a
        // 2400-pixel screen, but top 2300 does not.
        Executors.UI_HELPER_EXECUTOR.executeDelay(() -> {
            if (mRecycleView != null) {
                FlipLauncherAdapter.EditViewHolder holder =
                        (FlipLauncherAdapter.EditViewHolder) mRecycleView.findViewHolderForAdapterPosition(mAdapter.getItemCount() - 1);
                if (holder != null) {
                    Rect visibilityRect = new Rect();
                    final boolean isEditBtnVisible = holder.itemView.getGlobalVisibleRect(visibilityRect);
                    if (isEditBtnVisible) {
                        Rect visibleRect = new Rect();
                        final boolean isEditBtnInWorkspaceRect =
                                mRecycleView.getGlobalVisibleRect(visibleRect) && visibleRect.contains(visibilityRect);
                        int[] location = new int[2];
                        holder.itemView.getLocationOnScreen(location);
                        if (isEditBtnInWorkspaceRect && location[1] + holder.mEditViewHeight <= CommonUtils.getScreenHeight()) {
                            TrackController.trackEditBtnExpose();
                        }
                    }
                }
            }
        }, 600);
    }

    private boolean checkLanguageChanged() {
        return !SystemInfo.getLanguage().equals(PreferenceUtils.getAppdataLanguage());
    }

    @Override
    public void onPause() {
        // The adapter is paused before the state machine, mirroring onResume.
        super.onPause();
        mAdapter.onActivityPause();
        mUnlockAnimationStateMachine.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mUnlockAnimationStateMachine.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the state machine, cancels the pending tracking task, drops the loading listener,
        // releases the presenter and unregisters the event presenter.
        mUnlockAnimationStateMachine.onDestory();
        BackgroundThread.removeCallbacks(mTrackRunnable);
        mLoadingAnimation.unRegisterListener();
        mAppPresenter.release();
        FlipApplication.getInstance().getBroadcastManager().removeSystemEventPresenter(mSystemEventPresenter);
    }

    @Override
    public List<View> getAnimatorViews() {
        List<View> views = new ArrayList<>(mRecycleView.getChildCount());
        for (int i = 0; i < mRecycleView.getChildCount(); i++) {
            views.add(mRecycleView.getChildAt(i));
        }
        return views;
    }

    @Override
    public View getGroupView() {
        return mRecycleView;
    }

    /**
     * Recomputes animation state and the window corner radius after a rotation or size change.
     */
    public void orientationOrSizeChanged() {
        mUnlockAnimationStateMachine.onConfigurationChanged();
        WindowCornerRadiusUtil.setWindowRadius(getContext());
    }

    /**
     * Pressing home while already home smoothly scrolls back to the top and closes any open
     * shortcut menu.
     */
    public void performHomeToHomeTriggered() {
        mRecycleView.smoothScrollToPosition(0);
        hideShortcutMenu();
    }

    /**
     * Forwards every touch to the state machine once it exists, so touches can affect the unlock
     * animation.
     */
    public void dispatchTouchEvent(MotionEvent ev) {
        if (mUnlockAnimationStateMachine != null) {
            mUnlockAnimationStateMachine.onTouch(ev);
        }
    }

    public void changeShortcutMenuLayerAlphaScale(float alpha, float scale, int iconPivotX, int iconPivotY, boolean show) {
        // The pivot is set to the layer's center; for a 1080 by 2000 layer that is (540, 1000).
        mFsGesturePivotX = mShortcutMenuLayer.getWidth() / 2;
        mFsGesturePivotY = mShortcutMenuLayer.getHeight() / 2;
        updateScreenAlphaAndScale(alpha, scale);
    }

    /**
     * Uses the pivot stored by the last changeShortcutMenuLayerAlphaScale call.
     */
    public void updateScreenAlphaAndScale(float alpha, float scale) {
        changeViewByFsGestureState(mShortcutMenuLayer, alpha, scale);
    }

    private void changeViewByFsGestureState(View view, float alpha, float scale) {

        FLLog.d(TAG, "changeViewByFsGestureState, " + " view=" + view.getClass().getSimpleName() + ", "
                + " alpha=" + alpha + ", " + " scale=" + scale
                + ", " + " mFsGesturePivotX=" + mFsGesturePivotX + ", " + " mFsGesturePivotY=" + mFsGesturePivotY);

        // A NaN scale is replaced by 1 so the view keeps its natural size; alpha is applied as
        // given.
        scale = Float.isNaN(scale) ? 1f : scale;
        view.setPivotX(mFsGesturePivotX);
        view.setPivotY(mFsGesturePivotY);

        view.setAlpha(alpha);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public View getShortcutMenuLayer() {
        return mShortcutMenuLayer;
    }

    /**
     * The menu is placed using the root view's current height.
     */
    public void showShortcutMenu(FlipLauncherAdapter.FlipLauncherViewHolder holder) {
        mShortcutMenu.showMenu(holder, mRootView.getHeight());
    }

    /**
     * Hides only when the menu reports itself shown.
     */
    public void hideShortcutMenu() {
        if (isShortcutMenuShow()) {
            mShortcutMenu.hideMenu();
        }
    }

    public boolean isShortcutMenuShow() {
        return mShortcutMenu.isShortcutMenuShow();
    }
}
