/*
 * Shows one task in the header and drops it again. bindToTask sets the title, description, lock
 * mark and focusability, but not the icon. The icon is filled in by onTaskDataLoaded from the
 * bound task. unbindFromTask clears the task and icon but leaves the title. reset clears all of it
 * and cancels any running header fade. The dismiss and reset animations fade the whole header,
 * while showOrHideLockImageView fades in only the lock mark.
 */
package com.miui.fliphome.recents.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.systemui.shared.recents.model.Task;
import com.miui.fliphome.R;

/**
 * The bar above a card: app icon, title and lock mark. Children with the ids icon, title and
 * lock_imageView are used when the layout has them, and made here otherwise.
 */
public class TaskViewHeader extends LinearLayout {
    /**
     * Fade length in milliseconds, shared by the header fades and the lock fade-in.
     */
    private static final int FADE_DURATION = 150;
    ImageView mIconView;
    private TextView mTitleView;
    private ImageView mLockImageView;
    private Task mTask;

    public TaskViewHeader(Context context) {
        this(context, null);
    }

    public TaskViewHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskViewHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A child found by id is kept as inflated; only a missing one is built below.
        mIconView = findViewById(R.id.icon);
        mTitleView = findViewById(R.id.title);
        mLockImageView = findViewById(R.id.lock_imageView);
        // The header height sets the side of the square icon and lock views, and a quarter of it
        // pads the title on each side. For example, 48 px gives 12 px of padding.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.recents_task_view_header_height);
        if (mIconView == null) {
            mIconView = new ImageView(getContext());
            addView(mIconView, new LayoutParams(iconSize, iconSize));
        }
        if (mTitleView == null) {
            mTitleView = new TextView(getContext());
            mTitleView.setSingleLine();
            mTitleView.setEllipsize(TextUtils.TruncateAt.END);
            mTitleView.setTextColor(Color.WHITE);
            mTitleView.setPaddingRelative(iconSize / 4, 0, iconSize / 4, 0);
            // Zero width with weight 1 gives the title the space left between icon and lock, which
            // keeps the lock at the end.
            addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        if (mLockImageView == null) {
            mLockImageView = new ImageView(getContext());
            mLockImageView.setImageResource(R.drawable.ic_task_lock);
            addView(mLockImageView, new LayoutParams(iconSize, iconSize));
        }
        // The lock stays hidden until bindToTask or showOrHideLockImageView shows it.
        mLockImageView.setVisibility(GONE);
    }

    /** Back to a blank, fully shown header. */
    public void reset() {
        // Without the cancel, a running dismiss or reset fade would keep changing the alpha set on
        // the next line.
        animate().cancel();
        setAlpha(1f);
        setTranslationX(0f);
        setTranslationY(0f);
        mIconView.setImageDrawable(null);
        mTitleView.setText(null);
        mLockImageView.setVisibility(GONE);
    }

    public void bindToTask(Task task, boolean touchExplorationEnabled, boolean disabledInSafeMode) {
        mTask = task;
        // The icon is not set here; it waits for onTaskDataLoaded.
        mTitleView.setText(task.title);
        setContentDescription(task.titleDescription);
        mLockImageView.setVisibility(task.isLocked ? VISIBLE : GONE);
        // With touch exploration on, the header can take accessibility focus on its own.
        setFocusable(touchExplorationEnabled);
    }

    /** Shows the app icon once the task loader has filled it in. */
    public void onTaskDataLoaded() {
        // A load that arrives after unbindFromTask finds no task and leaves the icon empty.
        if (mTask != null) {
            mIconView.setImageDrawable(mTask.icon);
        }
    }

    public void unbindFromTask(boolean touchExplorationEnabled) {
        mTask = null;
        mIconView.setImageDrawable(null);
        // Only here could bindToTask have made the header focusable, so only here is it cleared.
        if (touchExplorationEnabled) {
            setFocusable(false);
        }
    }

    /** The header fades out while its card is swiped away. */
    public void startDismissTaskAnim() {
        animate().alpha(0f).setDuration(FADE_DURATION).start();
    }

    public void startResetTaskAnim() {
        animate().alpha(1f).setDuration(FADE_DURATION).start();
    }

    public void showOrHideLockImageView(boolean show) {
        mLockImageView.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            // Starting from 0 makes the lock fade in every time it is shown; hiding it is
            // immediate.
            mLockImageView.setAlpha(0f);
            mLockImageView.animate().alpha(1f).setDuration(FADE_DURATION).start();
        }
    }
}
