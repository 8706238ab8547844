/*
 * Sorts the device into performance levels and derives animation choices from them. Static
 * initialisers run in textual order: the Build level constants, the low-end hash list, the CPU/GPU
 * level and the Build-based level come first, then the transition ratio, and the default animation
 * rate last, after the forced-complete device list is filled. Two level scales coexist:
 * sDeviceLevel is compared with the BUILD_DEVICE_* values read from Build, while
 * sDeviceLevelFromFolme uses the local 0 to 2 constants. The current animation rate comes from a
 * system setting and is refreshed through init or updateAnimationRate.
 */
package com.miui.fliphome.common;

import android.content.Context;
import android.util.ArraySet;
import android.util.Log;

import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.gesture.service.TouchInteractionService;
import com.miui.fliphome.recents.views.TaskView;
import com.miui.fliphome.utils.DeviceConfig;
import com.miui.fliphome.utils.MiuiSettingsUtils;
import com.miui.fliphome.utils.ReflectUtils;
import com.miui.fliphome.utils.Utilities;

import java.io.PrintWriter;
import java.util.Set;

import miui.os.Build;

import miuix.device.DeviceUtils;

public class DeviceLevelUtils {
    public static String TAG = "DeviceLevelUtils";
    public static final int DEVICE_UNDEFINE = -1;
    /**
     * These helpers fall back to the DEVICE_*_END constants declared below when the reflective
     * read gives null. Those are compile-time constants, so they already hold 0, 1 and 2 at this
     * point.
     */
    public static final int BUILD_DEVICE_LOW_END = getBuildDeviceLowEnd();
    public static final int BUILD_DEVICE_MIDDLE_END = getBuildDeviceMiddleEnd();
    public static final int BUILD_DEVICE_HIGH_END = getBuildDeviceHighEnd();
    public static final int DEVICE_LOW_END = 0;
    public static final int DEVICE_MIDDLE_END = 1;
    public static final int DEVICE_HIGH_END = 2;
    public static final String MIUI_HOME_ANIMATION_RATE = "miui_home_animation_rate";
    /**
     * Holds MD5 hex digests of Build.DEVICE names. A match makes getDeviceLevel report low end
     * without asking Build.
     */
    public static Set<String> DEVICE_LOW_END_WHITE_LIST = new ArraySet<>();
    static {
        DEVICE_LOW_END_WHITE_LIST.add("4bb6777bb903cae3166e826932f7fe94");
        DEVICE_LOW_END_WHITE_LIST.add("be8c477aab1c04b4a9b7640633f62bee");
        DEVICE_LOW_END_WHITE_LIST.add("74c9687238a05332b9c4e1129340f281");
        DEVICE_LOW_END_WHITE_LIST.add("06cfcadd99933d42bf1f7ba542f799b9");
        DEVICE_LOW_END_WHITE_LIST.add("9c6713ee9b81fc23f9c2ed117f44a471");
        DEVICE_LOW_END_WHITE_LIST.add("533c5ba8368075db8f6ef201546bd71a");
        DEVICE_LOW_END_WHITE_LIST.add("cd13b6a6af66fb774faa589a9d18f906");
    }

    //device level for trasnition animation rate
    public static final float DEFAULT_DEVICE_LEVEL_TRANSITION_ANIM_RATIO = 1.0f;
    public static final float LOW_DEVICE_LEVEL_TRANSITION_ANIM_RATIO = 0.8f;
    public static boolean sChangeTaskViewLayerType;
    public static int sCpuLevel = -1;
    public static int sGpuLevel = -1;
    /**
     * These three must stay after the sets and constants they read. Moving one above its inputs
     * would evaluate it against an empty set or a default value.
     */
    public static int sDeviceLevelFromFolme = getDeviceLevelOfCpuAndGpu();
    public static int sDeviceLevel = getDeviceLevel();
    public static float sDeviceLevelTransitionAnimRatio = getDeviceLevelTransitionAnimRatio();
    public static final Set<String> CHANGE_TASK_VIEW_LAYER_TYPE_DEVICES = new ArraySet<>();
    static {
        CHANGE_TASK_VIEW_LAYER_TYPE_DEVICES.add("gauguin");
        CHANGE_TASK_VIEW_LAYER_TYPE_DEVICES.add("gauguinpro");
        // Evaluated once during class initialisation, after the set is filled, so later changes to
        // the set do not affect it.
        sChangeTaskViewLayerType = CHANGE_TASK_VIEW_LAYER_TYPE_DEVICES.contains(Build.DEVICE);
    }

    public static int getBuildDeviceLowEnd() {
        Integer value = (Integer) ReflectUtils.getStaticFieldValue(Build.class, "DEVICE_LOW_END", int.class);
        return value != null ? value : DEVICE_LOW_END;
    }

    public static int getBuildDeviceMiddleEnd() {
        Integer value = (Integer) ReflectUtils.getStaticFieldValue(Build.class, "DEVICE_MIDDLE_END", int.class);
        return value != null ? value : DEVICE_MIDDLE_END;
    }

    public static int getBuildDeviceHighEnd() {
        Integer value = (Integer) ReflectUtils.getStaticFieldValue(Build.class, "DEVICE_HIGH_END", int.class);
        return value != null ? value : DEVICE_HIGH_END;
    }

    public static int getDeviceLevel() {
        // Build.DEVICE is hashed from its bytes in the platform's default charset and checked
        // against the list before any reflective call.
        if (DEVICE_LOW_END_WHITE_LIST.contains(Utilities.getMd5(Build.DEVICE.getBytes()))) {
            return BUILD_DEVICE_LOW_END;
        }
        Integer deviceLevel = ReflectUtils.callStaticMethod(Build.class, int.class, "getDeviceLevelForAnimation", null);
        // A null from the reflective call is stored as DEVICE_UNDEFINE, -1.
        deviceLevel = deviceLevel == null ? DEVICE_UNDEFINE : deviceLevel;
        Log.i(TAG, "getDeviceLevelForAnimation " + deviceLevel);
        return deviceLevel;
    }

    /**
     * Also records sCpuLevel and sGpuLevel for dump. The result is the weaker of the two: for
     * example, CPU 2 and GPU 1 give 1, middle end. Two device names are pinned to low end for both
     * without querying DeviceUtils.
     */
    private static int getDeviceLevelOfCpuAndGpu() {
        if ("viva".equalsIgnoreCase(Build.DEVICE) || "vida".equalsIgnoreCase(Build.DEVICE)) {
            sCpuLevel = DEVICE_LOW_END;
            sGpuLevel = DEVICE_LOW_END;
        } else {
            sCpuLevel = DeviceUtils.getDeviceLevel(DeviceUtils.DEV_STANDARD_VERSION, DeviceUtils.TYPE_CPU);
            sGpuLevel = DeviceUtils.getDeviceLevel(DeviceUtils.DEV_STANDARD_VERSION, DeviceUtils.TYPE_GPU);
        }
        Log.d(TAG, "getDeviceLevelOfCpuAndGpu: cpuLevel "+ sCpuLevel +  "  gpuLevel " + sGpuLevel);
        return Math.min(sCpuLevel, sGpuLevel);
    }

    public static boolean isLowLevelDeviceFromFolme() {
        return sDeviceLevelFromFolme == DEVICE_LOW_END;
    }

    public static boolean isMiddleLevelDeviceFromFolme() {
        return sDeviceLevelFromFolme == DEVICE_MIDDLE_END;
    }

    public static boolean isHighLevelDeviceFromFolme() {
        return sDeviceLevelFromFolme == DEVICE_HIGH_END;
    }

    public static final Set<String> FORCE_USE_COMPLETE_ANIM_DEVICES = new ArraySet<>();
    static {
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("polaris");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("dipper");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("equuleus");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("perseus");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("ursa");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("monet");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("monetin");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("vangogh");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("cezanne");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("atom");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("bomb");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("duchamp");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("yuechu");
        FORCE_USE_COMPLETE_ANIM_DEVICES.add("peridot");
    }

    public static boolean isUseSimpleAnim() {
        // True for a low or middle Folme level unless the device is on the forced-complete list; a
        // high level always yields false.
        return (isLowLevelDeviceFromFolme() || isMiddleLevelDeviceFromFolme()) && !FORCE_USE_COMPLETE_ANIM_DEVICES.contains(Build.DEVICE);
    }

    public static boolean isLowLevelDevice() {
        return sDeviceLevel == BUILD_DEVICE_LOW_END;
    }

    public static boolean isLowLevelOrLiteDevice() {
        return isLowLevelDevice() || DeviceConfig.isMiuiLiteOrMiddleVersion();
    }

    public static boolean isLowLevelOrLiteDeviceOrSpecialDevice() {
        return isLowLevelOrLiteDevice() || DeviceConfig.isSpecialDeviceUsingLowLevelAnim();
    }

    public static float getDeviceLevelTransitionAnimRatio() {
        // Low, lite or special devices get 0.8 and all others 1.0. The field
        // sDeviceLevelTransitionAnimRatio caches the result at class load.
        return isLowLevelOrLiteDeviceOrSpecialDevice() ? LOW_DEVICE_LEVEL_TRANSITION_ANIM_RATIO : DEFAULT_DEVICE_LEVEL_TRANSITION_ANIM_RATIO;
    }

    public static void setTaskViewLayerType(TaskView taskView, int layerType) {
        // Acts only on devices in CHANGE_TASK_VIEW_LAYER_TYPE_DEVICES. A null view is ignored, and
        // no Paint is passed.
        if (sChangeTaskViewLayerType) {
            if (taskView != null) {
                taskView.setLayerType(layerType, null);
            }
        }
    }

    public static void showStatusBar(FlipLauncher instance, boolean animate) {
        showStatusBar(instance, animate, 0);
    }

    public static boolean isHideStatusBarWhenEnterRecents() {
        // Only a Folme low-end device keeps the status bar when entering recents; every other
        // value, including one outside 0 to 2, returns true.
        return sDeviceLevelFromFolme != DeviceLevelUtils.DEVICE_LOW_END;
    }

    public static void showStatusBar(FlipLauncher instance, boolean animate, long delay) {
        // The null check and the level check run on the main thread executor, so the status bar
        // change happens on the main thread whatever thread the caller uses. A delay of zero or
        // less shows the bar at once.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (instance == null || !isHideStatusBarWhenEnterRecents()) {
                return;
            }
            if (delay <= 0) {
                instance.showStatusBar(animate);
            } else {
                instance.showStatusBarDelay(animate, delay);
            }
        });
    }

    /**
     * Animation rate levels: 0 high, 1 middle, 2 low.
     */
    public static final int DEFAULT_ANIMATION_RATE_HIGH = 0;
    public static final int DEFAULT_ANIMATION_RATE_MIDDLE = 1;
    public static final int DEFAULT_ANIMATION_RATE_LOW = 2;
    public static final int DEFAULT_ANIMATION_RATE = getDefaultAnimationRate();

    public static boolean sAnimationRateUpdated = false;

    /**
     * Stays 0, which reads as the high rate, until updateAnimationRate runs with a non-null
     * context.
     */
    public static int sCurrentAnimationRate;

    /**
     * This scale runs opposite to the device levels. Low-level or lite devices get 2; otherwise a
     * high Folme level or a forced-complete device gets 0, and the rest get 1. For example, a
     * middle Folme device not on the list gets 1.
     */
    private static int getDefaultAnimationRate() {
        return isLowLevelOrLiteDevice() ? DEFAULT_ANIMATION_RATE_LOW :
                (isHighLevelDeviceFromFolme() || FORCE_USE_COMPLETE_ANIM_DEVICES.contains(Build.DEVICE) ?
                        DEFAULT_ANIMATION_RATE_HIGH : DEFAULT_ANIMATION_RATE_MIDDLE);
    }

    private static void setDefaultAnimationRate(Context context) {
        MiuiSettingsUtils.getIntFromSystem(context.getContentResolver(), MIUI_HOME_ANIMATION_RATE, -1);
    }

    private static void setAnimationRateUpdatedFromSharedPreference(Context context) {
    }

    private static void animationRateUpdated(Context context) {
        if (!sAnimationRateUpdated) {
            sAnimationRateUpdated = true;
        }
    }

    public static int updateAnimationRate(Context context) {
        // Reads the system setting, passing the device-based default to the read. With a null
        // context it returns that default and leaves sCurrentAnimationRate unchanged.
        if (context == null) {
            return DEFAULT_ANIMATION_RATE;
        }
        sCurrentAnimationRate = MiuiSettingsUtils.getIntFromSystem(context.getContentResolver(), MIUI_HOME_ANIMATION_RATE, DEFAULT_ANIMATION_RATE);
        return sCurrentAnimationRate;
    }

    public static boolean isHighAnimationRate() {
        return sCurrentAnimationRate == DEFAULT_ANIMATION_RATE_HIGH;
    }

    public static boolean isMiddleAnimationRate() {
        return sCurrentAnimationRate == DEFAULT_ANIMATION_RATE_MIDDLE;
    }

    public static boolean isLowAnimationRate() {
        return sCurrentAnimationRate == DEFAULT_ANIMATION_RATE_LOW;
    }

    /**
     * Call this before the is*AnimationRate checks so that sCurrentAnimationRate reflects the
     * setting.
     */
    public static void init(Context context) {
        setDefaultAnimationRate(context);
        updateAnimationRate(context);
        setAnimationRateUpdatedFromSharedPreference(context);
    }

    public static boolean supportSetAnimationRate() {
        // Either a Folme low level or the low, lite or special classification disables the option.
        return !isLowLevelDeviceFromFolme() && !isLowLevelOrLiteDeviceOrSpecialDevice();
    }

    /**
     * Writes all values on one line after the prefix.
     */
    public static void dump(String prefix, PrintWriter writer) {
        writer.print(prefix);
        writer.print(TAG);
        writer.print(" sDeviceLevel:");
        writer.print(sDeviceLevel);
        writer.print(" sDeviceLevelTransitionAnimRatio:");
        writer.print(sDeviceLevelTransitionAnimRatio);
        writer.print(" sChangeTaskViewLayerType:");
        writer.print(sChangeTaskViewLayerType);
        writer.print(" sCpuLevel:");
        writer.print(sCpuLevel);
        writer.print(" sGpuLevel:");
        writer.print(sGpuLevel);
        writer.print(" sDeviceLevelFromFolme:");
        writer.print(sDeviceLevelFromFolme);
        writer.println();
    }

    public static boolean needMamlProgressIcon() {
        // Needs the Folme high level, ATLEAST_Q, and a device that is not on the
        // download-animation exclusion list.
        return isHighLevelDeviceFromFolme() && Utilities.ATLEAST_Q && !needRemoveDownloadAnimationDevice();
    }

    //excluded list of  special devices
    public static boolean needRemoveDownloadAnimationDevice() {
        // Three names match ignoring case. The other entries are MD5 digests of the exact
        // Build.DEVICE string, recomputed for each comparison.
        return Build.DEVICE.equalsIgnoreCase("mondrian") || Build.DEVICE.equalsIgnoreCase("socrates") || Build.DEVICE.equalsIgnoreCase("marble") ||
                "4408ffb790dababd6cbe8fd2a2f75ff3".equals(Utilities.getMd5(Build.DEVICE.getBytes()))
                || "138860286d0c4952ead13af8fb49c230".equals(Utilities.getMd5(Build.DEVICE.getBytes()))
                || "1cacf8ccb61cb3325bf40e6ecbe919e3".equals(Utilities.getMd5(Build.DEVICE.getBytes()))
                || "dbef76dd4db452492f8154f9d0924ad4".equals(Utilities.getMd5(Build.DEVICE.getBytes()));
    }

    public static boolean needShieldHideSwitchDevice() {
        // Uses the same scheme: three names compared ignoring case, then seven MD5 digests of
        // Build.DEVICE. Any match returns true.
        return Build.DEVICE.equalsIgnoreCase("mondrian") || Build.DEVICE.equalsIgnoreCase("ruby") || Build.DEVICE.equalsIgnoreCase("redwood")
                || "c66ef8e10868698335d019edbc82de9b".equals(Utilities.getMd5(Build.DEVICE.getBytes()))
                || "550a6aee24871befa055ffd52f92eba9".equals(Utilities.getMd5(Build.DEVICE.getBytes()))
                || "d76169a6ee7af8a191e04d4745fdfe1b".equals(Utilities.getMd5(Build.DEVICE.getBytes()))
                || "f1405b8e61bcea02c60bb1d376b3e57b".equals(Utilities.getMd5(Build.DEVICE.getBytes()))
                || "4408ffb790dababd6cbe8fd2a2f75ff3".equals(Utilities.getMd5(Build.DEVICE.getBytes()))
                || "900bc885d7553375aec470198a9514f3".equals(Utilities.getMd5(Build.DEVICE.getBytes()))
                || "379683511189a8ac385bd67bc3de2497".equals(Utilities.getMd5(Build.DEVICE.getBytes()));
    }
}
