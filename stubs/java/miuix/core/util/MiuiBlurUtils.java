// Stand-in for the UI library's MiuiBlurUtils: the stock framework cannot let a single view blur
// the window content behind it, so the switch has nothing to turn on.
package miuix.core.util;

import android.view.View;

public final class MiuiBlurUtils {
    private MiuiBlurUtils() {
    }

    public static void setPassWindowBlurEnabled(View view, boolean enabled) {
    }
}
