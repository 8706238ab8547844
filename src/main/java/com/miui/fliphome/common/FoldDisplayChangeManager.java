/*
 * Bridges the platform fold state to a single FoldDisplayChangeListener. addAndStartMonitor stores
 * the listener, then builds the platform's FoldStateListener with a consumer that forwards each
 * boolean to onDisplayFoldChanged for the default display. It registers that object with
 * DeviceStateManager so callbacks run on UI_HELPER_EXECUTOR.
 */
package com.miui.fliphome.common;

import android.content.Context;
import android.view.Display;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.utils.Executors;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * Listens for fold state changes through DeviceStateManager, accessed via reflection.
 */
public class FoldDisplayChangeManager {
    private final static String TAG = "FoldDisplayChangeManager";

    private FoldDisplayChangeListener mFoldDisplayChangeListener;
    public static final String DEVICESTATEMANAGER_CLS = "android.hardware.devicestate.DeviceStateManager";
    public static final String DEVICESTATEMANAGER_CALLBACK_CLS = "android.hardware.devicestate.DeviceStateManager$DeviceStateCallback";
    public static final String DEVICESTATEMANAGER_LISTENER_CLS = "android.hardware.devicestate.DeviceStateManager$FoldStateListener";

    public void addAndStartMonitor(FoldDisplayChangeListener listener) {
        // Stored before the reflective setup, so it stays set even when registration fails. A
        // later call replaces it and registers another callback, and both callbacks forward to the
        // newest listener.
        mFoldDisplayChangeListener = listener;
        // Any failure here, such as a missing class or method or a null service, is only logged at
        // info level.
        try {
            Object foldStateListener = Class.forName(DEVICESTATEMANAGER_LISTENER_CLS)
                    .getDeclaredConstructor(Context.class, Consumer.class)
                    .newInstance(FlipApplication.getInstance(), (Consumer<Boolean>) value -> onDisplayFoldChanged(Display.DEFAULT_DISPLAY, value));
            Class dsmClz = Class.forName(DEVICESTATEMANAGER_CLS);
            Object dsm = FlipApplication.getInstance().getSystemService(dsmClz);
            Method registerCallback = dsm.getClass().getDeclaredMethod("registerCallback", Executor.class, Class.forName(DEVICESTATEMANAGER_CALLBACK_CLS));
            registerCallback.invoke(dsm, Executors.UI_HELPER_EXECUTOR, foldStateListener);
        } catch (Exception e) {
            FLLog.i(TAG, "FoldDisplayChangeManager init ", e);
        }
    }

    public void onDisplayFoldChanged(int displayId, boolean value) {
        // Platform callbacks arrive here on UI_HELPER_EXECUTOR. Changes reported while no listener
        // is stored are dropped.
        if (mFoldDisplayChangeListener != null) {
            mFoldDisplayChangeListener.onDisplayFoldChanged(displayId, value);
        }
    }

    public void stopMonitor() {
    }
}
