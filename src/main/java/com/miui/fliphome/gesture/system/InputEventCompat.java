package com.miui.fliphome.gesture.system;

import android.view.InputEvent;

import miui.view.InputEventExpose;

public class InputEventCompat {

    private InputEventCompat() {}

    /**
     * Moves the event to the given display, so an injected event reaches that display.
     */
    public static void setDisplayId(InputEvent event, int displayId) {
        InputEventExpose.box(event).setDisplayId(displayId);
    }
}
