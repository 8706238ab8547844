/*
 * Raises the priority of the app's main thread and its render thread, either directly through
 * thread priorities (boost) or through a TurboSched manager object reached by reflection (bindCore
 * and the priority, VIP-task and GC-context calls). One instance holds the looked-up class, the
 * lazily created manager and a disable flag shared by the TurboSched calls. The render thread id
 * is read once from a View's renderer and then cached for every later call.
 */
package com.miui.fliphome.utils;

import android.content.Context;
import android.os.Handler;
import android.os.MiuiProcess;
import android.os.Process;
import android.util.Log;
import android.view.ThreadedRenderer;
import android.view.View;

import com.android.internal.os.BackgroundThread;
import com.miui.fliphome.FlipApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class BoostHelper {
    private static final String TAG = "Launcher.Boost";
    private static final BoostHelper sInstance = new BoostHelper();
    /**
     * -20 is the highest value on the -20..19 scale that Process.getThreadPriority reports.
     */
    private static final int BOOST_PRIORITY = -20;
    private int mRenderThreadTid = 0;
    private int mOldUIPriority;
    private int mOldRenderPriority;
    /**
     * Set when manager creation fails and never cleared, so later bindCore and
     * setTurboSchedActionWithPriority calls return at once.
     */
    private boolean mIsTurboSchedDisabled = false;
    private Class<?> mTurboSchedManagerClass = null;
    private Object mTurboSchedManagerObject = null;
    /**
     * Tags the delayed bindCore runnable so that a newer request can cancel one still waiting.
     */
    private Object mNormalBoostToken = new Object();

    /**
     * Start and length of the last requested TurboSched window; both start at 0, so the first
     * bindCore sees no remaining time.
     */
    private long mStartTime;
    private long mLastDuration;
    
    private boolean mIsDynamicVIPContextForGCDisabled = false;

    private BoostHelper() {
        mTurboSchedManagerClass = ReflectUtils.getClass("miui.turbosched.TurboSchedManager");
        Class<?>[] constructorParaTypes = {boolean.class};
        // If the class lacks setDynamicVIPContextForGC(boolean), setDynamicVIPContextForGC is
        // switched off for good.
        boolean hasSetDynamicVIPContextForGCMethod = ReflectUtils.hasMethod(mTurboSchedManagerClass, "setDynamicVIPContextForGC", constructorParaTypes);
        mIsDynamicVIPContextForGCDisabled = !hasSetDynamicVIPContextForGCMethod;
    }

    public static BoostHelper getInstance() {
        return sInstance;
    }

    /**
     * Reads the native proxy pointer from the renderer superclass's mNativeProxy and passes it to
     * that class's private nGetRenderThreadTid. A zero result is not kept, so the next call
     * retries. A nonzero result is returned for every later call, whatever View is passed.
     * Exceptions propagate, and both callers catch them.
     */
    public int getRenderThreadId(View view) throws Exception {
        if (mRenderThreadTid == 0 && view != null) {
            // The render thread tid is only reachable through the hidden native proxy of the renderer
            ThreadedRenderer threadedRenderer = view.getThreadedRenderer();
            Method getThreadTidMethod = threadedRenderer.getClass().getSuperclass().getDeclaredMethod("nGetRenderThreadTid", new Class[]{long.class});
            getThreadTidMethod.setAccessible(true);
            Field implObject = threadedRenderer.getClass().getSuperclass().getDeclaredField("mNativeProxy");
            implObject.setAccessible(true);
            Object threadImp = implObject.getLong(threadedRenderer);
            int tid = ((Integer) getThreadTidMethod.invoke(threadedRenderer, threadImp)).intValue();
            Log.d(TAG, "getRenderThreadId tid=" + tid);
            mRenderThreadTid = tid;
        }
        return mRenderThreadTid;
    }

    /**
     * A true call saves both threads' current priorities and sets both to BOOST_PRIORITY; a false
     * call restores the saved values. The saved fields start at 0 and are overwritten on each true
     * call, so calls must alternate true then false to return the threads to their earlier
     * priorities.
     */
    public void boost(View view, boolean doBoost) {
        try {
            // The main thread's tid equals the process id.
            final int uiThreadTid = Process.myPid();
            final int renderThreadTid = getRenderThreadId(view);
            Log.d(TAG, "boost enable = " + doBoost + ";ui thread tid=" + uiThreadTid + ";render thread tid=" + renderThreadTid);
            if (renderThreadTid == 0) {
                Log.e(TAG, "render-thread tid = 0, do not boost");
                return;
            }
            if (doBoost) {
                mOldUIPriority = Process.getThreadPriority(uiThreadTid);
                Log.d(TAG, "ui thread old priority=" + mOldUIPriority);
                mOldRenderPriority = Process.getThreadPriority(renderThreadTid);
                Log.d(TAG, "render thread old priority=" + mOldRenderPriority);
                MiuiProcess.setThreadPriority(uiThreadTid, BOOST_PRIORITY, TAG);
                MiuiProcess.setThreadPriority(renderThreadTid, BOOST_PRIORITY, TAG);
                Log.d(TAG, "ui thread and render thread are boosted");
            } else {
                MiuiProcess.setThreadPriority(uiThreadTid, mOldUIPriority, TAG);
                MiuiProcess.setThreadPriority(renderThreadTid, mOldRenderPriority, TAG);
                Log.d(TAG, "ui thread and render thread are reset");
            }
        } catch (Throwable t) {
            Log.e(TAG, "boost failed", t);
        }
    }

    /**
     * Requests a TurboSched window of duration ms for the main and render threads on the shared
     * background handler, asking only for the part past the current window. Example: a 1000 ms
     * window began 300 ms ago, so remainTime is 700. A new 2000 ms call then posts a 1300 ms
     * request delayed by 700 ms, which ends when a fresh 2000 ms window would. A new 500 ms call
     * gives -200 and returns.
     */
    private void bindCoreInternal(final View view,final long duration) {
        if (mTurboSchedManagerClass == null) {
            Log.d(TAG,"bindCoreInternal mTurboSchedManagerClass is null");
            return;
        }
        // If a previous request is still running, wait for it to end and only request the remaining part
        long timeDiff = System.currentTimeMillis() - mStartTime;
        long remainTime = mLastDuration - timeDiff;
        long validDuration;
        if (remainTime > 0) {
            validDuration = duration - remainTime;
        } else {
            validDuration = duration;
        }
        long delayInterval = Math.max(remainTime, 0);
        if (validDuration <= 0) {
            return;
        }
        Handler handler = (Handler) ReflectUtils.callStaticMethod(BackgroundThread.class,Handler.class,"getHandler",null);
        // Cancels a request still waiting out its delay, so only the newest one runs.
        handler.removeCallbacksAndMessages(mNormalBoostToken);
        final long finalDuration = validDuration;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    final int uiThreadTid = Process.myPid();
                    final int renderThreadTid = getRenderThreadId(view);
                    // The window is timed from when the request actually runs, after any delay,
                    // and records the duration actually requested.
                    mStartTime = System.currentTimeMillis();
                    mLastDuration = finalDuration;
                    // Created once, on the background thread, from the View's application context;
                    // a failed creation sets the disable flag below.
                    if (mTurboSchedManagerObject == null) {
                        mTurboSchedManagerObject = ReflectUtils.createNewInstance(mTurboSchedManagerClass, new Class[]{Context.class}, view.getContext().getApplicationContext());
                    }
                    if (mTurboSchedManagerObject == null) {
                        mIsTurboSchedDisabled = true;
                        return;
                    }
                    int[] tids = {uiThreadTid, renderThreadTid};
                    // Class.forName("[I") is the int[] class, matching setTurboSchedAction(int[],
                    // long).
                    ReflectUtils.invoke(mTurboSchedManagerClass,mTurboSchedManagerObject,"setTurboSchedAction",boolean.class
                            ,new Class[]{Class.forName("[I"),long.class}, tids,finalDuration);
                    Log.d(TAG, "bindcore " + finalDuration);
                } catch (Exception e) {
                    Log.e(TAG, "bindCore error: ", e);
                }
            }
        }, mNormalBoostToken,delayInterval);
    }

    public void bindCore(final View view,final long duration) {
        if (mIsTurboSchedDisabled) {
            return;
        }
        bindCoreInternal(view,duration);
        
    }

    /**
     * Passes the ids straight to the manager. It never creates the manager itself, so it relies on
     * another method here having done so. Returns false when disabled or when the call throws.
     */
    public boolean setTurboSchedActionWithPriority(int[] threadIds, long timeOutMillis) {
        if (mIsTurboSchedDisabled) {
            return false;
        }
        try {
            Log.d(TAG, "setTurboSchedActionWithPriority::threadIds = " + Arrays.toString(threadIds));
            ReflectUtils.callObjectMethod(mTurboSchedManagerObject,
                        void.class,
                        "setTurboSchedActionWithPriority",
                        new Class[]{Class.forName("[I"), long.class},
                        threadIds, timeOutMillis);
        } catch (Exception e) {
            Log.e(TAG, "setTurboSchedActionWithPriority error: ", e);
            return false;
        }
        return true;
    }

    /**
     * Marks the calling thread (myTid, not necessarily the main thread) as a VIP task for
     * durationMillis. Unlike the other TurboSched methods, it ignores the disable flag and leaves
     * it unset when creation fails. The policy list is fetched only for logging.
     */
    public void setDynamicVIPTaskIfNeeded(int durationMillis) {
        try {
            if (mTurboSchedManagerObject == null) {
                mTurboSchedManagerObject = ReflectUtils.createNewInstance(mTurboSchedManagerClass, new Class[]{Context.class}, FlipApplication.getInstance().getApplicationContext());
            }
            if (mTurboSchedManagerObject == null) {
                Log.d(TAG, "setDynamicVIPTaskIfNeeded fail, mTurboSchedManagerObject is null");
                return;
            }
            List policyList = (List) ReflectUtils.callObjectMethod(mTurboSchedManagerObject, List.class, "getSupportedPolicyList",new Class[]{});
            Log.d(TAG, "setDynamicVIPTaskIfNeeded::duration = " + durationMillis + " getSupportedPolicyList " + policyList + " tid " + Process.myTid());
            ReflectUtils.callObjectMethod(mTurboSchedManagerObject, void.class, "setDynamicVIPTaskIfNeeded", new Class[]{int.class, int.class}, Process.myTid(), durationMillis);
        } catch (Exception e) {
            Log.e(TAG, "setDynamicVIPTaskIfNeeded error: ", e);
        }
    }
    
    public void setDynamicVIPContextForGC(Context context,boolean isBoostContext) {
        Log.e(TAG, "setDynamicVIPContextForGC: mIsTurboSchedDisabled :" + mIsTurboSchedDisabled+"   isBoost="+isBoostContext + "   mIsDynamicVIPContextForGCDisabled="+mIsDynamicVIPContextForGCDisabled);
        // Returns without effect for a null context, a missing manager class, or when TurboSched
        // or this call was found unavailable.
        if (context == null || mTurboSchedManagerClass == null || mIsTurboSchedDisabled || mIsDynamicVIPContextForGCDisabled) {
            return;
        }
        
        if (mTurboSchedManagerObject == null) {
            mTurboSchedManagerObject = ReflectUtils.createNewInstance(mTurboSchedManagerClass, new Class[]{Context.class}, context.getApplicationContext());
        }
        if (mTurboSchedManagerObject == null) {
            mIsTurboSchedDisabled = true;
            return;
        }
        try {
            ReflectUtils.callObjectMethod(mTurboSchedManagerObject,void.class,"setDynamicVIPContextForGC", new Class[]{boolean.class},isBoostContext);
            Log.e(TAG, "setDynamicVIPContextForGC: success isBoostContext:" + isBoostContext);
        } catch (Exception e) {
            Log.e(TAG, "setDynamicVIPContextForGC error: ", e);
        }
    }
}
