// Stand-in for the UI library's HapticCompat: plays the library's feedback kinds as the nearest
// framework haptic feedback on the view.
package miuix.view;

import android.view.View;

public final class HapticCompat {
    private HapticCompat() {
    }

    /** Framework feedback constants pass through unchanged. */
    public static boolean performHapticFeedback(View view, int feedback) {
        int framework = feedback;
        if (feedback == HapticFeedbackConstants.MIUI_TAP_NORMAL) {
            framework = android.view.HapticFeedbackConstants.VIRTUAL_KEY;
        } else if (feedback == HapticFeedbackConstants.MIUI_TAP_LIGHT) {
            framework = android.view.HapticFeedbackConstants.CLOCK_TICK;
        }
        return view.performHapticFeedback(framework);
    }
}
