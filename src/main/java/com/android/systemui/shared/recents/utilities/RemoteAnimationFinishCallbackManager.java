/*
 * Holds the process-wide state of a launcher-side transition animation and decides when and how
 * the window manager's finish callbacks are called. Callers register the legacy remote-animation
 * callback, the main and merge transition callbacks with their tokens, and pending recents-merge
 * info. executeFinishCallback later finishes them in order: legacy, then merge, then main, handing
 * over one SurfaceControl.Transaction built from counter-rotator cleanup, transactions from
 * mergeStartT and launcher visibility fixes. After the main finish is sent, queued
 * ShellTransitionCallbacks fire only when onTransactionReady, the timeout or a posted fallback
 * ends the wait. Most state is guarded by mLock, the leash cache by the map itself, and one
 * HandlerThread runs the delayed work.
 */
package com.android.systemui.shared.recents.utilities;

import static android.app.WindowConfiguration.ACTIVITY_TYPE_HOME;

import android.app.ActivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.SurfaceControl;
import android.window.IRemoteTransitionFinishedCallback;
import android.window.IWindowContainerTransactionCallback;
import android.window.TransitionInfo;
import android.window.WindowContainerTransaction;

import com.android.hideapi.TransitionInfoExpose;
import com.android.wm.shell.util.CounterRotator;
import com.android.wm.shell.util.TransitionUtil;
import com.miui.fliphome.gesture.wrapper.ActivityManagerWrapper;
import android.os.SystemProperties;

import java.util.ArrayList;
import java.util.List;

public class RemoteAnimationFinishCallbackManager {
    private static final String TAG = "ConnectAnimFinishCallbackManager";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RemoteAnimationFinishCallbackManager sInstance;
    /**
     * Keyed by non-empty string tokens; guarded by synchronizing on the map itself, not on mLock.
     */
    private final ArrayMap<String, SurfaceControl> mLeashCacheMap = new ArrayMap<>();
    /**
     * Surfaces detached by the previous clearLeashMap call; they are released at the start of the
     * next call.
     */
    private final List<SurfaceControl> mLastControls = new ArrayList<>();
    /**
     * Legacy finish callback; executeFinishCallback calls it at most once and then nulls it.
     */
    private volatile IRemoteAnimationFinishedCallback mFinishedCallback;
    private volatile IRemoteTransitionFinishedCallback mMainAnimFinishCallback;
    private volatile IRemoteTransitionFinishedCallback mMergeAnimFinishCallback;
    private volatile IBinder mMainAnimToken;
    private volatile IBinder mMergeAnimToken;
    private volatile boolean mConnectAnimRunning;
    private volatile boolean useGesture;
    private volatile boolean activityIsCloseType;
    /**
     * -1 means no task has been set through setOpenTaskId.
     */
    private volatile int taskId = -1;
    private volatile boolean mQuickSwitchApp;
    private volatile SurfaceControl mRoot;
    /**
     * Released and cleared by finishMainCallbackSync once the main finish has been sent.
     */
    private final List<TransitionInfoExpose> mInfoExposeList = new ArrayList<>();
    /**
     * Each rotator is cleaned up into the final main-finish transaction, then the list is cleared.
     */
    private final List<CounterRotator> mCounterRotatorList = new ArrayList<>();
    /**
     * Leashes given to tempSaveLeash; each is released when the main finish is sent.
     */
    private final List<SurfaceControl> mNoCacheLeashList = new ArrayList<>();
    private final Object mLock = new Object();
    //需要展示出Launcher图层
    private boolean mNeedShowLauncher;
    //是否等待framework动画的回调
    private boolean mWaitForAnimCallback;
    //暂时保存的打开App的SurfaceControl
    private SurfaceControl mOpenLeash;
    /**
     * Reset to -1 by clearTempSaveOpenLeash; containsTaskId compares against it together with
     * mOpenMergeTaskId.
     */
    private int mOpenTaskId;
    private final List<Integer> mOpenMergeTaskId = new ArrayList<>();
    /**
     * Callbacks held until the finish-transition wait ends; checkCallbackSync fires and clears
     * them.
     */
    private final List<ShellTransitionCallback> mTransactionCallbackList = new ArrayList<>();
    //是否等待FinishTransition的回调
    private boolean mWaitFinishCallback;
    //等待FinishTransition回调的超时兜底时间，超时后用Runnable解除阻塞
    private static final int FINISH_CALLBACK_TIME_OUT = 100;
    /**
     * Computed once when the class loads, so later property changes have no effect in this
     * process.
     */
    public static final boolean USE_CONNECT_ANIM = enableConnectAnim();
    /**
     * Timeout fallback; notifyFinishTransitionEnd is idempotent, so firing after
     * onTransactionReady does nothing.
     */
    private final Runnable mFinishCallbackTimeOut = () -> {
        Log.d(TAG, "wait finish transition callback timeout");
        notifyFinishTransitionEnd();
    };
    /**
     * Read once at class load; when false, no timeout is posted and every finish takes the legacy
     * branch of finishTransitionAnimationCallback.
     */
    private static final boolean FRAMEWORK_ENABLE_CALLBACK = isFrameworkEnableCallback();
    private WindowContainerTransaction mFinalWct;
    private SurfaceControl.Transaction mMainFinishSCT;
    /**
     * While true, executeFinishCallback only queues callbacks and leaves the finish to
     * mFinishRunnable unless told not to wait.
     */
    private boolean mWaitFinishMainAnim;
    private final Runnable mFinishRunnable = this::runnableExecuteFinish;
    /**
     * How many more times checkHandlerRunnable may push mFinishRunnable back; at 0 the pending run
     * keeps its time.
     */
    private int mWaitMergeAnimTimes;
    private static final int WAIT_MERGE_ANIM_CALLBACK_TIME = 50;
    /**
     * Passed as the listener for the main finish; the transaction it receives is not used here.
     */
    private final IWindowContainerTransactionCallback mWindowContainerTransactionCallback = new IWindowContainerTransactionCallback.Stub() {

        @Override
        public void onTransactionReady(int id, SurfaceControl.Transaction t) throws RemoteException {
            Log.d(TAG, "Transitions all anim call WindowOrganizer.finishTransition end");
            // The timeout is cancelled first so it does not run a second, empty notification
            // later.
            mWorkHandler.removeCallbacks(mFinishCallbackTimeOut);
            notifyFinishTransitionEnd();
        }
    };
    private static final int MAX_POST_TIMES = 3;
    private final HandlerThread mWorkThread;
    private final Handler mWorkHandler;
    /**
     * Set by setMainAnimNoNeedMerge and reset when the main finish is sent.
     */
    private boolean mIsNoNeedHandleMerge = false;

    private RemoteAnimationFinishCallbackManager() {
        // One worker thread for all timeouts and delayed finishes; started before its looper is
        // read, since getLooper needs a started thread.
        mWorkThread = new HandlerThread("HomeShellAnim");
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        Log.d(TAG, "isFrameworkEnableCallback = " + FRAMEWORK_ENABLE_CALLBACK);
    }

    public static RemoteAnimationFinishCallbackManager getInstance() {
        // Double-checked locking: the unlocked check avoids the lock once the instance exists, the
        // locked check stops two threads from both building one.
        if (sInstance == null) {
            synchronized (RemoteAnimationFinishCallbackManager.class) {
                if (sInstance == null) {
                    sInstance = new RemoteAnimationFinishCallbackManager();
                }
            }
        }
        return sInstance;
    }

    public boolean isConnectAnimRunning() {
        return mConnectAnimRunning;
    }

    /**
     * Not guarded by mLock; the field is volatile so readers on other threads see the latest
     * value.
     */
    public void setConnectAnimRunning(boolean running) {
        Log.i(TAG, "setConnectAnimRunning = " + running);
        mConnectAnimRunning = running;
    }

    public void setFinishCallback(IRemoteAnimationFinishedCallback callback) {
        synchronized (mLock) {
            mFinishedCallback = callback;
        }
    }

    public void setMainFinishCallback(IBinder token, IRemoteTransitionFinishedCallback callback) {
        synchronized (mLock) {
            Log.i(TAG, "setMainFinishCallback, token = " + token + ", callback = " + callback);
            mMainAnimFinishCallback = callback;
            mMainAnimToken = token;
        }
    }

    public void setMergeFinishCallback(IBinder token, IRemoteTransitionFinishedCallback callback) {
        synchronized (mLock) {
            Log.i(TAG, "setMergeFinishCallback, token = " + token + ", callback = " + callback);
            mMergeAnimToken = token;
            mMergeAnimFinishCallback = callback;
        }
    }

    /**
     * The info is consumed once by the next executeFinishCallback that finds a main callback and
     * is not already waiting.
     */
    public void setTransitionInfo(IBinder token, TransitionInfo info) {
        synchronized (mLock) {
            Log.i(TAG, "setTransitionInfo token = " + token + ", info = " + info);
            mRecentsMergeAnimToken = token;
            mRecentsMergeTransitionInfo = info;
        }
    }

    /**
     * Finishes toward home with no transaction or callback, waiting for a pending main finish if
     * one is queued.
     */
    public void executeFinishCallback() {
        executeFinishCallback(true, null, null, true);
    }

    //不等待，直接finish所有动画
    public void executeFinishCallbackDirect() {
        executeFinishCallback(true, null, null, false);
    }

    public void executeFinishCallback(boolean toHome, WindowContainerTransaction wct, ShellTransitionCallback callback) {
        executeFinishCallback(toHome, wct, callback, true);
    }

    /**
     * Finishes the legacy callback, then, if a main callback exists, the merge callback and the
     * main one, building the transaction to hand over; callback is queued and fires only after the
     * finish-transition wait ends.
     */
    public void executeFinishCallback(boolean toHome, WindowContainerTransaction wct, ShellTransitionCallback callback, boolean waitMainAnim) {
        synchronized (mLock) {
            // The Exception is built only so the log records the caller's stack.
            Log.e(TAG, "call executeFinishCallback, toHome = " + toHome, new Exception());
            // The legacy callback is always handled first and cleared, even when its call throws,
            // so it can never fire twice.
            if (mFinishedCallback != null) {
                try {
                    mFinishedCallback.onAnimationFinished();
                    Log.i(TAG, "mFinishedCallback.onAnimationFinished() end");
                } catch (Throwable e) {
                    Log.e(TAG, "onAnimationFinished fail", e);
                }
                mFinishedCallback = null;
            } else {
                Log.i(TAG, "mFinishedCallback is null");
            }
            // Without a main callback nothing more is finished; callback is queued if an earlier
            // main finish is still awaited, else it fires at once.
            if (mMainAnimFinishCallback == null) {
                Log.i(TAG, "call executeFinishCallback, mMainAnimFinishCallback is null, waitFinishCallback = " + mWaitFinishCallback);
                if (mWaitFinishCallback) {
                    addCallbackListenerSync(callback);
                } else {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
                return;
            }
            //已经在等待结束
            if (mWaitFinishMainAnim) {
                addCallbackListenerSync(callback);
                if (waitMainAnim) {
                    //do nothing
                    Log.i(TAG, "now is wait for finish main, can' finish right now");
                } else {
                    //立马结束，清理
                    Log.i(TAG, "mWaitFinishMainAnim but no wait, finish direct");
                    mWorkHandler.removeCallbacks(mFinishRunnable);
                    runnableExecuteFinish();
                }
                return;
            }
            SurfaceControl.Transaction sct = null;
            if (mRecentsMergeTransitionInfo != null) {
                if (!toHome) {
                    // The created transaction stays empty here but means finishMainCallbackSync
                    // always gets a non-null wct on this path.
                    if (wct == null) {
                        wct = new WindowContainerTransaction();
                    }
                    TransitionUtil.LeafTaskFilter leafTaskFilter = new TransitionUtil.LeafTaskFilter();
                    // Scans the changes in order and acts only on the first leaf change that is
                    // closing and not a home task, then breaks.
                    for (int i = 0; i < mRecentsMergeTransitionInfo.getChanges().size(); i++) {
                        final TransitionInfo.Change chg = mRecentsMergeTransitionInfo.getChanges().get(i);
                        final boolean isLeafChange = leafTaskFilter.test(chg);
                        final boolean isClosingType = TransitionUtil.isClosingType(chg.getMode());
                        Log.i(TAG, "foreach changes, i = " + i + ", isLeafChange = " + isLeafChange + ", isClosingType = " + isClosingType);
                        if (isLeafChange && isClosingType) {
                            ActivityManager.RunningTaskInfo changeTaskInfo = chg.getTaskInfo();
                            if (changeTaskInfo == null || ActivityManagerWrapper.getTopActivityTypeFromTaskInfo(changeTaskInfo) == ACTIVITY_TYPE_HOME) {
                                Log.i(TAG, "taskInfo == null or no standard type, continue");
                                continue;
                            }
                            final SurfaceControl leashSurface = chg.getLeash();
                            final IBinder token = mRecentsMergeAnimToken;
                            // The visibility transaction is handed to the finish transaction of
                            // the recents token and closed when the try ends; a failure is only
                            // logged.
                            try (SurfaceControl.Transaction t = new SurfaceControl.Transaction()) {
                                t.setVisibility(leashSurface, true);
                                Log.i(TAG, "before call addToFinishTransaction, change = " + chg + ", token = " + token + ", wct = " + wct + ", sct = " + t);
                                ActivityManagerWrapper.getInstance().addToFinishTransaction(token, t);
                            } catch (Exception e) {
                                Log.i(TAG, "call addToFinishTransaction fail", e);
                            }
                            break;
                        }
                    }
                } else {
                    Log.i(TAG, "mNeedShowLauncher = " + mNeedShowLauncher);
                    // Home case: the launcher layer is shown only when launcherOnNewIntent asked
                    // for it; the flags are cleared so later framework calls cannot undo this.
                    if (mNeedShowLauncher) {
                        mNeedShowLauncher = false;
                        //直接处理，忽略其他修改
                        mWaitForAnimCallback = false;
                        sct = new SurfaceControl.Transaction();
                        // Only the first change whose task is home gets its leash shown in sct.
                        for (int i = 0; i < mRecentsMergeTransitionInfo.getChanges().size(); i++) {
                            TransitionInfo.Change change = mRecentsMergeTransitionInfo.getChanges().get(i);
                            ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                            if (taskInfo != null && ActivityManagerWrapper.getInstance().getActivityTypeFromTaskInfo(taskInfo) == ACTIVITY_TYPE_HOME) {
                                Log.i(TAG, "mNeedShowLauncher, create sct to show launcher");
                                sct.setVisibility(change.getLeash(), true);
                                break;
                            }
                        }
                    }
                }
                // The recents info is dropped whatever branch ran, so it never affects a second
                // finish.
                mRecentsMergeTransitionInfo = null;
                mRecentsMergeAnimToken = null;
            }
            addCallbackListenerSync(callback);
            // The accumulated main-finish transaction absorbs sct and sct is closed; if nothing
            // was accumulated, sct (possibly null) is used as is.
            if (mMainFinishSCT != null) {
                if (sct != null) {
                    mMainFinishSCT.merge(sct);
                    sct.close();
                }
                sct = mMainFinishSCT;
                mMainFinishSCT = null;
            }
            // The merge finish is sent before the main finish.
            finishMergeCallbackSync();
            finishMainCallbackSync(sct, wct);
            Log.i(TAG, "execute finishMainCallbackSync return, no need post delay");
        }
    }

    private void addCallbackListenerSync(ShellTransitionCallback callback) {
        if (callback == null) {
            return;
        }
        mTransactionCallbackList.add(callback);
    }

    public void finishMergeCallback() {
        synchronized (mLock) {
            finishMergeCallbackSync();
        }
    }

    private void finishMergeCallbackSync() {
        final IRemoteTransitionFinishedCallback mergeCallback = mMergeAnimFinishCallback;
        if (mergeCallback != null) {
            Log.e(TAG, "call finishMergeCallback, callback = " + mergeCallback + ", token = " + mMergeAnimToken);
            finishTransitionAnimationCallback(mergeCallback, null, null, null);
            mMergeAnimFinishCallback = null;
            mMergeAnimToken = null;
        }
    }

    /**
     * Builds the final transaction and sends the main finish, then resets per-animation state.
     * With two counter rotators and a non-null finishMainSCT, one new transaction gets both
     * cleanups and then finishMainSCT merged in; with no rotators, finishMainSCT is passed
     * unchanged.
     */
    private void finishMainCallbackSync(SurfaceControl.Transaction finishMainSCT, WindowContainerTransaction wct) {
        final IRemoteTransitionFinishedCallback finishCallback = mMainAnimFinishCallback;
        if (finishCallback != null) {
            SurfaceControl.Transaction finalSct = null;
            if (mCounterRotatorList.size() > 0) {
                finalSct = new SurfaceControl.Transaction();
                for (CounterRotator counter : mCounterRotatorList) {
                    counter.cleanUp(finalSct);
                }
                mCounterRotatorList.clear();
            }
            if (finishMainSCT != null) {
                if (finalSct != null) {
                    finalSct.merge(finishMainSCT);
                    finishMainSCT = finalSct;
                }
            } else {
                finishMainSCT = finalSct;
            }
            Log.i(TAG, "call finishMainCallback, wct = " + wct + ", sct = " + finishMainSCT
                    + ", callback = " +
                    finishCallback + ", mCounterRotatorList.size = " + mCounterRotatorList.size() + ", mInfoExposeList.size = " + mInfoExposeList.size() + ", token = " + mMainAnimToken);
            // Set before the call so any fallback notification that runs during or after it sees a
            // wait to end.
            mWaitFinishCallback = true;
            if (FRAMEWORK_ENABLE_CALLBACK) {
                // Only this mode posts the timeout, because its success path does not notify by
                // itself.
                mWorkHandler.postDelayed(mFinishCallbackTimeOut, FINISH_CALLBACK_TIME_OUT);
            }
            finishTransitionAnimationCallback(finishCallback, wct, finishMainSCT, mWindowContainerTransactionCallback);
            // Reset after sending, so hasMainFinishCallback is false and mainAnimNoFinishClear
            // stays true only through mWaitFinishCallback.
            mMainAnimFinishCallback = null;
            mMainAnimToken = null;
            mRoot = null;
            mIsNoNeedHandleMerge = false;
            mIsMainAnimSplit = false;
            clearTempSaveOpenLeash();
            for (TransitionInfoExpose infoExpose : mInfoExposeList) {
                infoExpose.releaseAllSurfaces();
            }
            mInfoExposeList.clear();

            for (SurfaceControl surface : mNoCacheLeashList) {
                surface.release();
            }
            mNoCacheLeashList.clear();
        }
    }

    /**
     * Sends onTransitionFinished and always closes sct afterwards, so callers hand over ownership
     * of it. The merge finish passes a null listener, so only the main finish ever ends the
     * finish-transition wait from here.
     */
    private void finishTransitionAnimationCallback(IRemoteTransitionFinishedCallback callback, WindowContainerTransaction finalWct, SurfaceControl.Transaction sct, IWindowContainerTransactionCallback listener) {
        if (callback == null) {
            Log.i(TAG, "finishTransitionAnimationCallback callback is null");
            return;
        }
        // The legacy form is used when there is no listener or the framework flag is off.
        boolean legacyCall = listener == null || !FRAMEWORK_ENABLE_CALLBACK;
        if (legacyCall) {
            try {
                callback.onTransitionFinished(finalWct, sct);
                Log.i(TAG, "call onTransitionFinished end");
            } catch (Throwable e) {
                Log.e(TAG, "finishTransitionAnimationCallback fail", e);
            } finally {
                //防止卡死
                if (listener != null) {
                    Log.i(TAG, "onTransitionFinished finally call notifyFinishTransitionEnd");
                    mWorkHandler.post(this::notifyFinishTransitionEnd);
                }
                if (sct != null) {
                    sct.close();
                }
            }
        } else {
            try {
                // Android 15's callback has no listener form, so onTransactionReady never comes;
                // the 100 ms fallback posted by finishMainCallbackSync ends the wait.
                callback.onTransitionFinished(finalWct, sct);
                Log.i(TAG, "call onTransitionFinished end");
            } catch (Throwable e) {
                Log.e(TAG, "finishTransitionAnimationCallback fail", e);
                // A NoSuchMethodError gets one retry with the same arguments before falling back.
                if (e instanceof NoSuchMethodError) {
                    try {
                        callback.onTransitionFinished(finalWct, sct);
                        Log.i(TAG, "call onTransitionFinished end");
                    } catch (Throwable e2) {
                        Log.e(TAG, "finishTransitionAnimationCallback again fail", e2);
                    }
                }
                //防止卡死
                Log.i(TAG, "onTransitionFinishedWithCallback err, call notifyFinishTransitionEnd");
                // On any failure the wait is ended by a posted notification instead of the
                // timeout.
                mWorkHandler.post(this::notifyFinishTransitionEnd);
            } finally {
                if (sct != null) {
                    sct.close();
                }
            }
        }
    }

    public boolean hasMergeFinishCallback() {
        synchronized (mLock) {
            return mMergeAnimFinishCallback != null;
        }
    }

    public boolean hasMainFinishCallback() {
        synchronized (mLock) {
            return mMainAnimFinishCallback != null;
        }
    }

    //是否有动画正在执行
    public boolean mainAnimNoFinishClear() {
        synchronized (mLock) {
            return mMainAnimFinishCallback != null || mWaitFinishCallback;
        }
    }

    private static boolean enableConnectAnim() {
        // Always on from Android U; older releases read a system property that defaults to false.
        if (Utilities.atLeastAndroidU()) {
            return true;
        } else {
            return SystemProperties.getBoolean("persist.miui.home_reuse_leash", false);
        }
    }

    private static boolean isFrameworkEnableCallback() {
        return SystemProperties.getBoolean("ro.miui.shell_anim_enable_fcb", false);
    }

    public void setOpenTaskId(int taskId) {
        Log.i(TAG, "setOpenTaskId = " + taskId);
        this.taskId = taskId;
    }

    public int getTaskId() {
        Log.i(TAG, "getTaskId = " + taskId);
        return taskId;
    }

    public boolean canNoStartActivity() {
        Log.i(TAG, "useGesture = " + useGesture + ", activityIsCloseType = " + activityIsCloseType);
        // True only when a gesture is in use and the activity is not of the close type.
        return useGesture && !activityIsCloseType;
    }

    public void setActivityIsCloseType(boolean activityIsCloseAnim) {
        Log.i(TAG, "setActivityIsCloseType = " + activityIsCloseAnim);
        this.activityIsCloseType = activityIsCloseAnim;
    }

    public void setUseGesture(boolean useGesture) {
        this.useGesture = useGesture;
    }

    /**
     * Two-phase clearing: valid cached surfaces are detached now and kept in mLastControls, then
     * released on the next call. For example, call one detaches A and B; call two releases A and B
     * and detaches whatever was cached since. Null or invalid entries are simply dropped.
     */
    public void clearLeashMap() {
        synchronized (mLeashCacheMap) {
            for (SurfaceControl surfaceControl : mLastControls) {
                surfaceControl.release();
            }
            mLastControls.clear();
            for (String key : mLeashCacheMap.keySet()) {
                SurfaceControl value = mLeashCacheMap.get(key);
                if (value != null && value.isValid()) {
                    //removeSurface
                    try (SurfaceControl.Transaction t = new SurfaceControl.Transaction()) {
                        t.reparent(value, null);
                        t.apply();
                    } catch (Exception e) {
                        Log.e(TAG, "release SurfaceControl fail", e);
                    }
                    mLastControls.add(value);
                }
                Log.i(TAG, "clear leash = " + value + ", key = " + key);
            }
            mLeashCacheMap.clear();
        }
    }

    public SurfaceControl removeLeashFromCache(final String token) {
        // A null or empty token never reaches the map, so such lookups return null.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        synchronized (mLeashCacheMap) {
            return mLeashCacheMap.remove(token);
        }
    }

    public SurfaceControl getLeashFromCache(final String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        synchronized (mLeashCacheMap) {
            return mLeashCacheMap.get(token);
        }
    }

    /**
     * A save with an existing token replaces the old surface without releasing it.
     */
    public void saveLeash(final String token, final SurfaceControl leash) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        synchronized (mLeashCacheMap) {
            mLeashCacheMap.put(token, leash);
        }
    }

    public IBinder getMergeToken() {
        synchronized (mLock) {
            return mMergeAnimToken;
        }
    }

    public IBinder getMainToken() {
        synchronized (mLock) {
            return mMainAnimToken;
        }
    }

    public SurfaceControl getRoot() {
        synchronized (mLock) {
            return mRoot;
        }
    }

    public void setRoot(SurfaceControl root) {
        // Not synchronized on mLock; the volatile field makes the value visible, and
        // finishMainCallbackSync clears it.
        mRoot = root;
    }

    public void addInfoExpose(TransitionInfoExpose info) {
        synchronized (mLock) {
            mInfoExposeList.add(info);
        }
    }

    public void addCounterRotator(CounterRotator counterLauncher) {
        synchronized (mLock) {
            mCounterRotatorList.add(counterLauncher);
        }
    }

    public void setQuickSwitchApp(boolean isQuickSwitch) {
        mQuickSwitchApp = isQuickSwitch;
    }

    public boolean isQuickSwitchApp() {
        return mQuickSwitchApp;
    }

    /**
     * The leash is released once the next main finish is sent.
     */
    public void tempSaveLeash(SurfaceControl openLeash) {
        synchronized (mLock) {
            mNoCacheLeashList.add(openLeash);
        }
    }

    /**
     * Lets callers hold the same lock around several calls to this manager.
     */
    public Object getLock() {
        return mLock;
    }

    //Activity被重新拉起时标记，是否显示Launcher
    public void launcherOnNewIntent(boolean waitFrameworkAnimCallback) {
        synchronized (mLock) {
            mNeedShowLauncher = true;
            mWaitForAnimCallback = waitFrameworkAnimCallback;
            Log.i(TAG, "mNeedShowLauncher = true, waitFrameworkAnimCallback = " + waitFrameworkAnimCallback);
        }
    }

    /**
     * With a pending wait, the first call only clears the wait; the next cancels the launcher
     * show. Example: launcherOnNewIntent(true), then two calls, leaves mNeedShowLauncher false.
     */
    public void onFrameWorkAnimCall() {
        synchronized (mLock) {
            if (mWaitForAnimCallback) {
                Log.i(TAG, "onFrameWorkAnimCall mWaitForAnimCallback is true");
                mWaitForAnimCallback = false;
            } else {
                mNeedShowLauncher = false;
                Log.i(TAG, "mNeedShowLauncher = false");
            }
        }
    }

    public boolean lastAnimIsOpenAppAnim() {
        synchronized (mLock) {
            if (mRecentsMergeTransitionInfo != null) {
                return false;
            }
            return false;
        }
    }

    /**
     * Cleared by clearTempSaveOpenLeash, which finishMainCallbackSync calls on each main finish.
     */
    public void tempSaveOpenLeash(int taskId, SurfaceControl openLeash) {
        synchronized (mLock) {
            mOpenLeash = openLeash;
            mOpenTaskId = taskId;
        }
    }

    /**
     * True if the id matches the saved open task or any id added by addTaskId.
     */
    public boolean containsTaskId(int taskId) {
        synchronized (mLock) {
            if (mOpenTaskId == taskId) {
                return true;
            }
            if (mOpenMergeTaskId.contains(taskId)) {
                return true;
            }
            return false;
        }
    }

    public SurfaceControl getOpenLeash() {
        synchronized (mLock) {
            return mOpenLeash;
        }
    }

    public void addTaskId(int taskId) {
        synchronized (mLock) {
            mOpenMergeTaskId.add(taskId);
        }
    }

    /**
     * Reached from onTransactionReady, the timeout and posted fallbacks; only the first one that
     * finds the flag set runs the queued callbacks.
     */
    private void notifyFinishTransitionEnd() {
        synchronized (mLock) {
            if (mWaitFinishCallback) {
                mWaitFinishCallback = false;
                checkCallbackSync();
            }
        }
    }

    /**
     * Sends the deferred merge and main finishes using the saved transaction and wct, then clears
     * them so they are not reused.
     */
    private void runnableExecuteFinish() {
        synchronized (mLock) {
            Log.i(TAG, "mFinishRunnable run is waitFinishMainAnim = " + mWaitFinishMainAnim);
            if (mWaitFinishMainAnim) {
                mWaitFinishMainAnim = false;
                finishMergeCallbackSync();
                finishMainCallbackSync(mMainFinishSCT, mFinalWct);
                mMainFinishSCT = null;
                mFinalWct = null;
            } else {
                Log.i(TAG, "postDelay but mWaitFinishMainAnim is false");
            }
        }
    }

    public void directExecuteWorkHandlerFinishRunnableIfNeed() {
        synchronized (mLock) {
            if (mWaitFinishMainAnim) {
                Log.i(TAG, "directExecuteWorkHandlerFinishRunnable");
                mWorkHandler.removeCallbacks(mFinishRunnable);
                runnableExecuteFinish();
            }
        }
    }

    /**
     * Each call with times left pushes mFinishRunnable to 50 ms from now; with times at 2, two
     * calls postpone it and a third leaves it.
     */
    public void checkHandlerRunnable() {
        synchronized (mLock) {
            if (mWorkHandler.hasCallbacks(mFinishRunnable)) {
                Log.i(TAG, "checkHandlerRunnable has mFinishRunnable in handler, times = " + mWaitMergeAnimTimes);
                if (mWaitMergeAnimTimes > 0) {
                    mWaitMergeAnimTimes--;
                    mWorkHandler.removeCallbacks(mFinishRunnable);
                    mWorkHandler.postDelayed(mFinishRunnable, WAIT_MERGE_ANIM_CALLBACK_TIME);
                }
            } else {
                Log.i(TAG, "checkHandlerRunnable no mFinishRunnable in handler");
            }
        }
    }

    public boolean isWaitFinishMainAnim() {
        synchronized (mLock) {
            Log.i(TAG, "get is waitFinishMainAnim = " + mWaitFinishMainAnim);
            return mWaitFinishMainAnim;
        }
    }

    /**
     * Caller must hold mLock; the list is cleared after the loop so each callback fires once.
     */
    private void checkCallbackSync() {
        Log.i(TAG, "checkCallbackSync, size = " + mTransactionCallbackList.size());
        for (ShellTransitionCallback callback : mTransactionCallbackList) {
            callback.onFinish();
        }
        mTransactionCallbackList.clear();
    }

    /**
     * Transactions are accumulated into the main-finish transaction. That transaction is handed to
     * the next main finish and closed there.
     */
    public void mergeStartT(SurfaceControl.Transaction t) {
        // The first transaction is kept itself rather than copied, so the caller must not close it
        // afterwards.
        synchronized (mLock) {
            if (mMainFinishSCT == null) {
                mMainFinishSCT = t;
            } else {
                mMainFinishSCT.merge(t);
            }
        }

    }

    public void clearTempSaveOpenLeash() {
        synchronized (mLock) {
            mOpenLeash = null;
            mOpenTaskId = -1;
            mOpenMergeTaskId.clear();
        }
    }

    /**
     * Returns the leash of the first home-task change across the exposed infos in the order they
     * were added, or null if none has one.
     */
    public SurfaceControl findHomeSurfaceControl() {
        synchronized (mLock) {
            for (TransitionInfoExpose infoExpose : mInfoExposeList) {
                TransitionInfo info = infoExpose.unbox();
                for (TransitionInfo.Change change : info.getChanges()) {
                    ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                    if (taskInfo != null && ActivityManagerWrapper.getInstance().getActivityTypeFromTaskInfo(taskInfo) == ACTIVITY_TYPE_HOME) {
                        return change.getLeash();
                    }
                }
            }
        }
        return null;
    }

    private volatile IBinder mRecentsMergeAnimToken;
    /**
     * Set by setTransitionInfo and consumed by executeFinishCallback.
     */
    private volatile TransitionInfo mRecentsMergeTransitionInfo;
    /**
     * Reset to false when the main finish is sent.
     */
    private boolean mIsMainAnimSplit;

    public boolean isMainAnimSplit() {
        return mIsMainAnimSplit;
    }

    public void setMainAnimSplit() {
        mIsMainAnimSplit = true;
    }

    public void setMainAnimNoNeedMerge(String reason) {
        Log.d(TAG, "setMainAnimNoNeedMerge hasMainFinishCallback = " + hasMainFinishCallback() + " hasMergeFinishCallback = " + hasMergeFinishCallback() + " reason = " + reason);
        synchronized (mLock) {
            // Marked only while a main callback is pending and no merge callback is; the nested
            // lock calls are reentrant.
            if (hasMainFinishCallback() && !hasMergeFinishCallback()){
                mIsNoNeedHandleMerge = true;
            }
        }
    }

    public boolean isNoNeedHandleMerge() {
        return mIsNoNeedHandleMerge;
    }
}
