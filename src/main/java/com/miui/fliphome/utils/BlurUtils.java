/*
 * Sets and animates the background blur behind the launcher window. The public fastBlurWhen… and
 * reset… methods each choose a target ratio for one launcher transition and blur type, then call
 * fastBlur. fastBlur clamps the ratio, cancels any running animation, and then either animates
 * through startBlurAnim or applies the ratio at once through fastBlurDirectly. fastBlurDirectly
 * uses window layout flags in some pre-S cases and otherwise applies a surface transaction through
 * the nested BlurUtils2, recording the applied ratio in static fields. On S and later, each
 * window's last ratio is kept so that restoreBlurRatioAfterAndroidS can apply it again; all of
 * this state is static and unsynchronized.
 */
package com.miui.fliphome.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.ArraySet;
import android.util.Log;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.Window;
import android.view.WindowManager;

import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.LauncherState;
import com.miui.fliphome.common.DeviceLevelUtils;
import com.miui.fliphome.gesture.service.TouchInteractionService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import miui.os.Build;
import miui.view.ViewRootImplExpose;

public class  BlurUtils {

    private static final String TAG = "BlurUtils";
    public static long DEFAULT_BLUR_ANIM_DURATION = 250;
    public static long LONG_BLUR_ANIM_DURATION = 350;

    /**
     * Last ratio applied per window, written only on S and later; weak keys let a discarded window
     * drop out of the map.
     */
    private static WeakHashMap<Window, Float> sWindowBlurRatio = new WeakHashMap<Window, Float>();
    /**
     * Reflective handle to the layout params field "blurRatio", looked up once on first use and
     * then reused.
     */
    private static Field sBlurRatio;
    /**
     * Ratio most recently applied; fastBlur uses it both as the start of an animation and to skip
     * repeated targets.
     */
    private static float sBlurRatioValue;
    /**
     * Set from outside; fastBlur skips work only when this and sBlurRatioValue both equal the
     * target.
     */
    private static float sMinusOneBlurRatio;
    /**
     * Frame counter reset at each animation start and used to apply only some of the frames.
     */
    private static int sBlurCount;
    /**
     * Single shared animator; it is cleared when an animation ends, so the next animated call
     * builds a new one.
     */
    private static ValueAnimator sBlurAnim;
    public static ArraySet<String> USE_BLUR_WHEN_OPEN_FOLDER_DEVICE_LIST=new ArraySet<String>();
    public static ArraySet<String> USE_COMPLETE_BLUR_DEVICE_LIST = new ArraySet<String>();
    public static ArraySet<String> USE_COMPLETE_BLUR_ON_DEV_DEVICE_LIST = new ArraySet<String>();

    /**
     * Removes the saved entry before reapplying it; fastBlurDirectly then saves the same ratio
     * again, so the entry is put back. Does nothing below S or when nothing was saved.
     */
    public static void restoreBlurRatioAfterAndroidS(Window window) {
        if (!com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidS()) {
            return;
        }

        Float blurRatioForS = sWindowBlurRatio.remove(window);
        if (blurRatioForS == null) {
            return;
        }
        Log.w(TAG, "restore blur ratio:" + blurRatioForS + " for window: " + window);
        fastBlurDirectly(blurRatioForS, window);
    }

    private static void saveBlurRatioAfterAndroidS(Window window, float targetValue) {
        if (!com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidS()) {
            return;
        }
        Log.w(TAG, "save blur ratio:" + targetValue + " for window: " + window);
        sWindowBlurRatio.put(window, targetValue);
    }

    /**
     * Cached after the first lookup and reused for later views, whatever their class.
     */
    private static Method getViewRootImplMethod;

    /**
     * Any reflection failure is logged and yields null; BlurUtils2.setBlur then returns without
     * blurring, because null fails its ViewRootImpl check.
     */
    private static Object getViewRootImpl(View view) {
        if (view == null) {
            return null;
        }
        try {
            if(getViewRootImplMethod == null) {
                getViewRootImplMethod = view.getClass().getMethod("getViewRootImpl");
            }

            Object viewRootImpl = getViewRootImplMethod.invoke(view);
            return viewRootImpl;
        } catch (Exception e) {
            Log.e(TAG, "get ViewRootImpl failed");
        }
        return null;
    }


    public static ValueAnimator fastBlur(float ratio, Window win, boolean withAnim) {
        return fastBlur(ratio, win, withAnim, DEFAULT_BLUR_ANIM_DURATION);
    }

    /**
     * Returns the running animator when animating, otherwise null. When the animation cannot
     * start, for example because the start and end values match, the return may also be null.
     */
    public static ValueAnimator fastBlur(float ratio, Window win, boolean withAnim, long duration) {
        Log.e(TAG, "fastBlur ratio="+ratio+"   withAnim="+withAnim+"   sBlurRatioValue="+sBlurRatioValue);
        // Clamps the ratio before snapping it, e.g. 1.5 becomes 1.0, -0.2 becomes 0.0, and 0.005
        // snaps to 0.0 so tiny ratios switch blur off entirely.
        ratio = Math.min(1.0f, Math.max(0.0f, ratio));
        float targetRatio = ratio < 0.01 ? 0.0f : ratio;
        // Cancelling first keeps two animations from writing the blur at the same time; the next
        // animation starts from whatever ratio the cancelled one last applied.
        if (sBlurAnim != null && sBlurAnim.isRunning()) {
            sBlurAnim.cancel();
        }
        // A target already matched by both recorded ratios is skipped, e.g. calling 0.0 twice in a
        // row does nothing the second time.
        if (sBlurRatioValue == targetRatio && sMinusOneBlurRatio == targetRatio){
            return null;
        }else {
            if (withAnim) {
                startBlurAnim(win, getCurrentBlurRatio(), targetRatio, duration);
                return sBlurAnim;
            } else {
                fastBlurDirectly(targetRatio, win);
            }
        }
        return null;
    }

    private static float getCurrentBlurRatio() {
        return sBlurRatioValue;
    }

    /**
     * Equal endpoints are applied directly instead of animating, since there would be nothing to
     * interpolate.
     */
    private static void startBlurAnim(Window win, float startValue, float endValue, long time) {
        if (startValue == endValue) {
            fastBlurDirectly(startValue, win);
            return;
        }

        if (sBlurAnim == null) {
            sBlurAnim = new ValueAnimator();
        }
        sBlurAnim.setFloatValues(startValue, endValue);
        // The duration scales with the distance covered, e.g. going from 0.4 to 1.0 with time 250
        // gives 0.6 × 250 = 150 ms, and a full 0 to 1 sweep takes the full time.
        final float diff = Math.abs(startValue - endValue);
        sBlurAnim.setDuration((long) (diff * time));
        // The animator object is reused, so old listeners must be removed or earlier windows and
        // endpoints would still receive frames.
        sBlurAnim.removeAllUpdateListeners();
        sBlurAnim.addUpdateListener(animation -> {
            sBlurCount++;
            float value = (float) animation.getAnimatedValue();
            // only every other frame is applied, plus the final value
            if ((sBlurCount % 2 == 1 && value != startValue) || value == endValue) {
                fastBlurDirectly(value, win);
            }
        });
        // Because of this end listener, the class holds no animator between animations; a cancel
        // also ends the animator, so it clears sBlurAnim too.
        sBlurAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sBlurAnim = null;
            }
        });
        // With the counter reset here, frames 1, 3, 5 and so on are applied, which halves the
        // surface updates during the animation.
        sBlurCount = 0;
        sBlurAnim.start();
    }

    /**
     * Every applied ratio passes through here, both from the animation frames and from direct
     * calls.
     */
    private static void fastBlurDirectly(float ratio, Window win) {
        Log.e(TAG, "fastBlurDirectly ratio="+ratio+"   win="+win);
        final boolean atLeastAndroidS = com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidS();
        // The window-manager path covers pre-S ratios that are exactly 0 or 1, and every ratio
        // below Q; intermediate ratios on Q and R use the surface path.
        if (!atLeastAndroidS && (ratio == 1.0f || ratio == 0.0f || !Utilities.ATLEAST_Q)) {
            blurByWindowManager(ratio, win);
        } else {
            // On S the consumer ignores the ratio it receives and only asks the application for
            // its launcher.
            BlurUtils2.setBlur(getViewRootImpl(win.getDecorView()), ratio, atLeastAndroidS ? (blurRatioForS) -> FlipApplication.getLauncher() : null);
            sBlurRatioValue = ratio;
        }
        // Saved after either path; below S the save call returns early.
        saveBlurRatioAfterAndroidS(win, ratio);
    }

    /**
     * Clearing FLAG_BLUR_BEHIND at 0 and setting it otherwise keeps the flag in step with the
     * reflected blurRatio value written next.
     */
    private static void blurByWindowManager(float ratio, Window win) {
        try {
            WindowManager.LayoutParams lp = win.getAttributes();
            if (sBlurRatio == null) {
                sBlurRatio = lp.getClass().getField("blurRatio");
                sBlurRatio.setAccessible(true);
            }
            if (ratio == 0) {
                lp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            } else {
                lp.flags |= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
            }
            sBlurRatio.set(lp, ratio);
            win.setAttributes(lp);
            // On Q and later, the surface blur is applied as well as the layout flags.
            if (Utilities.ATLEAST_Q) {
                BlurUtils2.setBlur(getViewRootImpl(win.getDecorView()), ratio, null);
            }
            // Only reached when nothing threw, so a failed reflection leaves the recorded ratio
            // unchanged.
            sBlurRatioValue = ratio;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only for the complete blur type. On close, it jumps to full blur without animation and
     * then animates down to the launcher blur.
     */
    public static ValueAnimator fastBlurWhenStartOpenOrCloseApp(boolean isAppOpening, FlipLauncher launcher) {
        if (isUseCompleteRecentsBlurAnimation()) {
            if (isAppOpening) {
                return fastBlur(1.0f, launcher.getWindow(), true);
            } else {
                fastBlur(1.0f, launcher.getWindow(), false);
                return fastBlur(getLauncherBlur(launcher), launcher.getWindow(), true);
            }
        }
        return null;
    }

    /**
     * Null-safe; on entering multi-window mode in overview, it blurs fully or clears the blur
     * depending on the blur type.
     */
    public static void fastBlurWhenEnterMultiWindowMode(FlipLauncher launcher, boolean animation) {
        if (launcher!=null && launcher.isInState(LauncherState.OVERVIEW)){
            if (!isUseNoRecentsBlurAnimation()) {
                fastBlur(1.0f, launcher.getWindow(), animation);
            } else {
                fastBlur(0.0f, launcher.getWindow(), animation);
            }
        }
    }

    /**
     * Transitions that come from the full-screen gesture are skipped, which leaves the gesture
     * code to handle their blur.
     */
    public static void fastBlurWhenEnterRecents(FlipLauncher launcher, LauncherState mFromState, boolean withAnim) {
        if (!mFromState.mIsFromFsGesture && !isUseNoRecentsBlurAnimation()) {
            fastBlur(1.0f, launcher.getWindow(), withAnim);
        }
    }

    public static void fastBlurWhenExitRecents(FlipLauncher launcher, LauncherState mFromState, boolean withAnim) {
        if (!mFromState.mIsFromFsGesture && !isUseNoRecentsBlurAnimation()) {
            fastBlur(getLauncherBlur(launcher), launcher.getWindow(), withAnim);
        }
    }

    /**
     * Applies the launcher blur at once, without animation, when an app finishes opening or
     * closing.
     */
    public static void fastBlurWhenFinishOpenOrCloseApp(FlipLauncher launcher) {
        if (isUseCompleteRecentsBlurAnimation()) {
            fastBlur(getLauncherBlur(launcher), launcher.getWindow(), false);
        }
    }

    public static void fastBlurWhenGestureResetTaskView(FlipLauncher launcher, boolean animation) {
        if (!isUseNoRecentsBlurAnimation() && launcher.isInState(LauncherState.OVERVIEW)) {
            fastBlur(1.0f, launcher.getWindow(), animation);
        }
    }

    /**
     * Clears the blur immediately unless the complete type is in use.
     */
    public static void fastBlurWhenGestureAppModeStart(FlipLauncher launcher) {
        if (!isUseCompleteRecentsBlurAnimation()) {
            fastBlur(0.0f, launcher.getWindow(), false);
        }
    }

    /**
     * Posts to the main thread executor, so the blur type is checked when the task runs, not when
     * it is posted; a null launcher is ignored.
     */
    public static void fastBlurWhenDontUseNoBlurTypeWhenRecents(FlipLauncher launcher, float ratio, boolean animation) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (!isUseNoRecentsBlurAnimation() && launcher!= null) {
                    fastBlur(ratio, launcher.getWindow(), animation);
            }
        });
    }

    public static void fastBlurWhenUseCompleteRecentsBlur(FlipLauncher launcher, float ratio, boolean animation) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (isUseCompleteRecentsBlurAnimation() && launcher!= null){
                fastBlur(ratio, launcher.getWindow(), animation);
            }
        });
    }

    public static void resetBlurWhenDontUseNoBlurTypeWhenRecents(FlipLauncher launcher, boolean animation) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (!isUseNoRecentsBlurAnimation() && launcher!= null) {
                fastBlur(getLauncherBlur(launcher), launcher.getWindow(), animation);
            }
        });
    }

    public static void resetBlurWhenUseCompleteRecentsBlur(FlipLauncher launcher, boolean animation) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (isUseCompleteRecentsBlurAnimation() && launcher!=null) {
                fastBlur(getLauncherBlur(launcher), launcher.getWindow(), animation);
            }
        });
    }

    public static void resetBlur(FlipLauncher launcher, boolean animation) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (launcher!=null) {
                fastBlur(getLauncherBlur(launcher), launcher.getWindow(), animation);
            }
        });
    }

    /**
     * Paired with sBlurRatioValue in fastBlur's skip check.
     */
    public static void setMinusOneBlurRatio(float blurRatio) {
        sMinusOneBlurRatio = blurRatio;
    }

    public static boolean isUseNoRecentsBlurAnimation() {
        return getBlurType() == RECENTS_BLUR_TYPE_NO;
    }

    public static boolean isUseSimpleRecentsBlurAnimation() {
        return getBlurType() == RECENTS_BLUR_TYPE_SIMPLE;
    }

    public static boolean isUseCompleteRecentsBlurAnimation() {
        return getBlurType() == RECENTS_BLUR_TYPE_COMPLETE;
    }

    public static boolean isUserBlurWhenOpenFolder() {
        return DeviceLevelUtils.isHighLevelDeviceFromFolme();
    }

    private static boolean isUseCompleteBlurOnDev() {
        return USE_COMPLETE_BLUR_ON_DEV_DEVICE_LIST.contains(Build.DEVICE) && Build.IS_DEVELOPMENT_VERSION;
    }

    public static int RECENTS_BLUR_TYPE_NO = 0;
    public static int RECENTS_BLUR_TYPE_SIMPLE = 1;
    public static int RECENTS_BLUR_TYPE_COMPLETE = 2;

    /**
     * Multi-window mode always gives NO. Listed devices on MIUI 12.5 or later get SIMPLE on S and
     * COMPLETE below S; otherwise simple-animation devices get NO and all others get SIMPLE.
     */
    private static int getBlurType() {
        if (DeviceConfig.isInMultiWindowMode()) {
            return RECENTS_BLUR_TYPE_NO;
        }
        // A device in the development-build list counts only on development builds.
        if (USE_COMPLETE_BLUR_DEVICE_LIST.contains(Build.DEVICE) || isUseCompleteBlurOnDev()) {
            if (Utilities.ATLEAST_MIUI_12_5) {
                if (com.android.systemui.shared.recents.utilities.Utilities.atLeastAndroidS()) {
                    return RECENTS_BLUR_TYPE_SIMPLE;
                }
                return RECENTS_BLUR_TYPE_COMPLETE;
            }
        }
        if (DeviceLevelUtils.isUseSimpleAnim()) {
            return RECENTS_BLUR_TYPE_NO;
        }
        return RECENTS_BLUR_TYPE_SIMPLE;
    }


    static {
        USE_BLUR_WHEN_OPEN_FOLDER_DEVICE_LIST.add("cmi");
        USE_BLUR_WHEN_OPEN_FOLDER_DEVICE_LIST.add("cas");
        USE_BLUR_WHEN_OPEN_FOLDER_DEVICE_LIST.add("umi");
        USE_BLUR_WHEN_OPEN_FOLDER_DEVICE_LIST.add("lmi");
        USE_BLUR_WHEN_OPEN_FOLDER_DEVICE_LIST.add("lmipro");
        USE_BLUR_WHEN_OPEN_FOLDER_DEVICE_LIST.add("star");
        USE_BLUR_WHEN_OPEN_FOLDER_DEVICE_LIST.add("venus");

        USE_COMPLETE_BLUR_DEVICE_LIST.add("cmi");
        USE_COMPLETE_BLUR_DEVICE_LIST.add("cas");
        USE_COMPLETE_BLUR_DEVICE_LIST.add("umi");
        USE_COMPLETE_BLUR_DEVICE_LIST.add("lmi");
        USE_COMPLETE_BLUR_DEVICE_LIST.add("lmipro");
        USE_COMPLETE_BLUR_DEVICE_LIST.add("cepheus");
        USE_COMPLETE_BLUR_DEVICE_LIST.add("crux");
        USE_COMPLETE_BLUR_DEVICE_LIST.add("raphael");

        USE_COMPLETE_BLUR_ON_DEV_DEVICE_LIST.add("venus");
        USE_COMPLETE_BLUR_ON_DEV_DEVICE_LIST.add("apollo");
    }

    /**
     * Always 0, so every reset or exit path here animates the blur fully off.
     */
    private static float getLauncherBlur(FlipLauncher launcher) {
        return 0.0f;
    }

    /**
     * Applies blur through a SurfaceControl transaction on a ViewRootImpl that is passed in as a
     * plain Object.
     */
    public static class BlurUtils2 {

        private static final String TAG = "BlurUtils";
        // default blur mode
        public static final int BLUR_MODE_BLACK_SATURATION = 0;

        private BlurUtils2() {
        }

        /**
         * Uses the default blur mode.
         */
        public static void setBlur(Object viewRootImplObj, float blurRatio, Consumer<Float> consumer) {
            setBlur(viewRootImplObj, blurRatio, BLUR_MODE_BLACK_SATURATION, consumer);
        }

        public static boolean atLeastAndroidS() {
            return true;
        }

        /**
         * True only for a one-letter preview codename from S to Z.
         */
        private static boolean isAtLeastSByCodeName() {
            return android.os.Build.VERSION.CODENAME.length() == 1 && android.os.Build.VERSION.CODENAME.charAt(0) >= 'S' && android.os.Build.VERSION.CODENAME.charAt(0) <= 'Z';
        }

        // set blur for target View's ViewRootImpl
        private static void setBlur(Object viewRootImplObj, float blurRatio, int blurMode, Consumer<Float> consumer) {
            // Any exception is printed and swallowed, so callers never see a failure.
            try {
                // The consumer runs before the surface checks, so it is called even when the
                // surface is missing or invalid.
                if (atLeastAndroidS() && consumer != null) {
                    consumer.accept(blurRatio);
                }

                if (!(viewRootImplObj instanceof ViewRootImpl)) {
                    Log.d(TAG, "setBlur, viewRootImplObj isn't ViewRootImpl Class");
                    return;
                }

                final SurfaceControl surface = ViewRootImplExpose.box((ViewRootImpl) viewRootImplObj).getSurfaceControl();
                // A surface that is released or not yet created is skipped.
                if (!surface.isValid()) {
                    Log.d(TAG, "setBlur, surfaceControl is invalid");
                    return;
                }

                // Clamps again because this method can also be reached without going through
                // fastBlur's clamp.
                final float finalValue = Math.max(0, Math.min(1, blurRatio));

                final SurfaceControl.Transaction transition = new SurfaceControl.Transaction();
                if (atLeastAndroidS()) {
                    Class<?>[] params = new Class<?>[2];
                    params[0] = SurfaceControl.class;
                    params[1] = int.class;
                    Object[] values = new Object[2];
                    values[0] = surface;
                    // The ratio becomes an integer radius in pixels through blurRadiusOfRatio.
                    values[1] = blurRadiusOfRatio(finalValue);

                    ReflectUtils.invokeObject(SurfaceControl.Transaction.class, transition, "setBackgroundBlurRadius", SurfaceControl.Transaction.class, params, values);
                } else {
                    boolean blur = (finalValue > 0);
                    // Platform-only Transaction methods, reached by reflection (no-ops where absent).
                    ReflectUtils.invokeObject(SurfaceControl.Transaction.class, transition, "setBlur", SurfaceControl.Transaction.class, new Class[]{SurfaceControl.class, boolean.class}, surface, blur);
                    if (blur) {
                        ReflectUtils.invokeObject(SurfaceControl.Transaction.class, transition, "setBlurRatio", SurfaceControl.Transaction.class, new Class[]{SurfaceControl.class, float.class}, surface, finalValue);
                        ReflectUtils.invokeObject(SurfaceControl.Transaction.class, transition, "setBlurMode", SurfaceControl.Transaction.class, new Class[]{SurfaceControl.class, int.class}, surface, blurMode);
                    }
                }
                // Nothing reaches the surface until apply, so the reflected setters above only
                // queue changes in this transaction.
                transition.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Zero maps to radius 0, which removes the blur; any other ratio maps into 1 to 100.
         */
        public static int blurRadiusOfRatio(float ratio) {
            if (ratio == 0f) {
                return 0;
            }

            // Truncated toward zero, e.g. 0.5 gives 1 + 99 × 0.5 = 50.5, so 50; 0.01 gives 1.99,
            // so 1; 1.0 gives 100.
            return (int) lerp(1, 100, ratio);
        }

        private static float lerp(float start, float stop, float amount) {
            return start + (stop - start) * amount;
        }
    }
}
