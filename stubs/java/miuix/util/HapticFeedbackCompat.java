// Stand-in for the UI library's HapticFeedbackCompat: plays haptic effects on the device vibrator.
// An ordinary phone has no extended (vendor) effect library, so extended effects fall back to the
// framework's predefined click.
package miuix.util;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import miuix.view.HapticFeedbackConstants;

public class HapticFeedbackCompat {
    private Vibrator mVibrator;

    public HapticFeedbackCompat(Context context) {
        mVibrator = context.getSystemService(Vibrator.class);
    }

    public boolean isSupportExtHapticFeedback(int effect) {
        return false;
    }

    public boolean performExtHapticFeedback(int effect) {
        return vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK));
    }

    /**
     * Plays a library feedback kind (HapticFeedbackConstants) at the given strength (0 to 1) as a
     * composed primitive, or as the predefined effect where primitives are not supported.
     */
    public boolean performEmulationHaptic(int feedback, double scale) {
        Vibrator vibrator = mVibrator;
        if (vibrator == null) {
            return false;
        }
        boolean light = feedback == HapticFeedbackConstants.MIUI_TAP_LIGHT;
        int primitive = light ? VibrationEffect.Composition.PRIMITIVE_TICK
                : VibrationEffect.Composition.PRIMITIVE_CLICK;
        if (vibrator.areAllPrimitivesSupported(primitive)) {
            float strength = (float) Math.max(0, Math.min(1, scale));
            return vibrate(VibrationEffect.startComposition().addPrimitive(primitive, strength).compose());
        }
        return vibrate(VibrationEffect.createPredefined(
                light ? VibrationEffect.EFFECT_TICK : VibrationEffect.EFFECT_CLICK));
    }

    public void release() {
        mVibrator = null;
    }

    private boolean vibrate(VibrationEffect effect) {
        Vibrator vibrator = mVibrator;
        if (vibrator == null || !vibrator.hasVibrator()) {
            return false;
        }
        vibrator.vibrate(effect);
        return true;
    }
}
