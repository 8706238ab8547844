/*
 * Boosts the main thread, a View's render thread and any extra thread ids by calling
 * ProcessManager.beginSchedThreads through reflection on a background handler. The constructor
 * decides once whether boosting works at all: the (int[], long) method must exist and
 * persist.sys.enable_rtmode must not be false. It also decides whether the form taking a sched
 * mode exists. Every public boost method returns early when boosting is disabled. Render thread
 * ids are cached per View until recycle(). The full-gesture variant also forwards the same threads
 * to BoostHelper's TurboSched priority call.
 */
package com.miui.fliphome.utils;

import android.os.Handler;
import android.os.Process;
import android.os.SystemProperties;
import android.util.Log;
import android.view.ThreadedRenderer;
import android.view.View;

import com.android.systemui.shared.recents.system.SyncRtSurfaceTransactionApplierCompat;
import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.common.BackgroundThread;
import com.miui.fliphome.gesture.service.TouchInteractionService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 线程优先级提升帮助类，需要boost的业务可以通过boostMainThreadAndRenderThread或boostThreads接口来调用
 */
public class BoostRtHelper {
    private static final String TAG = "CPUBooster";
    private static final BoostRtHelper sInstance = new BoostRtHelper();
    private boolean mIsSchedRTDisabled = false;
    private Method mSchedThreadsMethod = null;
    private Class<?> mProcessManagerClass = null;
    private boolean mEnableRTMode = true;
    private boolean mIsSupportSetRtMode = false;
    /**
     * Caches render thread ids per View; it keeps the Views referenced until recycle() clears it.
     */
    private Map<View,Integer> mViewRenderIDMap = new HashMap<View,Integer>();
    /**
     * Sched modes are passed as the third beginSchedThreads argument only when isSupportSetRtMode
     * is true; otherwise the mode is dropped.
     */
    public static final int SCHED_MODE_NORMAL = 0;
    public static final int SCHED_MODE_ANIMATOR_RT = 1;
    public static final int SCHED_MODE_TOUCH_RT = 2;
    public static final int SCHED_MODE_ALWAYS_RT = 3;
    public static final int SCHED_MODE_HOME_ANIMATION = 4;
    public static final int SCHED_MODE_UNLOCK = 5;
    public static final int SCHED_MODE_SCROLL_NOTIFICATION = 6;

    public static BoostRtHelper getInstance() {
        return sInstance;
    }

    private BoostRtHelper() {
        try {
            if (mProcessManagerClass == null) {
                mProcessManagerClass = ReflectUtils.getClass("miui.process.ProcessManager");
                // Both lookups target beginSchedThreads, one as (int[], long) and one that adds an
                // int mode. The mode form only counts when the basic form was found.
                mSchedThreadsMethod = ReflectUtils.getMethod(mProcessManagerClass, "beginSchedThreads", ReflectUtils.getMethodSignature(void.class),Class.forName("[I"),long.class);
                 Method mSetRtMethod = ReflectUtils.getMethod(mProcessManagerClass, "beginSchedThreads", ReflectUtils.getMethodSignature(void.class),Class.forName("[I"),long.class,int.class);
                if (mSchedThreadsMethod != null) {
                    mIsSupportSetRtMode = mSetRtMethod != null;
                }
            }
        } catch (Exception e) {
            FLLog.e(TAG, "reflect error", e);
        }
        try {
            // The default is true, and a read that throws keeps the true initial value, so RT mode
            // is off only when the property is set to false.
            mEnableRTMode = SystemProperties.getBoolean("persist.sys.enable_rtmode", true);
        } catch (Exception e) {
            FLLog.e(TAG, "get property error", e);
        }
        mIsSchedRTDisabled = mProcessManagerClass == null || mSchedThreadsMethod == null || !mEnableRTMode;
        // Mode support is cleared when boosting is disabled, so isSupportSetRtMode true implies
        // isSchedRTDisabled false.
        mIsSupportSetRtMode = !mIsSchedRTDisabled && mIsSupportSetRtMode; 
        FLLog.d(TAG, "mIsSchedRTDisabled=" + mIsSchedRTDisabled+"   mIsSupportSetRtMode="+mIsSupportSetRtMode);
    }
    
    public void recycle() {
        mViewRenderIDMap.clear();
    }
    
    public boolean isSchedRTDisabled() {
        return mIsSchedRTDisabled;
    }
    
    public boolean isSupportSetRtMode() {
        return mIsSupportSetRtMode;
    }
    
    /**
     * Returns null for a null or empty list, so callers must check before using the array.
     */
    private int[] convertListToArray(ArrayList<Integer> tidList) {
        if (tidList != null && tidList.size() > 0) {
            int[] tempRendThreadTids = new int[tidList.size()];
            for (int i = 0; i < tidList.size(); i++) {
                tempRendThreadTids[i] = tidList.get(i);
            }
            return tempRendThreadTids;
        }
        return null;
    }

    /**
     * Posts one beginSchedThreads call for all ids, adding the mode only when that form exists. An
     * empty list posts nothing, and exceptions inside the call are swallowed.
     */
    private void boostThreadInternal(final long timeOut, ArrayList<Integer> tidList,final int mode) {
        final int[] tempRendThreadTids = convertListToArray(tidList);
        if (tempRendThreadTids == null || tempRendThreadTids.length == 0) {
            return;
        }
        ((Handler)ReflectUtils.callStaticMethod(BackgroundThread.class,Handler.class,"getHandler",null)).post(new Runnable() {
            public void run() {
                try {
                	if (mIsSupportSetRtMode) {
                		ReflectUtils.callStaticMethod(mProcessManagerClass,
                        		void.class,
                                "beginSchedThreads",new Class[]{Class.forName("[I"),long.class,int.class},tempRendThreadTids, timeOut,mode);
                	} else {
                		ReflectUtils.callStaticMethod(mProcessManagerClass,void.class,
                				"beginSchedThreads",new Class[]{Class.forName("[I"),long.class},tempRendThreadTids, timeOut);
                	}
                } catch (Exception e) {
                }
            }
        });
    }
    
    public void boostThreads(long timeout,View view,int[] tids) {
        boostThreads(timeout, view,tids,SCHED_MODE_HOME_ANIMATION);       
    }

    /**
     * Boosts the main and render threads of view, then every id in tids, for timeout ms. tids must
     * not be null, since the loop iterates it directly.
     */
    public void boostThreads(long timeout,View view,int[] tids ,int mode) {
        if (mIsSchedRTDisabled) {
            return;
        }
        ArrayList<Integer> tidList = new ArrayList<Integer>();
        addMainThreadAndRenderThread(tidList,view);
        for (int tempThreadId : tids) {
            tidList.add(tempThreadId);
        }
        if (tidList.size() > 0) {
            boostThreadInternal(timeout, tidList,mode);
        }
    }
    

    public void boostMainThreadAndRenderThread (long timeout,View view) {
        boostMainThreadAndRenderThread(timeout, view,SCHED_MODE_HOME_ANIMATION);
               
    }

    public void boostMainThreadAndRenderThread (long timeout,View view,int mode) {
        if (mIsSchedRTDisabled) {
            return;
        }
        FLLog.d(TAG, "boostMainThreadAndRenderThread");
        ArrayList<Integer> tidList = new ArrayList<Integer>();
        addMainThreadAndRenderThread(tidList,view);
        if (tidList.size() > 0) {
            boostThreadInternal(timeout, tidList,mode);
        }
    }

    private void addMainThreadAndRenderThread(ArrayList<Integer> tidList, View view) {
        if (tidList != null) {
            if (Process.myPid() > 0) {
                tidList.add(Process.myPid());
            }
            int renderThreadTid = getRenderThreadId(view);
            if (renderThreadTid > 0) {
                tidList.add(renderThreadTid);
            }
        }
    }

    /**
     * Returns the cached id for view or resolves it. A zero result is not cached, so the next call
     * retries, and any error yields 0.
     */
    private int getRenderThreadId(View view) {
        try {
            if (mViewRenderIDMap.containsKey(view)) {
                return mViewRenderIDMap.get(view);
            }
            int tid = getRenderThreadIdFromView(view);
            if (tid != 0) {
                mViewRenderIDMap.put(view, tid);
            }
            return tid;
        } catch (Exception e) {
            
        }
        return 0;
    }
    /**
     * Any exception, including one from a null view, is caught and gives 0; a null view therefore
     * boosts only the main thread.
     */
    private int getRenderThreadIdFromView(View view) {
        int tid = 0; 
        try {
            ThreadedRenderer threadedRenderer = view.getThreadedRenderer();
            Method getThreadTidMethod = threadedRenderer.getClass().getSuperclass().getDeclaredMethod("nGetRenderThreadTid", new Class[] { long.class });
            getThreadTidMethod.setAccessible(true);
            Field implObject = threadedRenderer.getClass().getSuperclass().getDeclaredField("mNativeProxy");
            implObject.setAccessible(true);
            Object threadImp = implObject.getLong(threadedRenderer);
            tid = ((Integer) getThreadTidMethod.invoke(threadedRenderer, new Object[] {threadImp})).intValue();
            FLLog.d(TAG, "getRenderThreadId  tid=" + tid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tid;
    }

    public void boostGesture (FlipLauncher launcher) {
        if (launcher != null) {
            boostGesture(launcher.getRootView(),SCHED_MODE_HOME_ANIMATION);
        }
    }
    
    public void boostGesture(View view) {
        boostGesture(view,SCHED_MODE_HOME_ANIMATION);
    }
    
    public void boostGesture(View view,int mode) {
        if (mIsSchedRTDisabled) {
            return;
        }
        FLLog.d(TAG, "boostGesture priority,mode="+mode);
        // 2000 ms here equals CPUBooster.GESTURE_BOOST_TIME.
        boostThreads(2000, view,new int[]{TouchInteractionService.getPriorityThreadId()},mode);
    }
    
    /**
     * A full gesture uses the animator RT mode and others the home-animation mode. When the
     * gesture priority thread is not in use, the two ids from
     * SyncRtSurfaceTransactionApplierCompat are boosted in its place. Both paths run boostThreads
     * and then the TurboSched priority call.
     */
    public void boostGesture (View view,boolean isFullGesture) {
        if (mIsSchedRTDisabled) {
            return;
        }
        int mode = isFullGesture? SCHED_MODE_ANIMATOR_RT : SCHED_MODE_HOME_ANIMATION;
        int[] tids;
        if (!TouchInteractionService.isUseGesturePriorityThread()) {
            tids = new int[]{SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid0,SyncRtSurfaceTransactionApplierCompat.sHwuiTaskTid1};
            Log.d(TAG, "boostGesture main");
        } else {
            tids = new int[]{TouchInteractionService.getPriorityThreadId()};
            Log.d(TAG, "boostGesture priority");
        }
        boostThreads(CPUBooster.GESTURE_BOOST_TIME, view,tids,mode);
        boostTurboSchedActionWithPriority(view,tids);
    }
    
    /**
     * Rebuilds the same list of main, render and extra ids as boostThreads and hands it to
     * BoostHelper on the background handler. BoostHelper checks its own disable flag and returns
     * false when TurboSched is unavailable.
     */
    private void boostTurboSchedActionWithPriority(View view,final int[] tids) {
        ArrayList<Integer> tidList = new ArrayList<Integer>();
        addMainThreadAndRenderThread(tidList,view);
        for (int tempThreadId : tids) {
            tidList.add(tempThreadId);
        }
        final int[] threadIds = convertListToArray(tidList);
        ((Handler)ReflectUtils.callStaticMethod(BackgroundThread.class,Handler.class,"getHandler",null)).post(new Runnable() {
            @Override
            public void run() {
                BoostHelper.getInstance().setTurboSchedActionWithPriority(threadIds,CPUBooster.GESTURE_BOOST_TIME);
            }
        });
    }
}
