/*
 * A RecyclerView that forwards configuration changes and touch input to the launcher fragment
 * given to setLauncher, which must be set before any event arrives because every handler
 * dereferences it. Configuration changes are diffed against a stored copy, and orientation or size
 * changes are reported to the fragment. Several things close the shortcut menu: a drag past a
 * threshold, a down or cancel while the menu shows, and losing window focus. It also exposes a
 * spring-animation helper bound to itself.
 */
package com.miui.fliphome.recyclerview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.miui.FlipLauncherFragment;
import com.miui.creation.logger.FLLog;
import com.miui.fliphome.recents.util.SpringAnimationImpl;
import com.miui.fliphome.recents.util.SpringAnimationUtils;

import miuix.recyclerview.widget.RecyclerView;

public class HomeRecyclerView extends RecyclerView implements SpringAnimationUtils.ViewWithSpringAnim {
    /**
     * Pixel distance on either axis from the down point beyond which a move counts as a drag.
     */
    private static final float MOVE_THRESHOLD = 60.0f;
    private static final String TAG = "HomeRecyclerView";
    private FlipLauncherFragment mFlipLauncherFragment;
    private int mDonwX = 0;
    private int mDonwY = 0;
    private int moveCount = 0;
    /**
     * Configuration last seen, copied from resources at construction so the first
     * onConfigurationChanged has something to diff against.
     */
    private Configuration mOldConfig = new Configuration(getResources().getConfiguration());

    private SpringAnimationImpl mSpringAnimationImpl = new SpringAnimationImpl(this);

    public HomeRecyclerView(Context context) {
        super(context);
    }

    public HomeRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public HomeRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void setLauncher(FlipLauncherFragment flipLauncherFragment) {
        this.mFlipLauncherFragment = flipLauncherFragment;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // diff returns a bit set of the fields that differ between the new and the stored
        // configuration.
        int diff = newConfig.diff(mOldConfig);
        FLLog.v(TAG, "onConfigurationChanged : " + diff);
        // orientation, screen size or window configuration changed
        if ((0x20000480 & diff) != 0) {
            mFlipLauncherFragment.orientationOrSizeChanged();
        }
        // The stored copy is updated only after the check, so the next change is diffed against
        // this one rather than the state at construction.
        mOldConfig.setTo(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public SpringAnimationImpl getSpringAnimationImpl() {
        return mSpringAnimationImpl;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Moves are only counted; any other action logs how many moves preceded it and resets the
        // count.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            moveCount += 1;
        } else {
            FLLog.d(TAG, "tempLog onTouchEvent action:" + MotionEvent.actionToString(ev.getAction())
                    + " moveCount:" + moveCount);
            moveCount = 0;
        }

        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP: {
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // Down coordinates are truncated to int, so later distance checks measure from
                // whole pixels.
                mDonwX = (int) ev.getX();
                mDonwY = (int) ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Either axis alone can trip the threshold: a down at (100,100) then a move to
                // (170,110) gives dx 70 > 60 and hides the menu although dy is only 10. The event
                // is still dispatched afterward.
                if (Math.abs(mDonwX - ev.getX()) > MOVE_THRESHOLD ||
                        Math.abs(mDonwY - ev.getY()) > MOVE_THRESHOLD) {
                    mFlipLauncherFragment.hideShortcutMenu();
                }
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true makes this view take the gesture from its children, so a tap while the
        // menu is open closes it instead of reaching an item.
        if (handleMotionEventWhenShortcutMenuShowing(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean handleMotionEventWhenShortcutMenuShowing(MotionEvent ev) {
        if (mFlipLauncherFragment.isShortcutMenuShow()) {
            int action = ev.getActionMasked();
            // Only DOWN and CANCEL are consumed; other actions fall through to normal interception
            // even while the menu shows.
            if (action == MotionEvent.ACTION_DOWN
                    || action == MotionEvent.ACTION_CANCEL) {
                FLLog.v(TAG, "handleMotionEventWhenShortcutMenuShowing ev: " + ev);
                mFlipLauncherFragment.hideShortcutMenu();
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        FLLog.d(TAG, "dispatchWindowFocusChanged " + hasFocus);
        // Losing window focus closes the menu; regaining focus does nothing here.
        if(!hasFocus){
            mFlipLauncherFragment.hideShortcutMenu();
        }
        super.dispatchWindowFocusChanged(hasFocus);
    }
}
