/*
 * Base for the unlock animation applied to every view returned by the IAnimatorSource, with
 * subclasses supplying how each view is prepared and animated. Each public operation runs one
 * per-view consumer over that list. mHasPreparedAnimator makes prepare run once until a show,
 * reset or cancel clears it. Show plays only when prepared and otherwise restores the views.
 * createAnimation always builds the UserPresentAnimationCompatN8 subclass.
 */
package com.miui.fliphome.animator;

import android.view.View;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.R;

import java.util.List;
import java.util.function.Consumer;

public abstract class UserPresentAnimationCompat {
    protected static final String TAG = "UnlockAnimation";
    /**
     * Zeroed on show and on reset; it is only logged here.
     */
    protected int mAllAnimationViewNum = 0;
    protected boolean mHasPreparedAnimator;
    protected boolean mIsShowingAnimation;
    protected IAnimatorSource mAnimatorSource;
    /**
     * Consumers are built once per instance; both reset and cancel use resetView.
     */
    protected final Consumer<View> mPrepareConsumer = this::prepareUserPresentAnimation;
    protected final Consumer<View> mShowConsumer = this::showUserPresentAnimation;
    protected final Consumer<View> mResetConsumer = this::resetView;
    protected final Consumer<View> mCancelConsumer = this::resetView;

    abstract void prepareUserPresentAnimation(View view);

    abstract void showUserPresentAnimation(View view);

    abstract void cancelUserPresentAnimation(View view);

    UserPresentAnimationCompat(IAnimatorSource animatorSource) {
        mAnimatorSource = animatorSource;
        // Device config is initialized here and again on each real prepare, using the source's
        // group view.
        AnimatorDeviceConfig.init(animatorSource.getGroupView());
    }

    public static UserPresentAnimationCompat createAnimation(IAnimatorSource animatorSource) {
        return new UserPresentAnimationCompatN8(animatorSource);
    }

    /**
     * Repeated calls do nothing until show, reset or cancel clears the flag.
     */
    public void prepareAnimation() {
        if (mHasPreparedAnimator) {
            return;
        }
        AnimatorDeviceConfig.init(mAnimatorSource.getGroupView());
        mHasPreparedAnimator = true;
        FLLog.d(TAG, "prepareAnimation numOfAnimatedView : " + mAllAnimationViewNum);
        operateAllPresentAnimationRelatedViews(mPrepareConsumer);
    }

    public boolean isPreparedAnimation() {
        return mHasPreparedAnimator;
    }

    /**
     * Without a prior prepare the views are only restored, yet mIsShowingAnimation is still set;
     * only resetAnimationViewNum, called from resetAnimation, clears that flag.
     */
    public void showAnimation() {
        FLLog.d(TAG, "showAnimation numOfAnimatedView : " + mAllAnimationViewNum);
        mIsShowingAnimation = true;
        mAllAnimationViewNum = 0;
        if (mHasPreparedAnimator) {
            operateAllPresentAnimationRelatedViews(mShowConsumer);
            mHasPreparedAnimator = false;
        } else {
            operateAllPresentAnimationRelatedViews(mResetConsumer);
        }
    }

    public boolean isShowingAnimation() {
        return mIsShowingAnimation;
    }

    public void resetAnimation() {
        FLLog.d(TAG, "resetAnimation:");
        operateAllPresentAnimationRelatedViews(mResetConsumer);
        resetAnimationViewNum();
        mHasPreparedAnimator = false;
    }

    public void cancelAnimation() {
        FLLog.d(TAG, "cancelAnimation");
        operateAllPresentAnimationRelatedViews(mCancelConsumer);
        mHasPreparedAnimator = false;
    }

    /**
     * Exposes resetView so callers learn whether the view was out of its rest state.
     */
    public boolean checkResetView(View v){
        return resetView(v);
    }

    /**
     * A null or empty list is skipped; views are visited by index in list order.
     */
    private void operateAllPresentAnimationRelatedViews(Consumer<View> consumer) {
        if (consumer == null) {
            return;
        }
        List<View> animatedViews = mAnimatorSource.getAnimatorViews();
        FLLog.d(TAG, "operateAllPresentAnimationRelatedViews size : " + (animatedViews != null ? animatedViews.size() : 0));
        if (animatedViews != null && animatedViews.size() > 0) {
            for (int i = 0; i < animatedViews.size(); i++) {
                consumer.accept(animatedViews.get(i));
            }
        }
    }

    protected void resetAnimationViewNum() {
        mAllAnimationViewNum = 0;
        mIsShowingAnimation = false;
    }

    /**
     * Restores alpha 1, zero translation and scale 1, and drops the delay tag. Returns true if any
     * property differed; for example, a view at alpha 0.5 with scale 1 returns true after only its
     * alpha changes.
     */
    protected boolean resetView(View view) {
        boolean hasReset = false;
        if (view != null) {
            view.setTag(R.id.user_present_animation_delay, null);
            if (view.getAlpha() != 1f) {
                view.setAlpha(1f);
                hasReset = true;
            }
            if (view.getTranslationX() != 0 && !ignoreTranslation(view)) {
                view.setTranslationX(0);
                hasReset = true;
            }
            if (view.getTranslationY() != 0) {
                view.setTranslationY(0);
                hasReset = true;
            }
            if (view.getScaleX() != 1f) {
                view.setScaleX(1f);
                hasReset = true;
            }
            if (view.getScaleY() != 1f) {
                view.setScaleY(1f);
                hasReset = true;
            }
        }
        return hasReset;
    }

    /**
     * Hook for subclasses: returning true keeps a view's X translation during resetView.
     */
    protected boolean ignoreTranslation(View view) {
        return false;
    }
}
