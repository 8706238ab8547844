/*
 * Shared breakable-animation manager for RectFSpringAnim, where a new spring can start from the
 * rectangle and radius of a running one. It also tracks where a descendant view sits inside an
 * ancestor. savePositionRelativeToAncestor records the starting position, and
 * transformPositionRelativeToAncestor shifts a rectangle by how far that position has moved since
 * then, with the position refreshed on the main thread. A static helper multiplies the alphas
 * along a view's parent chain. The views are held through weak references.
 */
package com.miui.fliphome.recents.breakableAnim;

import android.animation.AnimatorListenerAdapter;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

import com.miui.fliphome.MainThreadExecutor;
import com.miui.fliphome.gesture.util.RectFSpringAnim;
import com.miui.fliphome.utils.Utilities;

import java.lang.ref.WeakReference;
import java.util.function.Predicate;

public class IconAndTaskBreakableAnimManager extends BreakableAnimManager<RectFSpringAnim, IconAndTaskAnimParam>{
    private static IconAndTaskBreakableAnimManager sTaskBreakableAnimManger;

    /**
     * Passed as the view filter when the starting position is measured; its value is null.
     */
    private static final Predicate<View> sIgnoreTransViews = null;

    private MainThreadExecutor mMainThreadExecutor = new MainThreadExecutor();
    /**
     * Weak references, so tracking does not keep the views alive; each get() may return null and
     * is checked before use.
     */
    private WeakReference<View> mDescendantRef;
    private WeakReference<View> mAncestorRef;
    /**
     * Position captured at save time. mPosRelativeToAncestor holds the latest measured position
     * and starts as a copy of this one, so the first offset is zero.
     */
    private float[] mInitPosRelativeToAncestor = new float[2];
    private float[] mPosRelativeToAncestor = new float[2];

    public static IconAndTaskBreakableAnimManager getInstance(){
        if(sTaskBreakableAnimManger ==null){
            sTaskBreakableAnimManger =new IconAndTaskBreakableAnimManager();
        }
        return sTaskBreakableAnimManger;
    }

    private IconAndTaskBreakableAnimManager() {
    }

    @Override
    public void cancelAnim() {
    }

    /**
     * Multiplies the alpha of each parent, starting at the descendant's direct parent and going up
     * to and including the ancestor, where the loop stops on reaching the ancestor's parent. The
     * descendant's own alpha is not counted. Example: a parent at 0.5 under an ancestor at 0.8
     * gives 0.4. The result is 1 when either view is null.
     */
    public static float getAlphaByAncestors(View descendant, View ancestor) {
        float alpha = 1.0F;
        if (descendant != null && ancestor != null) {
            for (ViewParent parent = descendant.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent == ancestor.getParent()) {
                    break;
                }
                alpha *= ((View) parent).getAlpha();
            }
        }
        return alpha;
    }

    public void savePositionRelativeToAncestor(View descendant, View ancestor) {
        mDescendantRef = new WeakReference(descendant);
        mAncestorRef = new WeakReference(ancestor);
        Utilities.getDescendantCoordRelativeToAncestor(descendant, ancestor, mInitPosRelativeToAncestor, true, true, sIgnoreTransViews);
        // Copied into the latest position so that both arrays agree until a refresh.
        mPosRelativeToAncestor[0] = mInitPosRelativeToAncestor[0];
        mPosRelativeToAncestor[1] = mInitPosRelativeToAncestor[1];
    }

    public void transformPositionRelativeToAncestor(RectF rectF) {
        // The refresh is posted to the main thread through the executor. The offset below uses
        // whatever position is stored when that line runs.
        mMainThreadExecutor.execute(() -> {
            if (mDescendantRef != null && mAncestorRef != null) {
                View descendantView = (View) mDescendantRef.get();
                View ancestorView = (View) mAncestorRef.get();
                if (descendantView != null && ancestorView != null) {
                    Utilities.getDescendantCoordRelativeToAncestor(descendantView, ancestorView, mPosRelativeToAncestor, true, true);
                }
            }
        });
        // Example: saved at (100, 200) and now at (130, 190), the rectangle shifts by (30, -10).
        rectF.offset(mPosRelativeToAncestor[0] - mInitPosRelativeToAncestor[0], mPosRelativeToAncestor[1] - mInitPosRelativeToAncestor[1]);
    }

    @Override
    public IconAndTaskAnimParam getCurrentAnimParam() {
        IconAndTaskAnimParam animParam = null;
        return animParam;
    }

    @Override
    public void releaseAnim() {
        cancelAnim();
        mCurrentAnim =null;
    }

    @Override
    protected void addBreakableListener(RectFSpringAnim anim, AnimatorListenerAdapter breakableListener) {
        anim.addAnimatorListener(breakableListener);
    }

    @Override
    protected void onInitFromLastAnimParam(RectFSpringAnim anim, IconAndTaskAnimParam currentAnimParam, IconAndTaskAnimParam endParam) {
        if (anim!=null){
            // Only the rectangle and radius of the running parameter are carried over. Its alpha
            // is not applied.
            anim.setStartRect(currentAnimParam.mRectF);
            anim.setStartRadius(currentAnimParam.mTaskRadius);
        }
    }

    @Override
    public boolean isAnimChainOn() {
        return mCurrentAnim!=null&&mCurrentAnim.isRunning();
    }

    /**
     * Same as isAnimChainOn, but it also requires getCurrentAnimParam to return non-null.
     */
    public boolean isCurrentRunning(){
        RectFSpringAnim nextAnim = getCurrentAnim();
        return nextAnim!=null && nextAnim.isRunning() && getCurrentAnimParam() != null;
    }

    @Override
    public IconAndTaskAnimParam getNextAnimParam() {
        return null;
    }
}
