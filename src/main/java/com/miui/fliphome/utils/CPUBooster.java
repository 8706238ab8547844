/*
 * Requests CPU frequency and thread-level boosts through MiBridge for this app's uid. The
 * singleton checks permission once at construction, and boostCpuToMax reads that stored result.
 * requestThreadLevelPriority rechecks a denied permission at most once a minute, while
 * boostThreadLevel does no check. CPU boosts run in order on a single-thread executor, and
 * boostTouch fires at most one per touch gesture.
 */
package com.miui.fliphome.utils;

import android.os.Process;
import android.util.Log;
import android.view.MotionEvent;

import com.mi.mibridge.MiBridge;
import com.miui.creation.logger.FLLog;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CPUBooster {
    private static final String TAG = "CPUBooster";

    public static final int GESTURE_BOOST_TIME = 2000;

    public static final int TOUCH_BOOST_TIME = 400;
    
    public static final int LAUNCH_BOOST_TIME = 4000;

    public static final int RESUME_BOOST_TIME = 500;

    public static final int FOLDER_BOOST_TIME = 1000;

    public static final int PRESENT_BOOST_TIME = 1500;
    
    private static final Executor BOOST_CPU_EXECUTOR = Executors.newSingleThreadExecutor();
    
    /**
     * Same value as HIGH_FOR_NON_RENDER_THREAD; used by the two-argument boostThreadLevel.
     */
    public static final int LEVEL_101 = 2;

    /**
     * volatile so that the double-checked getInstance never hands out a partly built instance.
     */
    private static volatile CPUBooster sInstance;

    private boolean mAllowBoostCpu = false;

    /**
     * True once the first ACTION_MOVE of a gesture has fired a boost; cleared on down, up or
     * cancel.
     */
    private boolean mBoosted = false;

    private long mLastCheckAllowTime = 0;

    public enum ThreadLevel {
        RENDER_THREAD(1), HIGH_FOR_NON_RENDER_THREAD(2), MIDDLE_FOR_NON_RENDER_THREAD(3);
        public int level;

        ThreadLevel(int level) {
            this.level = level;
        }
    }

    public static CPUBooster getInstance() {
        if (sInstance == null) {
            synchronized (CPUBooster.class) {
                if (sInstance == null) {
                    sInstance = new CPUBooster();
                }
            }
        }
        return sInstance;
    }

    private CPUBooster() {
        try {
            mAllowBoostCpu = MiBridge.checkPermission("com.miui.fliphome", Process.myUid());
            FLLog.d(TAG, "allowBoostCpu:" + mAllowBoostCpu);
        } catch (Exception e) {
            FLLog.d(TAG, "checkPermission", e);
        }
    }

    public void boostThreadLevel(int[] threadIds, int timeout) {
        MiBridgeUtils.requestThreadLevelPriority(Process.myUid(), threadIds, timeout, LEVEL_101);
    }
    
    public void boostThreadLevel(int[] threadIds, int timeout, ThreadLevel level) {
        MiBridgeUtils.requestThreadLevelPriority(Process.myUid(), threadIds, timeout, level.level);
    }

    public void boostCpuToMax(final int timeout) {
        if (mAllowBoostCpu) {
            BOOST_CPU_EXECUTOR.execute(() -> {
                try {
                    FLLog.d(TAG, "boostCpuToMax:" + MiBridge.requestCpuHighFreq(Process.myUid(), 1, timeout));
                } catch (Exception e) {
                    FLLog.d(TAG, "boostCpuToMax", e);
                }
            });
        }
    }

    /**
     * Example: DOWN, then MOVE (boosts and sets the flag), then MOVE (no boost), then UP (clears
     * the flag); the next gesture's first MOVE boosts again. MOVE is not in the switch, so the
     * flag it sets survives the second block.
     */
    public void boostTouch(MotionEvent ev, int duration) {
        if (!mBoosted && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            boostCpuToMax(duration);
            mBoosted = true;
        }

        if (mBoosted) {
            switch (ev.getActionMasked()) {
            case (MotionEvent.ACTION_DOWN):
            case (MotionEvent.ACTION_UP):
            case (MotionEvent.ACTION_CANCEL):
                mBoosted = false;
                break;
            }
        }
    }

    public void boostTouch(MotionEvent ev) {
        boostTouch(ev, TOUCH_BOOST_TIME);
    }
    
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
     * Returns true once the request returns without throwing, whatever result it logs. Returns
     * false when permission is denied or the call throws.
     */
    public boolean requestThreadLevelPriority(int tid,int duration,int level) {
        if (checkAllowBootCpu()) {
            try {
                ArrayList<Integer> tidList = new ArrayList<Integer>();
                tidList.add(tid);
                int[] tempRendThreadTids = convertListToArray(tidList);
                Log.d(TAG, "requestThreadLevelPriority : " + MiBridgeUtils.requestThreadLevelPriority(Process.myUid(), tempRendThreadTids, duration, level));
                return true;
            } catch (Exception e) {
                Log.d(TAG, "requestThreadLevelPriority" ,e);
            }
        }
        return false;
    }
  

    /**
     * A granted permission is kept for good. A denied one is asked again only after 60 s have
     * passed since the last check. mLastCheckAllowTime starts at 0, so the first denied call here
     * asks again.
     */
    private boolean checkAllowBootCpu() {
        if (mAllowBoostCpu) {
            return true;
        }
        if (System.currentTimeMillis() - mLastCheckAllowTime >= 60 * 1000) {
            mAllowBoostCpu = MiBridge.checkPermission("com.miui.fliphome", Process.myUid());
            mLastCheckAllowTime = System.currentTimeMillis();
            Log.d(TAG, "checkAllowBootCpu:" + mAllowBoostCpu);
        }
        return mAllowBoostCpu;
    }

    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println(prefix + TAG + ":");
        writer.println(prefix + "\tallowBoostCpu:" + mAllowBoostCpu);
    }

}
