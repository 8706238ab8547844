/*
 * Base gesture mode holding the set of gesture operations it accepts, plus hooks that do nothing
 * here and that subclasses can override. The tracker asks isSupportGestureOperation whether a
 * touch starts a gesture, and GestureInputHelper then drives onStartGesture, onTouchEvent and the
 * transition hooks. By default no operations exist and every hold-state query returns false.
 */
package com.miui.fliphome.gesture;

import android.app.ActivityManager;
import android.content.Context;
import android.util.ArraySet;
import android.view.MotionEvent;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.recents.views.TaskViewTransform;

import java.util.ArrayList;
import java.util.Arrays;

public class GestureMode implements GestureTouchEventTracker.GestureModeCallback {

    private static final String TAG = "GestureMode";

    /**
     * An ArraySet, so adding an equal operation twice keeps one copy.
     */
    ArraySet<GestureOperation> mSupportGestureOperationSet = new ArraySet<>();
    Context mContext;
    FlipLauncher mLauncher;
    GestureTouchEventTracker mTracker;
    ActivityManager.RunningTaskInfo mRunningTaskInfo;

    public GestureMode() {
        // updateGestureOperations is called from this constructor, so a subclass override runs
        // before the subclass's own field initialisers.
        mContext = FlipApplication.getInstance();
        updateGestureOperations();
    }

    public void updateGestureOperations() {
    }

    @Override
    public boolean isSupportGestureOperation(float x, float y, MotionEvent event, int direction) {
        for (GestureOperation gestureOperation : mSupportGestureOperationSet) {
            FLLog.d(TAG, "isSupportGestureOperation   gestureOperation=" + gestureOperation);
            if (gestureOperation.match(x, y, event.getPointerCount(), direction)) {
                FLLog.d(TAG, "gestureOperation=" + gestureOperation);
                return true;
            }
        }
        return false;
    }

    public void modifyTransformVisible(ArrayList<TaskViewTransform> transforms) {

    }

    public void addGestureOperation(GestureOperation... gestureOperations) {
        mSupportGestureOperationSet.addAll(Arrays.asList(gestureOperations));
    }

    public void clearGestureOperations() {
        mSupportGestureOperationSet.clear();
    }

    public void onTouchEvent(MotionEvent event) {

    }

    public void onStartGesture() {

    }

    /**
     * Set by GestureInputHelper on each ACTION_DOWN that selects this mode.
     */
    public void setGestureTouchEventTracker(GestureTouchEventTracker tracker) {
        mTracker = tracker;
    }

    @Override
    public void onChangeToHoldState() {

    }

    @Override
    public void onResetToDragState() {

    }

    public void onEnterNextGestureMode(GestureMode nextGestureMode) {

    }

    public void onRecentsContainerTouchDown() {

    }

    public void onLaunch() {

    }

    public void setLauncher(FlipLauncher launcher) {
        mLauncher = launcher;
    }

    @Override
    public boolean isSupportChangeToHoldState() {
        return false;
    }

    @Override
    public boolean isToHoldState() {
        return false;
    }

    @Override
    public boolean isResetToDragState() {
        return false;
    }
}
