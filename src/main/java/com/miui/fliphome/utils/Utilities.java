/*
 * Static helpers for the launcher: SDK and MIUI version flags fixed at class load, plus queries
 * against power, keyguard, display, settings and accessibility services. They also map view
 * coordinates, resolve the default home activity, and check second-space setup through reflection.
 * Almost every method is a stateless wrapper over a system service fetched from the Context passed
 * in. The one piece of mutable shared state is sFlipExtCamAreaWidth: updateFlipExternalMode writes
 * it and getFlipExternalCameraWidth reads it, so the getter returns 0 until an update has run.
 * getCurrentDefaultHome prefers an explicit default from the package manager wrapper and otherwise
 * picks by priority among the listed home activities.
 */
package com.miui.fliphome.utils;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.android.systemui.shared.recents.utilities.SdkVersion;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.common.StaticCommon;
import com.miui.fliphome.gesture.wrapper.ActivityManagerWrapper;
import com.miui.fliphome.gesture.wrapper.PackageManagerWrapper;
import com.miui.fliphome.apps.UserManagerCompat;

import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import miui.os.UserHandle;

import miuix.autodensity.DensityConfigManager;
import miuix.core.util.RomUtils;

/**
 * Various utilities shared amongst the Launcher's classes.
 */
public class Utilities {

    private static final String TAG = "FlipLauncher.Utilities";

    /**
     * These flags are read once from SdkVersion when the class loads; ATLEAST_T is the constant
     * true, so code guarded by it always runs.
     */
    public static final boolean ATLEAST_V = SdkVersion.ATLEAST_V;
    public static final boolean ATLEAST_U = SdkVersion.ATLEAST_U;
    public static final boolean ATLEAST_T = true;
    public static final boolean ATLEAST_S = SdkVersion.ATLEAST_S;
    public static final boolean ATLEAST_Q = SdkVersion.ATLEAST_Q;
    public static final boolean ATLEAST_OREO = SdkVersion.ATLEAST_OREO;

    /**
     * Static fields initialise in textual order, so MIUI_VERSION_CODE is set before
     * ATLEAST_MIUI_12_5 compares it. When the property is missing or not numeric, the code is 0
     * and the flag is false.
     */
    public static final int MIUI_VERSION_CODE = getMiuiVersionCode();
    public static final int MIUI_V12_5_VERSION_CODE = 11;
    public static final boolean ATLEAST_MIUI_12_5 = MIUI_VERSION_CODE >= MIUI_V12_5_VERSION_CODE;

    /**
     * Holds the pixel difference between the real and the usable width of the default display. It
     * is 0 until updateFlipExternalMode runs, and the last call wins.
     */
    public static int sFlipExtCamAreaWidth = 0;

    /**
     * An empty property or any parse failure returns 0; for example "14" gives 14 and "abc" gives
     * 0.
     */
    public static int getMiuiVersionCode() {
        String miuiVersionCodeString = MiuiSettingsUtils.getStringFromSystemProperites("ro.miui.ui.version.code", "");
        if (!TextUtils.isEmpty(miuiVersionCodeString)) {
            try {
                return Integer.parseInt(miuiVersionCodeString);
            } catch (Exception e) {
                // do nothing
            }
        }
        return 0;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManger = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManger.isScreenOn();
    }

    public static boolean isKeyguardLocked(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
    }

    /**
     * Always goes through the application context and the default display; the result is one of
     * Display's STATE_ constants.
     */
    public static int getDisplayState(Context context) {
        DisplayManager manager = (DisplayManager) context.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        Display display = manager.getDisplay(Display.DEFAULT_DISPLAY);
        return display.getState();
    }

    /**
     * The framework dimen is looked up by name; if it is not found, the id is 0 and the height
     * stays 0.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightId);
        }
        return statusBarHeight;
    }

    /**
     * Application-context resources are preferred, and the context's own resources are used when
     * there is no application context. A missing resource id leaves the height at 0.
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;

        Resources resources = context.getApplicationContext() != null
                ? context.getApplicationContext().getResources() : context.getResources();
        if (resources != null) {
            int navigationBarHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (navigationBarHeightId > 0) {
                // The raw pixel size is scaled by the origin/target density ratio and rounded. For
                // example, 66 px with a ratio of 1.1 gives round(72.6) = 73.
                navigationBarHeight = Math.round(resources.getDimensionPixelSize(navigationBarHeightId) * Utilities.getTargetAndOriginDensityRatio());
            }
        }

        return navigationBarHeight;
    }

    /**
     * Returns origin density divided by target density only when auto density is on and both
     * configs exist; otherwise it returns 1.0. For example, origin 3.0 over target 2.5 gives 1.2.
     */
    public static float getTargetAndOriginDensityRatio() {
        float ratio = 1.0F;
        boolean densityEnable = DensityConfigManager.getInstance().isAutoDensityEnabled();
        if (densityEnable && DensityConfigManager.getInstance().getTargetConfig() != null
                && DensityConfigManager.getInstance().getOriginConfig() != null) {
            ratio = DensityConfigManager.getInstance().getOriginConfig().density / DensityConfigManager.getInstance().getTargetConfig().density;
        }
        return ratio;
    }

    public static ComponentName reConstructComponentName(String componentNameStr) {
        // A string like "pkg/" with nothing after the slash falls back to a package-only name with
        // an empty class. Null, strings with no slash, or starting with one, give null.
        ComponentName componentName = componentNameStr == null ? null
                : ComponentName.unflattenFromString(componentNameStr);
        if (componentName == null && componentNameStr != null) {
            int slashPos = componentNameStr.indexOf('/');
            if (slashPos > 0) {
                componentName = new ComponentName(componentNameStr.substring(0, slashPos), "");
            }
        }
        return componentName;
    }

    /**
     * Returns before building the supplier when accessibility is off. The string resource is
     * loaded only if the supplier is called.
     */
    public static void announceForAccessibility(final int resId) {
        if (!DeviceConfig.INSTANCE.isAccessibilityEnabled()) return;
        announceForAccessibility(new Supplier<String>() {
            @Override
            public String get() {
                return FlipApplication.getInstance().getString(resId);
            }
        });
    }

    public static void announceForAccessibility(final Supplier<String> announceStr) {
    }

    /**
     * true maps to AUTO and leaves the decision to the system; false hides the view together with
     * all its descendants from accessibility services.
     */
    public static void importantForAccessibility(View view, boolean important) {
        if (view != null) {
            view.setImportantForAccessibility(important ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Returns the digest of the whole array as lowercase hex. Signum 1 makes BigInteger treat the
     * bytes as unsigned, so the value is never negative. If anything throws, for example on a null
     * source, the result is the empty string.
     */
    public static String getMd5(byte[] source) {
        String s = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(source);
            // 32 hex digits, zero-padded
            s = String.format("%1$032X", new BigInteger(1, messageDigest.digest()));
        } catch (Exception e) {
        }
        return s.toLowerCase();
    }

    /**
     * Convenience overload that passes a null predicate, so the transformation of every ancestor
     * on the path is applied.
     */
    public static float getDescendantCoordRelativeToAncestor(View descendant,
            View ancestor, float[] coord, boolean useTransformation, boolean ignoreScale) {
        return getDescendantCoordRelativeToAncestor(descendant, ancestor, coord, useTransformation, ignoreScale, null);
    }

    /**
     * Finds the position of the descendant's origin relative to an ancestor.
     * This does not take into account any transformation applied to the ancestor.
     *
     * @param descendant           The descendant whose position is mapped.
     * @param ancestor             The ancestor in which the requested coord is returned
     *                             relative to.
     * @param coord                Receives the mapped coordinate; reset to zero first.
     * @param useTransformation    Whether view matrices are applied while mapping.
     * @param ignoreScale          Whether to shift the result by the scaled size difference.
     * @param ignoreTransPredicate Views for which the transformation is skipped.
     * @return The accumulated X scale of the descendant relative to the ancestor.
     */
    public static float getDescendantCoordRelativeToAncestor(View descendant,
            View ancestor, float[] coord, boolean useTransformation, boolean ignoreScale, Predicate<View> ignoreTransPredicate) {
        // Whatever coord held is discarded: mapping always starts at the descendant's own origin,
        // and coord needs at least two elements.
        coord[1] = 0;
        coord[0] = 0;

        // if the currentDescendant is null, consider the coordinates relative to root already.
        if (descendant == null) {
            return 1f;
        }

        // Mapping (0,0) through the descendant's matrix gives where its top-left corner lands
        // after translation, scale and rotation.
        if (useTransformation) {
            descendant.getMatrix().mapPoints(coord);
        }
        // The descendant's X scale is taken even when useTransformation is false, while ancestor
        // scales are multiplied in only when transformations are applied.
        float scale = descendant.getScaleX() * 1.0f;
        coord[0] += descendant.getLeft();
        coord[1] += descendant.getTop();

        View view;
        // The walk stops before ancestor or at the first parent that is not a View, such as the
        // window root. If ancestor is not on the chain, the result is relative to the top view of
        // the window.
        for (ViewParent parent = descendant.getParent();
                parent instanceof View && parent != ancestor; parent = view.getParent()) {
            view = (View) parent;
            if (useTransformation && (ignoreTransPredicate == null || !ignoreTransPredicate.test(view))) {
                view.getMatrix().mapPoints(coord);
                scale *= view.getScaleX();
            }
            // A parent's scroll offset moves its children on screen, so it is subtracted while
            // each parent's left and top are added.
            coord[0] += (view.getLeft() - view.getScrollX());
            coord[1] += (view.getTop() - view.getScrollY());
        }

        // Shifts the point by half the size change from scaling. For example, width 100 at scale
        // 0.8 gives coord[0] -= 100 * 0.2 / 2 = 10; scales above 1 shift the other way.
        if (ignoreScale) {
            coord[0] = coord[0] - descendant.getWidth() * (1 - scale) / 2;
            coord[1] = coord[1] - descendant.getHeight() * (1 - scale) / 2;
        }

        return scale;
    }

    /**
     * Moves the rect in place so its top-left is (l, t) while keeping its width and height, then
     * returns the same instance. For example, (10,20,50,60) moved to (0,0) becomes (0,0,40,40).
     */
    public static Rect offsetTo(Rect rect, int l, int t) {
        rect.right += l - rect.left;
        rect.bottom += t - rect.top;
        rect.left = l;
        rect.top = t;
        return rect;
    }

    public static void closeForceDarkAllowed(View view) {
        if (view == null) {
            Log.e(TAG, "closeForceDarkAllowed: view is null, return");
            return;
        }
        // The call is made only when ATLEAST_S holds; on older SDKs the view is left unchanged.
        if (Utilities.ATLEAST_S) {
            view.setForceDarkAllowed(false);
        }
    }

    public static boolean canLockTaskView() {
        return !DeviceConfig.isMiuiLiteOrMiddleVersion();
    }

    public static <T> Stream<T> stream(Collection<T> collection) {
        // Iteration order is kept. The stream is sequential.
        return StreamSupport.stream(Spliterators.spliterator(collection, Spliterator.ORDERED), false);
    }

    /**
     * A missing setting reads as 0, which counts as not provisioned.
     */
    public static boolean isProvisioned(Context context) {
        return Settings.Secure.getInt(
                context.getContentResolver(),
                "device_provisioned",
                0 /* def */) != 0;
    }

    /**
     * getIntForUser is reached through reflection with the signature (ContentResolver, String, int
     * default, int userId). The read is for the current user, with the null user id as the
     * default. A null reflection result fails on unboxing; the only caller shown catches that.
     */
    private static int getSecondSpaceId(Context context) {
        Class[] paramArrayOfClass = new Class[4];
        paramArrayOfClass[0] = ContentResolver.class;
        paramArrayOfClass[1] = String.class;
        paramArrayOfClass[2] = Integer.TYPE;
        paramArrayOfClass[3] = Integer.TYPE;
        Object[] paramVarArgs = {
                context.getContentResolver(),
                "second_user_id",
                StaticCommon.sUserHandleUserNullId,
                StaticCommon.sUserHandleCurrentUserId};
        Integer integer = (Integer) ReflectUtils.callStaticMethod(Settings.Secure.class,Integer.TYPE, "getIntForUser",paramArrayOfClass, paramVarArgs);
        return integer.intValue();
    }

    /**
     * Returns true only when this process runs as the second-space user and that user's
     * user_setup_complete is 0. Any exception is logged and yields false.
     */
    public static boolean isFirstEnterSecondSpace(Context context) {
        boolean enterSecondSpace = false;
        try {
            int secondSpaceId = getSecondSpaceId(context);
            if (UserHandle.myUserId() != secondSpaceId) {
                Log.d(TAG, "not current user");
                return false;
            } else if (secondSpaceId == StaticCommon.sUserHandleUserNullId) {
                Log.d(TAG, "not create second space");
                return false;
            }
            Log.d(TAG, "secondSpaceId:" + secondSpaceId);
            Class[] paramArrayOfClass = {ContentResolver.class, String.class, int.class, int.class};
            // The default of 0 means a missing user_setup_complete is read as setup not finished,
            // which makes the method return true.
            Object[] paramVarArgs = {context.getContentResolver(), "user_setup_complete", 0, Integer.valueOf(secondSpaceId)};
            int complete = ((Integer)ReflectUtils.callStaticMethod(Settings.Secure.class,Integer.TYPE,"getIntForUser", paramArrayOfClass, paramVarArgs)).intValue();
            Log.d(TAG, "user_setup_complete:" + complete);
            enterSecondSpace =  complete == 0 ? true : false;
        } catch (Exception e) {
            Log.d(TAG, "isFirstEnterSecondSpace", e);
        }
        return  enterSecondSpace;
    }

    /**
     * A null listener is ignored. Registration goes through the application context, so it is not
     * tied to the lifetime of an activity context.
     */
    public static void registerDisplayListener(Context context, DisplayManager.DisplayListener displayListener, Handler handler) {
        if (displayListener == null) {
            return;
        }
        DisplayManager displayManager = (DisplayManager) context.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        displayManager.registerDisplayListener(displayListener, handler);
    }

    /**
     * To remove a registration, pass the same listener instance that was registered.
     */
    public static void unRegisterDisplayListener(Context context, DisplayManager.DisplayListener displayListener) {
        if (displayListener == null) {
            return;
        }
        DisplayManager displayManager = (DisplayManager) context.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        displayManager.unregisterDisplayListener(displayListener);
    }

    /**
     * The count stays 1 if getDisplays throws.
     */
    public static int getDisplayCount(Context context) {
        int count = 1;
        DisplayManager dm = (DisplayManager) context.getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
        try {
            Display[] displays = dm.getDisplays();

            count = displays.length;
        } catch (Exception e) {
            // do nothing.
        }

        return count;
    }

    /**
     * Matching both direct-boot-aware and unaware components means home activities still resolve
     * before the user unlocks. The result is null when nothing matches.
     */
    public static ResolveInfo getDefaultHomeResolveInfo(Context context) {
        Intent intent = new Intent(android.content.Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        return context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
    }

    /**
     * Returns null when no home activity resolves.
     */
    public static String getDefaultHomePackageName(Context context) {
        ResolveInfo resolveInfo = getDefaultHomeResolveInfo(context);

        if (resolveInfo == null) {
            return null;
        }

        return  resolveInfo.activityInfo.packageName;
    }

    /**
     * An explicit default from the wrapper wins; otherwise the wrapper-filled list is scanned by
     * priority.
     */
    public static ComponentName getCurrentDefaultHome() {
        List<ResolveInfo> outList = new ArrayList<>();
        PackageManagerWrapper pmw = PackageManagerWrapper.getInstance();
        ComponentName defaultHome = pmw.getHomeActivities(outList);

        Log.i(TAG, "getCurrentDefaultHome, defaultHome: " + defaultHome);

        if (defaultHome != null) {
            return  defaultHome;
        }
        // Worked case: priorities 0, 5, 5 set the first entry, replace it with the second, then
        // clear it to null on the tie. With 5, 5, 7, the 7 wins after the tie because it is
        // strictly higher.
        int topPriority = Integer.MIN_VALUE;

        ComponentName topComponent = null;
        ID:
        for (ResolveInfo resolveInfo : outList) {
            if (resolveInfo.priority > topPriority) {
                topComponent = ActivityManagerWrapper.getInstance().getComponentName(resolveInfo.activityInfo);
                topPriority = resolveInfo.priority;
            } else if (resolveInfo.priority == topPriority) {
                // a tie at the top priority means there is no single default
                topComponent = null;
                continue ID;

            }
        }

        Log.i(TAG, "getCurrentDefaultHome, topComponent: " + topComponent);

        return  topComponent;
    }

    public static String getCurrentDefaultHomePackageName() {
        ComponentName currentDefaultHome = getCurrentDefaultHome();
        return  currentDefaultHome != null ? currentDefaultHome.getPackageName() : null;
    }

    /**
     * Returns null, not an empty list, when the query throws.
     */
    public static List<ResolveInfo> queryHomeIntents(Context context) {
        List<ResolveInfo> list = null;
        Intent intent = new Intent(android.content.Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        try {
            list = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Only the value 1 counts; a missing setting reads as 0.
     */
    public static boolean isRemoveScreenReaderVibrator(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), "is_remove_screen_reader_vibrator", 0) == 1;
    }

    /**
     * Both accessibility as a whole and touch exploration must be on; a missing manager gives
     * false.
     */
    public static boolean isTouchExplorationEnabled(Context context) {
        AccessibilityManager manager = ((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE));
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /**
     * Takes the larger of getLineHeight and the measured height of the first laid-out line. For
     * example, a line height of 40 and a first line spanning 0 to 46 gives 46. Without a layout,
     * or with no lines yet, getLineHeight is returned as is.
     */
    public static int getLineHeight(TextView textView) {
        int lineHeight = textView.getLineHeight();
        if (textView.getLayout() != null && textView.getLayout().getLineCount() > 0) {
            try {
                int absoluteHeight = textView.getLayout().getLineBottom(0)
                        - textView.getLayout().getLineTop(0);
                lineHeight = Math.max(absoluteHeight, lineHeight);
            } catch (Exception e) {
                Log.e(TAG, "getLineHeight error return default value.", e);
            }
        }

        return lineHeight;
    }

    /**
     * getRealSize covers the whole display, while getSize excludes system-reserved areas. For
     * example, 1080 minus 1000 stores 80 in the shared static field.
     */
    public static void updateFlipExternalMode(Context context) {
        WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        Point realXy = new Point();
        Point xy = new Point();
        wm.getDefaultDisplay().getRealSize(realXy);
        wm.getDefaultDisplay().getSize(xy);
        sFlipExtCamAreaWidth = realXy.x - xy.x;
    }

    public static int getFlipExternalCameraWidth(){
        return sFlipExtCamAreaWidth;
    }

    /**
     * True when the HyperOS version reported by RomUtils is 2 or higher.
     */
    public static boolean isAboveLevel2() {
        return RomUtils.getHyperOsVersion() >= 2;
    }

    /**
     * A null argument is ignored. An IOException is printed and swallowed; other exceptions
     * propagate.
     */
    public static void closeFileSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the unlock state of the user this process runs as.
     */
    public static boolean isDeviceUnlocked() {
        return isUserUnlocked(android.os.Process.myUserHandle());
    }

    public static boolean isUserUnlocked(android.os.UserHandle user) {
        return UserManagerCompat.getInstance().isUserUnlocked(user);
    }
}
