/*
 * Registers a named input consumer on the default display through the window manager service and
 * reads its channel on the main looper. registerInputConsumer destroys any consumer with this
 * token before creating one, then wraps the filled channel in a receiver. unregisterInputConsumer
 * destroys the consumer and disposes the receiver, after which a new register can run. Touches go
 * to the current listener, which decides whether each one is handled.
 */
package com.miui.fliphome.gesture.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Display;
import android.view.IWindowManager;
import android.view.InputChannel;
import android.view.InputEvent;
import android.view.InputEventReceiver;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import android.util.Log;

/**
 * A window-manager input consumer of the default display. The recents-animation consumer takes
 * the touches that land on the animating app while a recents transition runs, and passes them to
 * the touch listener on the main looper.
 */
public class InputConsumerController {
    private static final String TAG = "InputConsumerController";

    public interface TouchListener {
        boolean onTouchEvent(MotionEvent ev);
    }

    private final IWindowManager mWindowManager;
    /**
     * Identifies this consumer to the window manager in both the create and the destroy calls.
     */
    private final IBinder mToken = new Binder();
    private final String mName;
    private InputEventReceiver mInputEventReceiver;
    private TouchListener mListener;

    private InputConsumerController(IWindowManager windowManager, String name) {
        mWindowManager = windowManager;
        mName = name;
    }

    /**
     * Each call builds a new controller with its own token.
     */
    public static InputConsumerController getRecentsAnimationInputConsumer() {
        return new InputConsumerController(WindowManagerGlobal.getWindowManagerService(),
                WindowManager.INPUT_CONSUMER_RECENTS_ANIMATION);
    }

    public void setTouchListener(TouchListener listener) {
        mListener = listener;
    }

    /**
     * Creates the consumer once; a later call while registered does nothing.
     */
    public void registerInputConsumer() {
        // A non-null receiver means the consumer already exists; a missing window manager service
        // leaves nothing to register with.
        if (mInputEventReceiver != null || mWindowManager == null) {
            return;
        }
        // Empty until createInputConsumer fills it with the consumer's channel.
        InputChannel inputChannel = new InputChannel();
        try {
            // A consumer of the same name left from before must go first.
            mWindowManager.destroyInputConsumer(mToken, Display.DEFAULT_DISPLAY);
            mWindowManager.createInputConsumer(mToken, mName, Display.DEFAULT_DISPLAY, inputChannel);
        } catch (RemoteException | RuntimeException e) {
            Log.e(TAG, "Failed to create input consumer " + mName, e);
            // The receiver stays null after a failure, so a later call tries again.
            return;
        }
        // Events arrive on the main looper, so the listener runs on the main thread.
        mInputEventReceiver = new InputEventReceiver(inputChannel, Looper.getMainLooper()) {
            @Override
            public void onInputEvent(InputEvent event) {
                boolean handled = false;
                try {
                    // Read once so the null check and the call use the same listener.
                    TouchListener listener = mListener;
                    if (listener != null && event instanceof MotionEvent) {
                        handled = listener.onTouchEvent((MotionEvent) event);
                    }
                } finally {
                    // Non-motion events, and events that arrive with no listener, are finished as
                    // not handled; finishing in finally keeps events flowing if the listener
                    // throws.
                    finishInputEvent(event, handled);
                }
            }
        };
    }

    public void unregisterInputConsumer() {
        if (mInputEventReceiver == null) {
            return;
        }
        try {
            mWindowManager.destroyInputConsumer(mToken, Display.DEFAULT_DISPLAY);
        } catch (RemoteException | RuntimeException e) {
            Log.e(TAG, "Failed to destroy input consumer " + mName, e);
        }
        // Runs even if destroying the consumer failed, so the controller always returns to the
        // unregistered state.
        mInputEventReceiver.dispose();
        mInputEventReceiver = null;
    }
}
