/*
 * Maps one of three request levels to an activity orientation and pushes it only on change.
 * setCurrentStateRequest stores the level, and notifyChange turns it into a requested orientation,
 * skipping the system call when the result equals the last value recorded. The rotation animation
 * is handled separately by updateRotationAnimation, which writes the window attributes only when
 * the value differs.
 */
package com.miui.fliphome.recents.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Orientation requests of the launcher activity: home stays portrait, overview may follow the
 * sensor, and a running transition may lock the current orientation.
 */
public class RotationHelper {
    public static final int REQUEST_NONE = 0;
    public static final int REQUEST_ROTATE = 1;
    public static final int REQUEST_LOCK = 2;

    private final Activity mActivity;
    private int mCurrentStateRequest = REQUEST_NONE;
    /**
     * The value notifyChange compares against; it is updated each time an orientation is sent.
     */
    private int mLastActivityFlags = -1;

    public RotationHelper(Activity activity) {
        mActivity = activity;
    }

    public static boolean isLandscapeRotation(int rotation) {
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    public void setCurrentStateRequest(int request) {
        // Equal requests return early, so notifyChange runs only when the level changes; since the
        // field starts at REQUEST_NONE, passing REQUEST_NONE first does nothing.
        if (mCurrentStateRequest != request) {
            mCurrentStateRequest = request;
            notifyChange();
        }
    }

    public int getCurrentStateRequest() {
        return mCurrentStateRequest;
    }

    /** Sets the window's rotation animation, a WindowManager.LayoutParams.ROTATION_ANIMATION_* value. */
    public void updateRotationAnimation(int rotationAnimation) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // Skips the setAttributes call when the value is already in place.
        if (lp.rotationAnimation != rotationAnimation) {
            lp.rotationAnimation = rotationAnimation;
            mActivity.getWindow().setAttributes(lp);
        }
    }

    private void notifyChange() {
        int activityFlags;
        // LOCK keeps whatever orientation is current, ROTATE leaves the choice to the system, and
        // NONE or any other value fixes an orientation that ignores the sensor.
        if (mCurrentStateRequest == REQUEST_LOCK) {
            activityFlags = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        } else if (mCurrentStateRequest == REQUEST_ROTATE) {
            activityFlags = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else {
            activityFlags = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        }
        if (activityFlags != mLastActivityFlags) {
            mLastActivityFlags = activityFlags;
            mActivity.setRequestedOrientation(activityFlags);
        }
    }
}
