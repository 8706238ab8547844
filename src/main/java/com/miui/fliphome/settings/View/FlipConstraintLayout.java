/*
 * A ConstraintLayout that logs touch dispatch without changing it. It counts consecutive move
 * events, and on any other action it logs that action with the count and then resets it. It always
 * defers to the parent dispatch for the result.
 */
package com.miui.fliphome.settings.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miui.creation.logger.FLLog;

public class FlipConstraintLayout extends ConstraintLayout {
    private final String TAG = "FlipConstraintLayout";

    public FlipConstraintLayout(Context context) {
        this(context, null);
    }

    public FlipConstraintLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FlipConstraintLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Moves are tallied rather than logged one by one, which keeps the log to one line per
     * non-move event.
     */
    private int moveCount = 0;
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
           moveCount += 1;
        }else {
            FLLog.d(TAG, "tempLog dispatchTouchEvent action:" + MotionEvent.actionToString(ev.getAction())
                    + " moveCount:" + moveCount);
            moveCount = 0;
        }
        return super.dispatchTouchEvent(ev);
    }
}
