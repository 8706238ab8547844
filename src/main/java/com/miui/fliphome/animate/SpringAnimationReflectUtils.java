/*
 * Drives androidx SpringAnimation and SpringForce through their non-public members, looked up by
 * reflection. Each Method, Field and Class handle is resolved the first time it is needed and then
 * cached in a static field for later calls. Every failure is caught and logged instead of thrown.
 * After a failure, updateValues returns null, isAtEquilibrium returns false, and the other methods
 * leave the animation as it was. start, end, cancel and animateToFinalPosition let callers control
 * a spring without going through its public start(), skipToEnd() and cancel().
 */
package com.miui.fliphome.animate;

import android.util.Log;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.recents.anim.MultiSpringDynamicAnimation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SpringAnimationReflectUtils {

    private static final String TAG = "SpringAnimationReflectUtils";

    /**
     * Once set, these cached handles are reused across all SpringAnimation and SpringForce
     * instances.
     */
    private static Method sSetValueThresholdMethod;
    private static Method sUpdateValuesMethod;
    private static Method sIsAtEquilibriumMethod;
    private static Method sGetValueThresholdMethod;
    private static Method sStartAnimationInternalMethod;
    private static Method sEndAnimationInternalMethod;

    private static Field sEndRequestField;
    private static Field sPendingPositionField;

    private static Class sMassStateClass;
    private static Field sMassStateValueField;
    private static Field sMassStateVelocityField;

    public static void start(SpringAnimation springAnim) {
        if (springAnim == null) {
            return;
        }

        // The public start() normally copies the animation's value threshold into its spring, but
        // the internal start used below does not, so the copy is made here first.
        resetForceValueThreshold(springAnim);

        startAnimationInternal(springAnim);
    }

    private static void resetForceValueThreshold(SpringAnimation springAnim) {
        try {
            SpringForce springForce = springAnim.getSpring();
            if (sSetValueThresholdMethod == null) {
                sSetValueThresholdMethod = springForce.getClass().getDeclaredMethod("setValueThreshold", double.class);
                sSetValueThresholdMethod.setAccessible(true);
            }
            if (sGetValueThresholdMethod == null) {
                sGetValueThresholdMethod = DynamicAnimation.class.getDeclaredMethod("getValueThreshold");
                sGetValueThresholdMethod.setAccessible(true);
            }
            // The threshold comes from the DynamicAnimation getter, so changes made with
            // setMinimumVisibleChange reach the spring.
            sSetValueThresholdMethod.invoke(springForce, sGetValueThresholdMethod.invoke(springAnim));
        } catch (Exception e) {
            FLLog.e(TAG, "resetForceValueThreshold error", e);
        }
    }

    public static MultiSpringDynamicAnimation.MassState updateValues(SpringForce springForce,
            double lastDisplacementFromEquilibrium, double lastVelocity, long timeElapsedNano) {
        try {
            // Integer division truncates, so 16,666,667 ns becomes 16 ms.
            long timeElapsedMillis = timeElapsedNano / 1000000L;
            // invoke updateValues
            if (sUpdateValuesMethod == null) {
                sUpdateValuesMethod = springForce.getClass().getDeclaredMethod("updateValues", double.class, double.class, long.class);
                sUpdateValuesMethod.setAccessible(true);
            }
            // mValue and mVelocity of MassState
            if (sMassStateClass == null) {
                sMassStateClass = Class.forName("androidx.dynamicanimation.animation.DynamicAnimation$MassState");
            }
            if (sMassStateValueField == null) {
                sMassStateValueField = sMassStateClass.getDeclaredField("mValue");
                sMassStateValueField.setAccessible(true);
            }
            if (sMassStateVelocityField == null) {
                sMassStateVelocityField = sMassStateClass.getDeclaredField("mVelocity");
                sMassStateVelocityField.setAccessible(true);
            }
            // The spring returns its own MassState object; its mValue and mVelocity are copied
            // into a new MultiSpringDynamicAnimation.MassState.
            Object updateResult = sUpdateValuesMethod.invoke(springForce,
                    lastDisplacementFromEquilibrium,
                    lastVelocity,
                    timeElapsedMillis);

            float value = sMassStateValueField.getFloat(updateResult);
            float velocity = sMassStateVelocityField.getFloat(updateResult);

            return new MultiSpringDynamicAnimation.MassState(value, velocity);
        } catch (Exception e) {
            Log.e(TAG, "updateValues error", e);
        }
        // Reached only when some reflective step threw, so callers must handle null.
        return null;
    }

    public static boolean isAtEquilibrium(SpringForce spring, float lastDisplacementFromEquilibrium, float lastVelocity) {
        try {
            if (sIsAtEquilibriumMethod == null) {
                sIsAtEquilibriumMethod = spring.getClass().getDeclaredMethod("isAtEquilibrium", float.class, float.class);
                sIsAtEquilibriumMethod.setAccessible(true);
            }
            return (boolean) sIsAtEquilibriumMethod.invoke(spring, lastDisplacementFromEquilibrium, lastVelocity);
        } catch (Exception e) {
            Log.e(TAG, "updateValues error", e);
        }
        // A failed check reports false, so the caller treats the spring as still moving.
        return false;
    }

    /**
     * invoke unboxes valueThreshold to double, so it must be a boxed number that widens to double,
     * such as Double or Float; any other type throws and is only logged.
     */
    public static void setValueThreshold(SpringForce springForce, Object valueThreshold) {
        try {
            if (sSetValueThresholdMethod == null) {
                sSetValueThresholdMethod = springForce.getClass().getDeclaredMethod("setValueThreshold", double.class);
                sSetValueThresholdMethod.setAccessible(true);
            }
            sSetValueThresholdMethod.invoke(springForce, valueThreshold);
        } catch (Exception e) {
            Log.e(TAG, "setValueThreshold error", e);
        }
    }

    private static void startAnimationInternal(SpringAnimation springAnim) {
        try {
            // The internal start runs only when the animation is idle, so the frame callback is
            // not registered twice.
            if (!springAnim.isRunning()) {
                if (sStartAnimationInternalMethod == null) {
                    sStartAnimationInternalMethod = DynamicAnimation.class.getDeclaredMethod("startAnimationInternal");
                    sStartAnimationInternalMethod.setAccessible(true);
                }
                sStartAnimationInternalMethod.invoke(springAnim);
            }
        } catch (Exception e) {
            FLLog.e(TAG, "startAnimationInternal error", e);
        }
    }

    public static void end(SpringAnimation springAnim) {
        // springAnim must not be null, because this check runs outside the try. canSkipToEnd needs
        // a damping ratio above zero.
        if (springAnim.isRunning() && springAnim.canSkipToEnd()) {
            // skipToEnd
            try {
                if (sEndRequestField == null) {
                    sEndRequestField = SpringAnimation.class.getDeclaredField("mEndRequested");
                    sEndRequestField.setAccessible(true);
                }
                // This only raises the end request flag; the jump to the final position happens on
                // the animation's next frame.
                sEndRequestField.set(springAnim, true);
            } catch (Exception e) {
                FLLog.e(TAG, "end error", e);
            }
        }
    }

    public static void cancel(SpringAnimation springAnim) {
        try {
            if (springAnim.isRunning()) {
                if (sEndAnimationInternalMethod == null) {
                    sEndAnimationInternalMethod = DynamicAnimation.class.getDeclaredMethod("endAnimationInternal", boolean.class);
                    sEndAnimationInternalMethod.setAccessible(true);
                }
                // true is passed as the canceled flag, so end listeners are told the animation was
                // canceled.
                sEndAnimationInternalMethod.invoke(springAnim, true);
            }
        } catch (Exception e) {
            FLLog.e(TAG, "cancel error", e);
        }
    }

    public static void animateToFinalPosition(SpringAnimation springAnim, float finalPosition) {
        try {
            if (springAnim.isRunning()) {
                if (sPendingPositionField == null) {
                    sPendingPositionField = SpringAnimation.class.getDeclaredField("mPendingPosition");
                    sPendingPositionField.setAccessible(true);
                }
                // While the spring is running, the new target is stored as pending and applied on
                // its next frame, so the current motion is not restarted.
                sPendingPositionField.set(springAnim, finalPosition);
            } else {
                // When the animation is idle, a spring is created if there is none, aimed at
                // finalPosition, and started through start() above.
                if (springAnim.getSpring() == null) {
                    springAnim.setSpring(new SpringForce(finalPosition));
                }
                springAnim.getSpring().setFinalPosition(finalPosition);
                start(springAnim);
            }
        } catch (Exception e) {
            FLLog.e(TAG, "animateToFinalPosition error", e);
        }
    }
}
