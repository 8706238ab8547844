/*
 * Defines haptic actions for launcher gestures and hands out one shared implementation, created
 * lazily under a lock as HapticFeedbackCompatV2. Implementations push the actual feedback onto the
 * background thread through performBackground.
 */
package com.miui.fliphome.common;

import android.view.View;

import com.miui.creation.logger.FLLog;

public abstract class HapticFeedbackCompat {
    protected static final String TAG = "Haptic";
    private static HapticFeedbackCompat sInstance;

    private static final Object sInstanceLock = new Object();

    public static HapticFeedbackCompat getInstance() {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new HapticFeedbackCompatV2();
            }
            return sInstance;
        }
    }

    /**
     * 清空后台
     */
    public abstract void performClearAllRecentTasks();

    /**
     * 手势页面跳转
     */
    public abstract void performEnterRecent(View view);

    /**
     * 手势横线: 无障碍模式切换
     */
    public abstract void performHomeGestureAccessibilitySwitch(View view);

    public abstract void performStopScreenPinning(View view);

    public abstract boolean isSupportEffectGestureBackLinear();

    /**
     * 释放资源
     */
    public abstract void release();

    public abstract void performGestureReadyBack();

    public abstract void performGestureBackHandUp();

    public abstract void performClickNavBarTypePreference(View view);

    public abstract void performInjectKeyEvent(View view);

    protected void performBackground(Runnable runnable) {
        // Goes to the front of the background queue so feedback is not held behind pending work.
        // Exceptions are logged here instead of failing the background task.
        BackgroundThread.postAtFrontOfQueue(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                FLLog.e(TAG, "performHapticFeedback error", e);
            }
        });
    }
}
