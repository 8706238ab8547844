/*
 * Shared manager for float ValueAnimators: a new animator can be restarted from the running
 * animator's current animated value toward its own end value, and the old one is then canceled.
 */
package com.miui.fliphome.recents.breakableAnim;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

public class HomeBreakableAnimManager extends BreakableAnimManager<ValueAnimator,Float> {


    /**
     * Created on the first call to getInstance and returned to every later caller.
     */
    private static HomeBreakableAnimManager sHomeBreakableAnimManager;

    public static HomeBreakableAnimManager getInstance(){
        if(sHomeBreakableAnimManager==null){
            sHomeBreakableAnimManager=new HomeBreakableAnimManager();
        }
        return sHomeBreakableAnimManager;
    }

    private HomeBreakableAnimManager() {
    }

    @Override
    public void cancelAnim() {
        if(mCurrentAnim !=null){
            mCurrentAnim.cancel();
        }
    }

    @Override
    public void releaseAnim() {
        // The animator is canceled before the reference is dropped, because the listener of a
        // canceled animator leaves mCurrentAnim set.
        cancelAnim();
        mCurrentAnim =null;
    }

    @Override
    protected void addBreakableListener(ValueAnimator anim, AnimatorListenerAdapter breakableListener) {
        anim.addListener(breakableListener);
    }

    @Override
    protected void onInitFromLastAnimParam(ValueAnimator anim, Float currentAnimParam, Float endParam) {
        if(anim!=null){
            // Example: if the running animator is at 0.4 and the new end is 1.0, the new animator
            // runs from 0.4 to 1.0, so the value does not jump back.
            anim.setFloatValues(currentAnimParam,endParam);
        }
    }

    @Override
    protected Float getCurrentAnimParam() {
        // The cast assumes the current animator animates float values.
        return mCurrentAnim==null?null:(Float)mCurrentAnim.getAnimatedValue();
    }

    @Override
    public boolean isAnimChainOn() {
        return mCurrentAnim!=null&&mCurrentAnim.isRunning();
    }

    @Override
    public Float getNextAnimParam() {
        return null;
    }
}
