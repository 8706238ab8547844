/*
 * Receives raw input from a system input monitor on the main looper, picks a gesture mode for each
 * touch sequence, and forwards events to that mode once the touch tracker reports that a gesture
 * has started. initInputMonitor builds the monitor, receiver, tracker and mode helper and must run
 * before events arrive. disposeEventHandlers tears the monitor and receiver down and clears the
 * init flag so a later init can rebuild them. On each ACTION_DOWN a fresh mode is chosen by
 * GestureModeHelper and wired to the tracker. Cached system UI flags decide when the modes'
 * operations are refreshed and whether home and recents are both disabled.
 */
package com.miui.fliphome.gesture;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.Choreographer;
import android.view.InputEvent;
import android.view.MotionEvent;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.gesture.system.InputChannelCompat;
import com.miui.fliphome.gesture.system.InputConsumerController;
import com.miui.fliphome.gesture.system.InputMonitorCompat;
import com.miui.fliphome.utils.BoostRtHelper;
import com.miui.fliphome.utils.CPUBooster;
import com.miui.fliphome.utils.DeviceConfig;

public class GestureInputHelper implements
        GestureTouchEventTracker.GestureTouchEventCallback {

    private static final String TAG = "GestureInputHelper";

    private Choreographer mMainChoreographer;
    private InputMonitorCompat mInputMonitorCompat;
    private InputChannelCompat.InputEventReceiver mInputEventReceiver;

    /**
     * Gate for gesture tracking; while false, motion events still reach the watch overlay window
     * but nothing else. It starts false and is reset to false on dispose.
     */
    private boolean mIsEnableInput = false;

    private GestureModeHelper mGestureModeHelper;
    private GestureTouchEventTracker mTouchEventTracker;

    /**
     * Mode chosen at the previous ACTION_DOWN, kept so it can be told which mode follows it and
     * can still receive launch and recents callbacks.
     */
    private GestureMode mLastGestureMode;
    private GestureMode mGestureMode;
    /**
     * True once the tracker reports a started gesture; from then on events of the sequence are
     * forwarded to mGestureMode.
     */
    private boolean mIsStartGesture;

    /**
     * Event time of the last gesture boost and of the event being handled, in MotionEvent
     * event-time milliseconds, compared to throttle move boosts to one per 1000 ms.
     */
    private long mBoostGestureTime;
    private long mCurrEventTime;
    private FlipLauncher mLauncher;
    private Context mContext;
    private InputConsumerController mInputConsumer;
    /**
     * Guards registerInputConsumer against registering twice; cleared only through
     * unRegisterInputConsumer.
     */
    private boolean hasRegisterInputConsumer;
    private boolean mIsInitInputMonitor;

    /**
     * Last system UI flag word received; the home and overview checks read their bits from it.
     */
    private int mSystemUiFlags = 0;

    private boolean mIsShowNavBar;

    /**
     * Cached so that only a change in the overview-disabled state triggers a mode refresh.
     */
    private boolean mIsRecentDisabled;
    /**
     * True only when both the home bit and the overview bit are set.
     */
    private boolean mDisableHomeRecents;

    public GestureInputHelper() {
        // Choreographer.getInstance returns the instance for the calling thread, so this object
        // must be built on a thread with a looper.
        mMainChoreographer = Choreographer.getInstance();
    }

    /**
     * Returns at once while already initialised, leaving the existing monitor in place. Otherwise
     * leftovers are disposed first, which also disables input, so callers must call
     * setEnable(true) afterwards before gestures are processed.
     */
    public void initInputMonitor(String inputMonitorName, int displayId, Context context) {
        if (mIsInitInputMonitor) {
            return;
        }
        disposeEventHandlers();
        mIsInitInputMonitor = true;
        mContext = context;
        mInputMonitorCompat = new InputMonitorCompat(inputMonitorName, displayId);
        // Events are delivered on the main looper, paced by the choreographer, to onInputEvent.
        mInputEventReceiver = mInputMonitorCompat.getInputReceiver(Looper.getMainLooper(),
                mMainChoreographer, this::onInputEvent);
        mTouchEventTracker = new GestureTouchEventTracker(mContext, this);
        mGestureModeHelper = new GestureModeHelper();
        // A launcher set before initialisation is pushed into the newly created helper;
        // setLauncher covers the opposite order.
        if (mLauncher != null) {
            mGestureModeHelper.setLauncher(mLauncher);
        }
        registerInputConsumer();
    }

    /**
     * The init and enable flags are cleared first so onInputEvent stops tracking while teardown
     * runs; the monitor and receiver are nulled after disposal so a repeat call skips them. The
     * tracker and mode helper are kept.
     */
    public void disposeEventHandlers() {
        mIsInitInputMonitor = false;
        setEnable(false);

        if (mInputMonitorCompat != null) {
            mInputMonitorCompat.dispose();
            mInputMonitorCompat = null;
        }

        if (mInputEventReceiver != null) {
            mInputEventReceiver.dispose();
            mInputEventReceiver = null;
        }

        unRegisterInputConsumer();
    }

    public void registerInputConsumer() {
        // Skipped on devices without flip recents consumer support and when already registered;
        // the flag is set before the register call.
        if (!DeviceConfig.INSTANCE.getIsSupportFlipRecentConsumer() || hasRegisterInputConsumer) {
            return;
        }
        FLLog.d(TAG, "registerInputConsumer");
        mInputConsumer = InputConsumerController.getRecentsAnimationInputConsumer();
        hasRegisterInputConsumer = true;
        mInputConsumer.registerInputConsumer();
    }

    public void unRegisterInputConsumer() {
        // Keyed on the consumer object rather than the flag, so nothing happens when no consumer
        // was registered.
        if (mInputConsumer != null) {
            FLLog.d(TAG, "unRegisterInputConsumer");
            hasRegisterInputConsumer = false;
            mInputConsumer.unregisterInputConsumer();
            mInputConsumer = null;
        }
    }

    public InputConsumerController getInputConsumer() {
        return mInputConsumer;
    }

    public boolean isInitInputMonitor() {
        return mIsInitInputMonitor;
    }

    public boolean hasRegisterInputConsumer() {
        return hasRegisterInputConsumer;
    }

    public void setEnable(boolean enable) {
        mIsEnableInput = enable;
    }

    /**
     * Refreshes every mode's operations only when nav bar visibility or the overview-disabled
     * state changes; a change in the home-disabled bit alone updates mDisableHomeRecents but
     * triggers no refresh. Example: flags 0x180 set both the 0x100 and 0x80 bits, so
     * mDisableHomeRecents becomes true.
     */
    public void onSystemUiFlagsChanged(int systemUiFlags) {
        mSystemUiFlags = systemUiFlags;
        // bit 0x2: navigation bar hidden
        boolean isShowNavBar = (systemUiFlags & 0x2) == 0;
        Log.e(TAG, "onSystemUiFlagsChanged: isShowNavBar=" + isShowNavBar);
        boolean needUpdate = false;
        if (mIsShowNavBar != isShowNavBar) {
            mIsShowNavBar = isShowNavBar;
            needUpdate = true;
        }

        boolean isHomeDisabled = isHomeDisabled();
        boolean isRecentDisabled = isOverviewDisabled();
        mDisableHomeRecents = isHomeDisabled && isRecentDisabled;
        if (mIsRecentDisabled != isRecentDisabled) {
            mIsRecentDisabled = isRecentDisabled;
            needUpdate = true;
        }
        Log.d(TAG, "disableHomeRecents = " + mDisableHomeRecents + ", isHomeDisabled = " + isHomeDisabled + ", isRecentDisabled = " + isRecentDisabled);

        // The helper is null before initInputMonitor, so flags that arrive early are only cached.
        if (needUpdate && mGestureModeHelper != null) {
            mGestureModeHelper.updateGestureMode();
        }
    }

    public boolean isHomeDisabled() {
        return (mSystemUiFlags & 0x100) != 0;
    }

    public boolean isOverviewDisabled() {
        return (mSystemUiFlags & 0x80) != 0;
    }

    public boolean isDisableHomeRecents() {
        return mDisableHomeRecents;
    }


    /**
     * Non-motion events are logged and dropped. The watch overlay window sees each motion event
     * before the enable check, and when it consumes one the pointers are stolen from other windows
     * and tracking is skipped.
     */
    protected void onInputEvent(InputEvent ev) {
        if (!(ev instanceof MotionEvent)) {
            FLLog.d(TAG, "Unknown event " + ev);
            return;
        }
        MotionEvent event = (MotionEvent) ev;

        if (FlipApplication.getInstance().getWatchOverlayWindow() != null &&
                FlipApplication.getInstance().getWatchOverlayWindow().onInputMonitorEvent(event)) {
            pilferPointers();
            return;
        }
        if (!mIsEnableInput) {
            return;
        }

        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_MOVE) {
            FLLog.d(TAG, "onInputEvent action=" + MotionEvent.actionToString(action));
        }

        // Start of a touch sequence: the old mode is saved, the started flag cleared, and a new
        // mode picked from current system state is bound both ways with the tracker so the tracker
        // can query it through the mode callback.
        if (action == MotionEvent.ACTION_DOWN) {
            mLastGestureMode = mGestureMode;
            mIsStartGesture = false;
            mGestureMode = mGestureModeHelper.createGestureMode();

            FLLog.d(TAG, "onInputEvent, lastGestureMode="+mLastGestureMode+", newGestureMode="+mGestureMode);
            mTouchEventTracker.setModeCallback(mGestureMode);

            mGestureMode.setGestureTouchEventTracker(mTouchEventTracker);
        }
        mCurrEventTime = event.getEventTime();
        if (mTouchEventTracker != null) {
            mTouchEventTracker.onTouchEvent(event);
        }

        if (mIsStartGesture) {
            dispatchGestureModeTouchEvent(event);
        }

        // Resynced from the tracker after dispatch, so the tracker's own state decides whether the
        // next event of the sequence is forwarded.
        mIsStartGesture = mTouchEventTracker.isStartGesture();
    }

    /**
     * Each forwarded event gets a touch CPU boost and, as boostGestureIfNeeded decides, a gesture
     * boost before the mode handles it.
     */
    public void dispatchGestureModeTouchEvent(MotionEvent event) {
        CPUBooster.getInstance().boostTouch(event, 1000);
        boostGestureIfNeeded(event);
        mGestureMode.onTouchEvent(event);
    }

    @Override
    public void onTriggerGestureFailed() {
        FLLog.d(TAG, "onTriggerGestureFailed");
    }

    /**
     * Called when the tracker recognises a gesture: marks it started, boosts, steals the pointers
     * from other windows, lets the new mode begin, then tells the previous mode which mode follows
     * it.
     */
    @Override
    public void onTriggerGestureSuccess() {
        FLLog.d(TAG, "onTriggerGestureSuccess");
        mIsStartGesture = true;
        boostGesture();
        pilferPointers();
        mGestureMode.onStartGesture();
        if (mLastGestureMode != null) {
            mLastGestureMode.onEnterNextGestureMode(mGestureMode);
        }
    }

    private void pilferPointers() {
        mInputMonitorCompat.pilferPointers();
    }

    public void setLauncher(FlipLauncher launcher) {
        mLauncher = launcher;
        if (mGestureModeHelper != null) {
            mGestureModeHelper.setLauncher(launcher);
        }
    }

    private void boostGesture() {
        // Records the current event time as the last boost time for the 1000 ms throttle.
        mBoostGestureTime = mCurrEventTime;
        BoostRtHelper.getInstance().boostGesture(mLauncher);
    }

    private void boostGestureIfNeeded(MotionEvent event) {
        int action = event.getActionMasked();
        // Move events reboost only when more than 1000 ms passed since the last boost: last boost
        // at 5000, a move at 5800 skips, one at 6001 boosts. Non-move actions always boost, as
        // does every event when real-time mode is unsupported.
        if (action != MotionEvent.ACTION_MOVE || !BoostRtHelper.getInstance().isSupportSetRtMode() || mCurrEventTime - mBoostGestureTime > 1000L) {
            boostGesture();
        }
    }

    /**
     * Forwarded to both the current and the previous mode; either may be null before the first
     * gestures.
     */
    public void onRecentsContainerTouchDown() {
        if (mGestureMode != null) {
            mGestureMode.onRecentsContainerTouchDown();
        }
        if (mLastGestureMode != null) {
            mLastGestureMode.onRecentsContainerTouchDown();
        }
    }

    public void onLaunch() {
        if (mLastGestureMode != null) {
            mLastGestureMode.onLaunch();
        }
    }

    /**
     * Restores full opacity and scale through the tracker; does nothing before initialisation.
     */
    public void resetLauncherAlphaAndScale() {
        if (mTouchEventTracker != null) {
            mTouchEventTracker.changeAlphaScaleForFsGesture(1f, 1f);
        }
    }
}
