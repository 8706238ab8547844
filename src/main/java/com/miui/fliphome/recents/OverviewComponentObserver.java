package com.miui.fliphome.recents;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.PatternMatcher;
import android.util.Log;
import android.util.SparseIntArray;

import com.miui.fliphome.common.BackgroundThread;
import com.miui.fliphome.utils.Utilities;

import java.util.List;

/**
 * Process-wide singleton that works out which activity is the default home and builds the home and
 * overview intents from it. It rebuilds them when the preferred home changes or the other home
 * app's package changes.
 */
public final class OverviewComponentObserver {
    public static final String ACTION_PREFERRED_ACTIVITY_CHANGED =
            "android.intent.action.ACTION_PREFERRED_ACTIVITY_CHANGED";
    private static final String TAG = "OverviewComponentObserver";

    private final Context mContext;
    private final ComponentName mMyHomeComponent;
    private volatile Intent mHomeIntent;
    private volatile Intent mOverviewIntent;
    private volatile boolean mIsHomeAndOverviewSame;
    private ActivityControlHelper mActivityControlHelper;

    private String mUpdateRegisteredPackage;
    private final SparseIntArray mConfigChangesMap = new SparseIntArray();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile OverviewComponentObserver INSTANCE;

    /**
     * Rebuilds the overview targets when the user's preferred activities change.
     */
    private final BroadcastReceiver mUserPreferenceChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateOverviewTargetsPost();
        }
    };

    /**
     * Broadcast receiver to handle package changes of the other default home app.
     */
    private final BroadcastReceiver mOtherHomeAppUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            updateOverviewTargetsPost();
        }
    };
    private final Object mOtherHomeAppUpdateReceiverRegisterLock = new Object();

    /**
     * Returns an instance.
     */
    public static OverviewComponentObserver getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (OverviewComponentObserver.class) {
                if (INSTANCE == null) {
                    // The application context is kept so the singleton holds no activity, and both
                    // receivers are registered on it.
                    INSTANCE = new OverviewComponentObserver(context.getApplicationContext());
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Creates a new instance, listening for overview target changes caused by:
     * 1) package changes that affect the current default home app
     * 2) changes in user preference for the default home app
     */
    private OverviewComponentObserver(Context context) {
        mContext = context;
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .setPackage(context.getPackageName());
        PackageManager pm = context.getPackageManager();
        ResolveInfo info = pm.resolveActivity(intent, 0);
        if (info != null) {
            mMyHomeComponent = new ComponentName(context.getPackageName(), info.activityInfo.name);
            // Only this package's home component gets a configChanges entry. Any other component
            // reads back 0 in canHandleConfigChanges.
            mConfigChangesMap.append(mMyHomeComponent.hashCode(), info.activityInfo.configChanges);
        } else {
            // With no home activity in this package, the empty component never equals a real
            // default home, so every default is treated as another app.
            mMyHomeComponent = new ComponentName("", "");
        }

        context.registerReceiver(mUserPreferenceChangeReceiver,
                new IntentFilter(ACTION_PREFERRED_ACTIVITY_CHANGED));
        // Building the targets here means getOverviewIntent and getHomeIntent are non-null once
        // getInstance returns.
        updateOverviewTargets();
    }

    /**
     * Rebuild intent to target passed component or reset to default.
     */
    public void updateOverviewTargets() {
        // Fall back to this package's home activity when no default home is known
        ComponentName defaultHome = Utilities.getCurrentDefaultHome();
        if (defaultHome == null) {
            defaultHome = mMyHomeComponent;
        }
        Log.e(TAG, "updateOverviewTargets: defaultHome=" + defaultHome);
        // When another app is the default home, overview opens RecentsActivity and the
        // home intent targets that other app.
        Intent homeIntent = null;
        ComponentName defaultOpenEntry = null;
        String startCategory = null;
        if (defaultHome != null && !mMyHomeComponent.equals(defaultHome)) {
            // A resolver as default home means no home app has been chosen yet. The candidates are
            // only logged, and the resolver is still treated as the other home app.
            if (defaultHome != null && defaultHome.getClassName() != null
                    && defaultHome.getClassName().endsWith("MiuiResolverActivity")) {
                List<ResolveInfo> infos = Utilities.queryHomeIntents(mContext);
                if (infos != null) {
                    for (ResolveInfo info : infos) {
                        if (info == null || info.activityInfo == null) {
                            Log.d(TAG, "category home info: null");
                        } else {
                            Log.d(TAG, "category home info: " + info.activityInfo.packageName
                                    + "," + info.activityInfo.name);
                        }
                    }
                }
            }
            defaultOpenEntry = new ComponentName(mContext, RecentsActivity.class);
            mIsHomeAndOverviewSame = false;
            startCategory = Intent.CATEGORY_DEFAULT;
            homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .setComponent(defaultHome);
            // Re-registration happens only when the watched package changes, so repeated updates
            // for the same home app never stack receivers.
            if (!defaultHome.getPackageName().equals(mUpdateRegisteredPackage)) {
                // This method runs both directly and from the background handler, so registration
                // state is changed only under this lock.
                synchronized (mOtherHomeAppUpdateReceiverRegisterLock) {
                    // Unregister first so only the current home app's package is ever watched.
                    if (mUpdateRegisteredPackage != null) {
                        mContext.unregisterReceiver(mOtherHomeAppUpdateReceiver);
                    }
                    // Register for changes to the other home app
                    mUpdateRegisteredPackage = defaultHome.getPackageName();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                    filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
                    filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                    // The literal scheme-specific part limits matches to package broadcasts for
                    // exactly this package name.
                    filter.addDataScheme("package");
                    filter.addDataSchemeSpecificPart(mUpdateRegisteredPackage,
                            PatternMatcher.PATTERN_LITERAL);
                    mContext.registerReceiver(mOtherHomeAppUpdateReceiver, filter);
                }
            }
        } else {
            // User's default home app is ourselves
            // Don't listen for package updates, as we are already handling all of those cases.
            defaultOpenEntry = mMyHomeComponent;
            mIsHomeAndOverviewSame = true;
            startCategory = Intent.CATEGORY_HOME;
            // Once this package is home again, stop watching the previous home app.
            synchronized (mOtherHomeAppUpdateReceiverRegisterLock) {
                if (mUpdateRegisteredPackage != null) {
                    mContext.unregisterReceiver(mOtherHomeAppUpdateReceiver);
                    mUpdateRegisteredPackage = null;
                }
            }
        }
        Intent overviewIntent = new Intent(Intent.ACTION_MAIN).addCategory(startCategory)
                .setComponent(defaultOpenEntry).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NO_USER_ACTION keeps opening overview from counting as a user-initiated
        // leave, so no onUserLeaveHint is sent.
        if (Utilities.ATLEAST_U) {
            overviewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        }
        mOverviewIntent = overviewIntent;
        // When this package is home, the home and overview intents are the same object.
        mHomeIntent = homeIntent == null ? overviewIntent : homeIntent;
    }

    public void updateOverviewTargetsPost() {
        // Receivers call this on the main thread, and the rebuild is moved to the background
        // handler.
        BackgroundThread.getHandler().post(() -> updateOverviewTargets());
    }

    /**
     * Returns the intent used when opening the overview panel.
     */
    public Intent getOverviewIntent() {
        return mOverviewIntent;
    }

    /**
     * Returns the intent used when opening the home from a HOME key event.
     */
    public Intent getHomeIntent() {
        return mHomeIntent;
    }

    /**
     * Returns the home intent package name which can be null if the intent is not valid.
     */
    public String getHomePackageName() {
        // The intent is read once so the null check and the package lookup see the same intent.
        final Intent mHomeIntent = getHomeIntent();
        if (mHomeIntent == null || mHomeIntent.getComponent() == null) {
            return null;
        }
        return mHomeIntent.getComponent().getPackageName();
    }

    public ComponentName getMyHomeComponent() {
        return mMyHomeComponent;
    }

    /**
     * Called when the OverviewComponentObserver instance is no longer needed.
     */
    public void onDestroy() {
        // Nothing to do.
    }

    /**
     * Returns {@code true} if home activity may handle the configChanges itself without relaunch.
     */
    boolean canHandleConfigChanges(ComponentName component, int configDiff) {
        // Orientation and screen size changing together are always treated as handled.
        if ((configDiff & (ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE))
                == (ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE)) {
            return true;
        }
        int handledConfigChanges = mConfigChangesMap.get(component.hashCode());
        // With handled = ORIENTATION|SCREEN_SIZE (0x480), a diff of 0x80 gives true, and a diff of
        // 0x80|LOCALE (0x84) leaves 0x4 and gives false.
        return handledConfigChanges != 0 && (~handledConfigChanges & configDiff) == 0;
    }

    public boolean isHomeAndOverviewSame() {
        return mIsHomeAndOverviewSame;
    }

    public ActivityControlHelper getActivityControlHelper() {
        return mActivityControlHelper;
    }
}
