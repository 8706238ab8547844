package com.miui.fliphome.animator;

/**
 * prepareAnimation runs before showAnimation. resetAnimation runs after a normal end, and
 * cancelAnimation runs on cancel.
 */
public interface IUnLockAnimationCallback {

    /**
     * should prepare data or variables before animation start
     */
    void prepareAnimation();

    /**
     * show the animation
     */
    public void showAnimation();

    /**
     * reset the animation variables or data that used in animation end
     */
    public void resetAnimation();

    /**
     * cancel the animation, reset the data or variables
     */
    void cancelAnimation();
}
