/*
 * Default launcher state, built with the values 0 and 4 passed to the base class; it only adds log
 * lines when enabled and on exit.
 */
package com.miui.fliphome;

import android.util.Log;

public class NormalState extends LauncherState{

    private static String TAG = "NormalState";

    public NormalState() {
        super(0, 4);
    }

    @Override
    public void onStateEnabled(FlipLauncher launcher) {
        super.onStateEnabled(launcher);
        Log.e(TAG,"onStateEnabled");
    }

    @Override
    public void onExitState(FlipLauncher launcher) {
        super.onExitState(launcher);
        Log.e(TAG,"onExitState");
    }
}
