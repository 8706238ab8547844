// Stand-in for the UI library's LayoutUiModeHelper: its layout modes only pick dimensions of the
// library's own widgets, which this app does not use, so there is nothing to set.
package miuix.appcompat.app;

import android.app.Activity;

public final class LayoutUiModeHelper {
    private LayoutUiModeHelper() {
    }

    public static void autoSetLayoutUiMode(Activity activity) {
    }
}
