package com.miui.fliphome.recents;

/**
 * What gestures need to know about the activity that hosts overview. Overview lives in the
 * launcher itself here, so nothing is asked of it yet.
 */
public interface ActivityControlHelper {
}
