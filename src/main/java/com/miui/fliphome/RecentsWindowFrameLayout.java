/*
 * A full-window frame that hosts the recents container and a blur view, and it controls two things
 * about its window. It sets itself GONE whenever none of its children is visible. Through a
 * compute-insets listener, it also reports either its whole bounds or an empty region as
 * touchable. The listener is registered on attach and removed on detach. It makes the window
 * untouchable while the recents container is not VISIBLE or its exit animation is running, so taps
 * fall through to whatever lies beneath. Back key releases are forwarded to the container.
 */
package com.miui.fliphome;

import android.content.Context;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.systemui.shared.recents.touchableRegion.InternalInsetsInfoCompat;
import com.android.systemui.shared.recents.touchableRegion.OnComputeInternalInsetsListenerCompat;
import com.android.systemui.shared.recents.touchableRegion.TouchableRegionCompat;
import com.miui.fliphome.recents.views.RecentsContainer;
import com.miui.fliphome.view.BlurView;
import com.miui.fliphome.view.HideExposeFrameLayout;

/**
 * 最近任务窗口容器，控制点击事件穿透
 */
public class RecentsWindowFrameLayout extends HideExposeFrameLayout {
    private static final String TAG = RecentsWindowFrameLayout.class.getSimpleName();
    private RecentsContainer mRecentsContainer;
    private BlurView mBlurView;
    private boolean mIsRecentExitAnimating;
    /**
     * Read by the insets listener. It starts true, and only updateTouchable changes it, through
     * setTouchable.
     */
    private boolean mIsTouchable = true;
    /**
     * Runs on every insets computation. The region uses this view's left and top edges plus its
     * size, so it covers the view's bounds in its parent's coordinates.
     */
    private OnComputeInternalInsetsListenerCompat mOnComputeInternalInsetsListener = new OnComputeInternalInsetsListenerCompat() {
        @Override
        public void onComputeInternalInsets(InternalInsetsInfoCompat inoutInfo) {
            // TOUCHABLE_INSETS_REGION
            inoutInfo.setTouchableInsets(3);
            if (mIsTouchable) {
                // 整个窗口区域可触摸
                inoutInfo.setTouchableRegion(new Region(getLeft(), getTop(), getLeft() + getWidth(), getTop() + getHeight()));
            } else {
                // 不可触摸，点击事件穿透
                inoutInfo.setTouchableRegion(new Region(0, 0, 0, 0));
            }
        }
    };

    public RecentsWindowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must exist in the inflated layout; a missing recents container makes the
        // listener registration below throw.
        mBlurView = findViewById(R.id.recents_container_blurView);
        mRecentsContainer = findViewById(R.id.recents_container);
        mRecentsContainer.setExitRecentAnimatingListener(mExitRecentAnimatingListener);
    }

    public RecentsContainer getRecentsContainer() {
        return mRecentsContainer;
    }

    @Override
    protected void onChildVisibilityChanged(View child, int oldVisibility, int newVisibility) {
        super.onChildVisibilityChanged(child, oldVisibility, newVisibility);
        Log.d(TAG, "onChildVisibilityChanged, " +
                "child=" + child.getClass().getSimpleName() +
                ", newVisibility=" + newVisibility);
        updateVisible();
        updateTouchable();
    }

    /**
     * A frame with no children, or with only hidden children, becomes GONE.
     */
    private void updateVisible() {
        if (isAtLeastOneChildViewVisible()) {
            Log.d(TAG, "updateVisible, set visible");
            setVisibility(VISIBLE);
        } else {
            Log.d(TAG, "updateVisible, set gone");
            setVisibility(GONE);
        }
    }

    /**
     * XOR is true only when the current flag and the wanted state differ, so repeated calls cause
     * no extra work. For example, if the container is visible and an exit animation starts, the
     * wanted state is false while the flag is true, so setTouchable(false) runs.
     */
    private void updateTouchable() {
        boolean shouldBeTouchable = mRecentsContainer.getVisibility() == VISIBLE
                && !mIsRecentExitAnimating;
        if (mIsTouchable ^ shouldBeTouchable) {
            setTouchable(shouldBeTouchable);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Adding or removing a child updates only visibility; touchability follows child
        // visibility changes and animation callbacks.
        updateVisible();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        updateVisible();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and removing in onDetachedFromWindow keeps the listener tied to the
        // view tree observer of the current window.
        TouchableRegionCompat.addOnComputeInternalInsetsListener(getViewTreeObserver(), mOnComputeInternalInsetsListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TouchableRegionCompat.removeOnComputeInternalInsetsListener(getViewTreeObserver(), mOnComputeInternalInsetsListener);
    }

    private ExitRecentAnimatingListener mExitRecentAnimatingListener = new ExitRecentAnimatingListener() {
        @Override
        public void onExitRecentAnimatingChanged(boolean isRunning) {
            Log.d(TAG, "onExitRecentAnimatingChanged, animating=" + isRunning);
            // The flag is stored before updateTouchable reads it, so the window turns untouchable
            // for the whole exit animation and turns touchable again when it ends.
            mIsRecentExitAnimating = isRunning;
            updateTouchable();
        }

    };

    private void setTouchable(boolean touchable) {
        Log.d(TAG, "setTouchable, isTouchable=" + touchable);
        mIsTouchable = touchable;
        // The listener reads mIsTouchable, so the flag must be updated before the insets are
        // requested again.
        requestApplyInsets();
    }

    public BlurView getBlurView() {
        return mBlurView;
    }

    private boolean isAtLeastOneChildViewVisible() {
        // Scans from the last child and stops at the first VISIBLE one.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                return true;
            }
        }
        return false;
    }

    public interface ExitRecentAnimatingListener {
        void onExitRecentAnimatingChanged(boolean isRunning);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // back键抬起时交给最近任务界面处理返回
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // The event is still passed to super afterwards, so children also receive the back
            // key.
            mRecentsContainer.onBackPressed();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
