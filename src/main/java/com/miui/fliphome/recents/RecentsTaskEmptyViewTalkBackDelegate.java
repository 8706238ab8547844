/*
 * Accessibility delegate for the empty-recents view. It adjusts the node TalkBack builds so the
 * view is announced as a text view that cannot be clicked, and the single shared instance holds no
 * state.
 */
package com.miui.fliphome.recents;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * The empty-recents message only swallows taps; TalkBack reads it as plain text, not as something
 * to activate.
 */
public class RecentsTaskEmptyViewTalkBackDelegate extends AccessibilityDelegateCompat {
    public static final RecentsTaskEmptyViewTalkBackDelegate INSTANCE = new RecentsTaskEmptyViewTalkBackDelegate();

    private RecentsTaskEmptyViewTalkBackDelegate() {
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // Runs first, so the class name and click changes below overwrite what the base call
        // filled in.
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(TextView.class.getName());
        info.setClickable(false);
        // The clickable flag and the action list are separate parts of the node, so the click
        // action is also removed from the list of actions offered.
        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
    }
}
