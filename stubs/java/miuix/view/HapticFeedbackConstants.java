// Stand-in for the UI library's HapticFeedbackConstants: its own feedback kinds, kept apart from
// the framework's constants.
package miuix.view;

public final class HapticFeedbackConstants {
    public static final int MIUI_TAP_NORMAL = 0x10000001;
    public static final int MIUI_TAP_LIGHT = 0x10000002;

    private HapticFeedbackConstants() {
    }
}
