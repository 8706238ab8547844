/*
 * Event names passed as the key to the backend through TrackController. The first group covers
 * launcher and widget actions, and the second covers the recents screen.
 */
package com.miui.fliphome.analytics;

public interface Event {
    String CLICK = "click";
    String ADD = "add";
    String DRAG = "drag";
    String OPERATE = "operate";
    String ADDED = "added";
    String EXPOSE = "expose";
    String SWITCH = "switch";

    // recents events
    String RECENTS_ENTER_RECENTS = "recents_enter_recents";
    String RECENTS_ONE_KEY_CLEAN_START = "recents_one_key_clean_start";
    String RECENTS_REMOVE_TASK = "recents_remove_task";
    String RECENTS_SWITCH_APP = "recents_switch_app";
}
