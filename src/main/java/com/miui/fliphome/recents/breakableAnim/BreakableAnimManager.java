/*
 * Runs a chain of animations in which starting a new one interrupts the one still running and can
 * make the new one begin from the running one's present value instead of its own start.
 * setupAnimAndBreakLast attaches a listener to the new animation. That listener records the
 * animation as current when it starts and clears the record when it ends without being canceled.
 * If the current animation is still running, its parameter is read and applied to the new one, and
 * then it is canceled. Subclasses decide how listeners attach, how parameters are read and
 * applied, and how canceling works.
 */
package com.miui.fliphome.recents.breakableAnim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public abstract class BreakableAnimManager<AnimType, AnimParamType>{


    /**
     * The animation whose start was last reported. It is cleared here only by an end that was not
     * canceled; subclasses may also clear it.
     */
    protected AnimType mCurrentAnim;


    /**
     * 获取当前正在运行的动画对象，可能为null
     */
    public AnimType getCurrentAnim(){
        return mCurrentAnim;
    }

    public abstract AnimParamType getNextAnimParam();

    public void setupAnimAndBreakLast(final AnimType anim,AnimParamType endParam){
        setupAnimAndBreakLast(anim,endParam,true);
    }

    public void setupAnimAndBreakLast(final AnimType anim,AnimParamType endParam,boolean allowInitByLastAnim){
        addBreakableListener(anim, new AnimatorListenerAdapter() {
            // Flag kept per listener, so a canceled animation leaves mCurrentAnim set and only an
            // end reached normally clears it.
            boolean canceled = false;
            @Override
            public void onAnimationStart(Animator animation) {
                mCurrentAnim=anim;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    mCurrentAnim =null;
                }
            }

        });
        // Seeding and canceling happen only while the previous animation is running. Its parameter
        // is read before the cancel, so the value taken is the one at the moment of interruption.
        if (isAnimChainOn()){
            if(allowInitByLastAnim) {
                AnimParamType currentAnimParamType = getCurrentAnimParam();
                if(currentAnimParamType!=null)
                    onInitFromLastAnimParam(
                            anim,
                            currentAnimParamType,
                            endParam
                    );
            }
            cancelAnim();
        }

    }

    protected abstract void addBreakableListener(AnimType anim, AnimatorListenerAdapter breakableListener);

    public abstract void cancelAnim();


    protected abstract void onInitFromLastAnimParam(AnimType anim,AnimParamType currentAnimParam,AnimParamType endParam);

    protected abstract AnimParamType getCurrentAnimParam();

    public abstract boolean isAnimChainOn();

    public abstract void releaseAnim();
}
