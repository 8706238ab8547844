package com.miui.fliphome.gesture.system;

import android.hardware.input.InputManager;
import android.os.Looper;
import android.view.Choreographer;
import android.view.InputMonitor;

import android.util.Log;

/**
 * A gesture input monitor on one display: it sees every touch of that display before the
 * windows do, and can take the pointers from them. Where the system refuses the monitor, it
 * receives nothing.
 */
public class InputMonitorCompat {
    private static final String TAG = "InputMonitorCompat";

    private final InputMonitor mInputMonitor;

    public InputMonitorCompat(String name, int displayId) {
        InputMonitor monitor = null;
        try {
            monitor = InputManager.getInstance().monitorGestureInput(name, displayId);
        } catch (RuntimeException e) {
            Log.e(TAG, "monitorGestureInput failed: " + name, e);
        }
        mInputMonitor = monitor;
    }

    public InputChannelCompat.InputEventReceiver getInputReceiver(Looper looper,
            Choreographer choreographer, InputChannelCompat.InputEventListener listener) {
        return new InputChannelCompat.InputEventReceiver(
                mInputMonitor == null ? null : mInputMonitor.getInputChannel(), looper,
                choreographer, listener);
    }

    /**
     * Cancels the current touch stream for the windows below, which then go to the monitor only.
     */
    public void pilferPointers() {
        if (mInputMonitor != null) {
            mInputMonitor.pilferPointers();
        }
    }

    public void dispose() {
        if (mInputMonitor != null) {
            mInputMonitor.dispose();
        }
    }
}
