/*
 * A stateless accessibility delegate, shared as one instance, that relabels each host's node as a
 * Button after the default node info is filled in, so TalkBack announces the host as a button.
 */
package com.miui.fliphome.recents;

import android.view.View;
import android.widget.Button;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/** TalkBack reads task cards and the clear button as buttons. */
public class TaskViewTalkBackDelegate extends AccessibilityDelegateCompat {
    public static final TaskViewTalkBackDelegate INSTANCE = new TaskViewTalkBackDelegate();

    private TaskViewTalkBackDelegate() {
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        // Runs first so the class name set below replaces whatever the base call filled in.
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(Button.class.getName());
    }
}
