package com.android.systemui.shared.recents.system;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceControl;

/**
 * A SurfaceControl.Transaction; changes take effect together on apply().
 */
public class TransactionCompat {
    /** Early wakeup ends this long after the last transaction that asked for it. */
    private static final long EARLY_WAKEUP_END_DELAY_MS = 100;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final Runnable sEarlyWakeupEnd = () -> new SurfaceControl.Transaction().setEarlyWakeupEnd().apply();

    final SurfaceControl.Transaction mTransaction;

    public TransactionCompat() {
        mTransaction = new SurfaceControl.Transaction();
    }

    public TransactionCompat hide(SurfaceControl leash) {
        mTransaction.hide(leash);
        return this;
    }

    /**
     * Asks the compositor to wake up early, as for an animation. The request lasts while
     * transactions keep asking for it and ends shortly after the last one.
     */
    public TransactionCompat setEarlyWakeup() {
        mTransaction.setEarlyWakeupStart();
        sHandler.removeCallbacks(sEarlyWakeupEnd);
        sHandler.postDelayed(sEarlyWakeupEnd, EARLY_WAKEUP_END_DELAY_MS);
        return this;
    }

    public void apply() {
        mTransaction.apply();
    }
}
