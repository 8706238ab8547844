/*
 * Handles the swipe-up gesture on the lockscreen and acts only on a release with up type 5. If the
 * running task's base activity is the lockscreen editor, it either broadcasts the gesture to that
 * package, when the base and top activities share a package, or it injects a back key. In any
 * other case it injects a home key. Key events go to the platform input manager through
 * reflection, aimed at the display read from the context.
 */
package com.miui.fliphome.gesture;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.gesture.system.InputEventCompat;

import java.lang.reflect.Method;

public class GestureModeKeyguard extends GestureMode {
    private static final String TAG = "GestureModeKeyguard";

    /**
     * Set through setRunningTaskInfo and read only when a gesture ends.
     */
    ActivityManager.RunningTaskInfo mRunningTaskInfo;

    @Override
    public void updateGestureOperations() {
        if (FlipApplication.getInstance().getBaseGestureImpl() != null) {
            this.addGestureOperation(GestureOperationHelper.BOTTOM_1_UP);
        }
    }

    public void setRunningTaskInfo(ActivityManager.RunningTaskInfo runningTaskInfo) {
        this.mRunningTaskInfo = runningTaskInfo;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                FLLog.d(TAG, "onTouchEvent getUpType()=" + mTracker.getUpType());
                // Releases with any other up type do nothing in this mode.
                if (mTracker.getUpType() == 5) {
                    if (mRunningTaskInfo != null
                            && mRunningTaskInfo.baseActivity != null
                            && mRunningTaskInfo.topActivity != null
                            && "com.miui.keyguard.editor.EditorActivity".equals(mRunningTaskInfo.baseActivity.getClassName())) {
                        //如果是壁纸编辑页面执行手势监听
                        if (TextUtils.equals(mRunningTaskInfo.baseActivity.getPackageName(), mRunningTaskInfo.topActivity.getPackageName())) {
                            sendBroadcastToAppForHandleGesture(mTracker.getUpType(), mRunningTaskInfo.topActivity.getPackageName());
                        } else {
                            FLLog.d(TAG, "keyguardTouchResolution: " + "KEYCODE_BACK");
                            injectDownAndUpKeyEvent(KeyEvent.KEYCODE_BACK, getDisplayId(mContext));
                        }
                    } else {
                        FLLog.d(TAG, "keyguardTouchResolution: " + "KEYCODE_HOME");
                        injectDownAndUpKeyEvent(KeyEvent.KEYCODE_HOME, getDisplayId(mContext));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the action-up broadcast only to the given package, carrying the up type as an int
     * extra, through the launcher.
     */
    protected void sendBroadcastToAppForHandleGesture(int gesture, String pkgName) {
        Intent intent = new Intent("com.miui.home.fullScreenGesture.actionUp");
        intent.setPackage(pkgName).putExtra("actionUpSpeedAndDirection", gesture);
        FLLog.d(TAG, "sendBroadcastToAppForHandleGesture, pkgName=" + pkgName + ", gesture=" + gesture);
        mLauncher.sendBroadcast(intent);
    }

    /**
     * Builds a down and an up event with the same timestamp, marked as system events from the
     * virtual keyboard, and tags both with the display id. It then finds InputManager.getInstance
     * and injectInputEvent through reflection and injects down then up with mode 0. It returns
     * true only if every call returns without throwing; any failure is logged and gives false.
     */
    public static boolean injectDownAndUpKeyEvent(int keyCode, int displayId) {
        FLLog.d(TAG, "injectKeyEvent, keyCode=" + keyCode + ", displayId=" + displayId);
        boolean successed = false;
        long time = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD);
        KeyEvent up = new KeyEvent(time, time, KeyEvent.ACTION_UP, keyCode, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_FROM_SYSTEM, InputDevice.SOURCE_KEYBOARD);
        InputEventCompat.setDisplayId(down, displayId);
        InputEventCompat.setDisplayId(up, displayId);
        try {
            Class strictModeCls = Class.forName("android.hardware.input.InputManager");
            Object managerObj = strictModeCls.getDeclaredMethod("getInstance").invoke(null);
            Method method = managerObj.getClass().getMethod(
                    "injectInputEvent", InputEvent.class, int.class);
            method.invoke(managerObj, down, 0);
            method.invoke(managerObj, up, 0);
            FLLog.d(TAG, "injectKeyEvent success" );
            successed = true;
        } catch (Exception e) {
            FLLog.d(TAG, "injectKeyEvent failed" , e);
        }
        return successed;
    }

    /**
     * Calls the context's public getDisplayId through reflection; if the lookup or the call fails,
     * it returns -1.
     */
    public static int getDisplayId(Context context){
        try {
            int displayId = (int) (context.getClass().getMethod("getDisplayId").invoke(context));
            return displayId;
        } catch (Exception e) {
            FLLog.d(TAG, "cancelMiuiThumbnailAnimation" , e);
        }
        return -1;
    }
}
