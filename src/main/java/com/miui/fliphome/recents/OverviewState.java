/*
 * Drives the recents (overview) panel when it is shown inside the launcher. On entry,
 * onStateEnabled reloads the task stack, tints the navigation bar unless full-screen gestures are
 * in use, takes the shortcut menu layer out of accessibility, closes windows drawn over the
 * launcher and hides the watch overlay widget. onExitState undoes each of these steps.
 * RecentsActivity follows the same enter and exit sequence when overview runs as its own activity.
 */
package com.miui.fliphome.recents;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.LauncherState;
import com.miui.fliphome.R;
import com.miui.fliphome.common.DeviceLevelUtils;
import com.miui.fliphome.common.messages.CloseAllOverLauncherWindowMessage;
import com.miui.fliphome.recents.util.TraceUtils;
import com.miui.fliphome.recents.views.RecentsContainer;
import com.miui.fliphome.recents.views.RecentsView;
import com.miui.fliphome.utils.AsyncTaskExecutorHelper;
import com.miui.fliphome.utils.DeviceConfig;
import com.miui.fliphome.utils.Utilities;
import com.miui.fliphome.widget.WatchOverlayWindow;

public class OverviewState extends LauncherState {

    private static String TAG = "OverviewState";

    /**
     * Public flag that onExitState resets to false; no method in this class sets it to true.
     */
    public boolean mIsIgnoreWallpaperZoom = false;

    public OverviewState() {
        super(500, 4);
    }

    @Override
    public void onStateEnabled(FlipLauncher launcher) {
        Log.e(TAG,"onStateEnabled");
        TraceUtils.beginSection("To OverView");
        RecentsContainer recentsContainer = launcher.getRecentsContainer();
        RecentsView recentsView = launcher.getOverviewPanel();
        recentsView.reloadStackView();
        // Called right after the stack reload, matching the order RecentsActivity.onResume uses.
        recentsContainer.setOverviewStateEnabled(false);

        // With full-screen gestures there is no button bar to tint, so only button navigation gets
        // the recents colour. onExitState restores transparent under the same condition.
        if (!DeviceConfig.usingFsGesture()) {
            launcher.getWindow().setNavigationBarColor(launcher.getResources().getColor(R.color.recent_navigation_bar_color));
        }

        launcher.getRotationHelper().updateRotationAnimation(0);

        // Keeps accessibility services off the hidden shortcut menu layer until onExitState turns
        // it back on.
        Utilities.importantForAccessibility(launcher.getShortcutMenuLayer(), false);
        Utilities.announceForAccessibility(R.string.accessibility_recent_task_enter);
        AsyncTaskExecutorHelper.getEventBus().post(new CloseAllOverLauncherWindowMessage());
        // The same request is set again in onStateTransitionEnd, so it still holds after the
        // transition finishes.
        launcher.getRotationHelper().setCurrentStateRequest(1);
        WatchOverlayWindow watchOverlayWindow = FlipApplication.getInstance().getWatchOverlayWindow();
        if (null != watchOverlayWindow) {
            watchOverlayWindow.updateWidgetVisible(false);
        }
        TraceUtils.endSection();
    }

    @Override
    public void onExitState(FlipLauncher launcher) {
        Log.e(TAG,"onExitState");
        Utilities.importantForAccessibility(launcher.getShortcutMenuLayer(), true);

        if (!DeviceConfig.usingFsGesture()) {
            launcher.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        RecentsContainer recentsContainer = launcher.getRecentsContainer();
        recentsContainer.onExitState();

        WatchOverlayWindow watchOverlayWindow = FlipApplication.getInstance().getWatchOverlayWindow();
        if (null != watchOverlayWindow) {
            watchOverlayWindow.updateWidgetVisible(true);
        }
        mIsIgnoreWallpaperZoom = false;
    }

    @Override
    public void onStateTransitionEnd(FlipLauncher launcher) {
        Log.e(TAG,"onStateTransitionEnd");
        launcher.getRotationHelper().setCurrentStateRequest(1);
    }

    @Override
    public float getWorkspaceTranslationY(FlipLauncher launcher) {
        return 0;
    }

    @Override
    public float getShortcutMenuLayerAlpha() {
        // ShortcutMenuLayer is hidden in overview
        return 0;
    }

    @Override
    public float getShortcutMenuLayerScale() {
        // Low-level or lite devices shrink the layer to 0.93 instead of 0.95.
        return DeviceLevelUtils.isLowLevelOrLiteDevice() ? 0.93f : 0.95f;
    }


    @Override
    public void reenter(FlipLauncher launcher) {
        // mIsFromFsGesture is inherited from LauncherState; the status bar is shown only when the
        // state was not entered by gesture.
        if (!mIsFromFsGesture) {
            DeviceLevelUtils.showStatusBar(launcher, false, 600);
        }

        // Guards against a null launcher or container before making the container visible again.
        if (launcher != null && launcher.getRecentsContainer() != null) {
            launcher.getRecentsContainer().setVisibility(View.VISIBLE);
        }
    }
}
