/*
 * Owns one instance of each gesture mode and picks which handles a new touch sequence from
 * keyguard state, the top running task and the launcher's state. GestureInputHelper calls
 * createGestureMode on every ACTION_DOWN and updateGestureMode when system UI flags change. The
 * same mode objects are reused across gestures, so running task info set on them carries over.
 */
package com.miui.fliphome.gesture;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.TaskInfo;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.LauncherState;
import com.miui.fliphome.gesture.wrapper.ActivityManagerWrapper;

import java.util.List;

public class GestureModeHelper {
    private static final String TAG = "GestureModeHelper";
    public final GestureModeHome mHomeMode = new GestureModeHome();
    public final GestureModeApp mAppMode = new GestureModeApp();
    public final GestureModeRecents mRecentsMode = new GestureModeRecents();
    public final GestureModeKeyguard mKeyguardMode = new GestureModeKeyguard();
    private final GestureModeEmpty mGestureModeEmpty = new GestureModeEmpty();

    /**
     * The empty mode is left out, so updateGestureMode and setLauncher never touch it.
     */
    public final GestureMode[] mAllModes = new GestureMode[]{
            mHomeMode, mAppMode, mRecentsMode, mKeyguardMode
    };

    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private KeyguardManager mKeyguardManager;

    public GestureModeHelper() {
        // Runs before mKeyguardManager is assigned; it only uses the modes.
        updateGestureMode();
        mKeyguardManager = (KeyguardManager) FlipApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
    }

    public void updateGestureMode() {
        for (GestureMode mode : mAllModes) {
            // Cleared before rebuilding so operations do not pile up across refreshes.
            mode.clearGestureOperations();
            mode.updateGestureOperations();
        }
    }

    /**
     * Asks for up to 5 tasks but returns only the first; null when the list is null or empty.
     */
    public ActivityManager.RunningTaskInfo getRunningTaskContainHome() {
        List<ActivityManager.RunningTaskInfo> tasks = ActivityManagerWrapper.getInstance().getRunningTasks(5);
        if (tasks != null && !tasks.isEmpty()) {
            FLLog.d(TAG, "getRunningTask return tasks.get(0)= " + tasks.get(0));
            return tasks.get(0);
        }
        FLLog.e(TAG, "getRunningTaskContainHome task is null or empty");
        return null;
    }

    /**
     * Priority: empty mode when home and recents are both disabled, then keyguard, then app when
     * the top task is not this package and app mode is not forced, then recents, otherwise home.
     * Example: unlocked, top task from another package, nothing forced, gives app mode.
     */
    public GestureMode createGestureMode() {
        if (isDisableHomeRecents()) {
            Log.d(TAG, "createGestureMode: isDisableHomeRecents");
            return mGestureModeEmpty;
        }
        mRunningTaskInfo = getRunningTaskContainHome();
        FlipLauncher flipLauncher = FlipApplication.getLauncher();
        boolean isInKeyguard = mKeyguardManager.inKeyguardRestrictedInputMode();
        boolean isHomeStackVisible = isHomeStackVisible(mRunningTaskInfo);
        // Recents additionally needs a launcher that is in the OVERVIEW state.
        boolean isInRecents = (isHomeStackVisible || mAppMode.isForceUseAppMode()) && flipLauncher != null && flipLauncher.isInState(LauncherState.OVERVIEW);

        if (isInKeyguard) {
            mKeyguardMode.setRunningTaskInfo(mRunningTaskInfo);
            // Choosing keyguard mode also marks the keyguard as locked in the broadcast manager.
            FlipApplication.getInstance().getBroadcastManager().setKeyguardLocked(true);
            return mKeyguardMode;
        } else if (!isHomeStackVisible && !mAppMode.isForceUseAppMode()) {
            mAppMode.setRunningTaskInfo(mRunningTaskInfo);
            return mAppMode;
        } else if (isInRecents && !mHomeMode.isForceUseHomeMode()) {
            return mRecentsMode;
        } else {
            mHomeMode.setRunningTaskInfo(mRunningTaskInfo);
            return mHomeMode;
        }
    }

    private boolean isHomeStackVisible(TaskInfo runningTaskInfo) {
        // A null task or base activity counts as not visible.
        return runningTaskInfo != null && runningTaskInfo.baseActivity != null && TextUtils.equals(FlipApplication.getInstance().getPackageName(), runningTaskInfo.baseActivity.getPackageName());
    }

    public void setLauncher(FlipLauncher launcher) {
        for (GestureMode mode : mAllModes) {
            mode.setLauncher(launcher);
        }
    }

    /**
     * Defaults to false when the application or its gesture implementation is not available.
     */
    static boolean isDisableHomeRecents() {
        FlipApplication app = FlipApplication.getInstance();
        if (app == null) {
            return false;
        }
        BaseGestureImpl gestureImpl = app.getGestureImpl();
        if (gestureImpl == null) {
            return false;
        }
        return gestureImpl.isDisableHomeRecents();
    }
}
