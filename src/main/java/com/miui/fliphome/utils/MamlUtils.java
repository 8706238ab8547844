/*
 * Forwards lifecycle and command calls to whichever MAML object it is given, checking the runtime
 * type and doing nothing for any other type or for null. Views and drawables are told to resume or
 * pause, and a text command goes either straight to a root or to the root held by a drawable.
 */
package com.miui.fliphome.utils;

import android.graphics.drawable.Drawable;

import com.miui.fliphome.icons.AnimatingDrawableCompat;
import com.miui.maml.AnimatingDrawable;
import com.miui.maml.FancyDrawable;
import com.miui.maml.MiAdvancedView;
import com.miui.maml.ScreenElementRoot;

public class MamlUtils {
    public static void onResume(Object obj) {
        if (isMiAdvancedView(obj)) {
            ((MiAdvancedView) obj).onResume();
        } else if (isFancyDrawable(obj)) {
            ((FancyDrawable) obj).onResume();
        }
    }

    public static void onPause(Object obj) {
        if (isMiAdvancedView(obj)) {
            MiAdvancedView miAdvancedView = (MiAdvancedView) obj;
            miAdvancedView.invalidate();
            miAdvancedView.onPause();
        } else if (isFancyDrawable(obj)) {
            ((FancyDrawable) obj).onPause();
        }
    }

    public static void onCommand(Object obj, String cmd) {
        // A MiAdvancedView is not handled here, so onCommand ignores it even though onResume and
        // onPause accept one.
        if (obj instanceof ScreenElementRoot) {
            ((ScreenElementRoot) obj).onCommand(cmd);
        } else if (isFancyDrawable(obj)) {
            ((FancyDrawable) obj).getRoot().onCommand(cmd);
        }
    }

    public static void notifyBackHome(Drawable drawable, String cmd) {
        if (isFancyDrawable(drawable)) {
            ((FancyDrawable) drawable).getRoot().onCommand(cmd);
        } else if (AnimatingDrawableCompat.isInstance(drawable)) {
            ((AnimatingDrawable) drawable).sendCommand(cmd);
        }
    }

    public static void clearDrawable(Drawable drawable) {
        if (drawable instanceof AnimatingDrawable) {
            ((AnimatingDrawable) drawable).clear();
        }
    }

    /**
     * A FancyDrawable whose getRoot() returns null fails this check, so every caller skips it
     * instead of resuming, pausing or sending a command to it.
     */
    private static boolean isFancyDrawable(Object obj) {
        return obj instanceof FancyDrawable && ((FancyDrawable) obj).getRoot() != null;
    }

    private static boolean isMiAdvancedView(Object obj) {
        return obj instanceof MiAdvancedView;
    }
}
