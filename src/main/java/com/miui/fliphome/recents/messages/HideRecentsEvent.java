/*
 * A plain immutable message whose four flags are fixed at construction. It has no behaviour of its
 * own; what each flag changes lies with the code that handles the event.
 */
package com.miui.fliphome.recents.messages;

/** Asks recents to close. */
public class HideRecentsEvent {
    public final boolean mTriggeredFromAltTab;
    public final boolean mAnimate;
    public final boolean mTriggeredFromHomeKey;
    public final boolean mIsAnnounceForAccessibility;

    public HideRecentsEvent(boolean triggeredFromAltTab, boolean animate, boolean triggeredFromHomeKey,
            boolean isAnnounceForAccessibility) {
        mTriggeredFromAltTab = triggeredFromAltTab;
        mAnimate = animate;
        mTriggeredFromHomeKey = triggeredFromHomeKey;
        mIsAnnounceForAccessibility = isAnnounceForAccessibility;
    }
}
