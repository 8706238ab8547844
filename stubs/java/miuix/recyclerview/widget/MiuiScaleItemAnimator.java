// Stand-in for the UI library's MiuiScaleItemAnimator: added items grow in and removed items shrink
// out while fading; moves and changes run as in AndroidX's DefaultItemAnimator.
package miuix.recyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MiuiScaleItemAnimator extends DefaultItemAnimator {
    private static final float HIDDEN_SCALE = 0.8f;

    private final List<RecyclerView.ViewHolder> mRunning = new ArrayList<>();

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        view.setAlpha(0f);
        view.setScaleX(HIDDEN_SCALE);
        view.setScaleY(HIDDEN_SCALE);
        dispatchAddStarting(holder);
        start(holder, 1f, 1f, getAddDuration(), true);
        return false;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        dispatchRemoveStarting(holder);
        start(holder, 0f, HIDDEN_SCALE, getRemoveDuration(), false);
        return false;
    }

    private void start(RecyclerView.ViewHolder holder, float alpha, float scale, long duration,
            boolean add) {
        View view = holder.itemView;
        ViewPropertyAnimator animator = view.animate();
        mRunning.add(holder);
        animator.alpha(alpha).scaleX(scale).scaleY(scale).setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animator.setListener(null);
                        // The view is reused: leave it fully shown.
                        view.setAlpha(1f);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        mRunning.remove(holder);
                        if (add) {
                            dispatchAddFinished(holder);
                        } else {
                            dispatchRemoveFinished(holder);
                        }
                        if (!isRunning()) {
                            dispatchAnimationsFinished();
                        }
                    }
                }).start();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        if (mRunning.contains(item)) {
            // Ending the animator runs onAnimationEnd, which dispatches the finish.
            item.itemView.animate().cancel();
        }
        super.endAnimation(item);
    }

    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRunning)) {
            holder.itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !mRunning.isEmpty() || super.isRunning();
    }
}
