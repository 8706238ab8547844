/*
 * Keeps an in-memory catalogue of launchable activities for every user profile and filters it by
 * allow lists fetched through reflection from the "continuity" system service. loadAllInstallApps
 * resets all state, reloads the allow lists, then scans each profile; every activity found goes
 * into mAllInstallApps, but only those that pass the block sets and match an allow list go into
 * mAllApps. Package events (onPackageAdded, onPackageRemoved, updateAllApps) patch both maps for
 * one package and user, and checkContinuityApps rescans when the service reports a new allow-list
 * version saved in preferences. Per-user quiet-mode flags are pushed to IconDisableUtils, keyed by
 * user serial number, on each full scan.
 */
package com.miui.fliphome.model;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.apps.LauncherAppsCompat;
import com.miui.fliphome.apps.UserManagerCompat;
import com.miui.fliphome.shortcut.ComponentKey;
import com.miui.fliphome.shortcut.ShortcutInfo;
import com.miui.fliphome.utils.IconDisableUtils;
import com.miui.fliphome.utils.PreferenceUtils;
import com.miui.fliphome.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultLauncherApps {
    private static final String TAG = "DefaultLauncherApps";
    /**
     * Profiles captured by the last full load or rescan; updateQuietMode iterates this list, so it
     * does nothing before the first load.
     */
    private final List<UserHandle> mAllUsers = new ArrayList();
    /**
     * Filtered map keyed by component plus user, so the same activity in two profiles gives two
     * entries. loadAllInstallApps and updateAllApps return this map itself, so callers see later
     * changes.
     */
    private final HashMap<ComponentKey, LauncherActivityInfo> mAllApps = new HashMap();
    /**
     * Activity-level allow list from the "app_intercept_component_allowlist" key; an activity must
     * match one of these exactly unless its whole package is allowed.
     */
    private final Set<ComponentName> mAllValidApps = new HashSet();
    /**
     * Every activity reported by the scan, whether or not it passed filtering;
     * isPackageExisted(String) and getAppCountByPackage read this map.
     */
    private final HashMap<ComponentKey, LauncherActivityInfo> mAllInstallApps = new HashMap();
    /**
     * Package-level allow list from "app_intercept_allowlist"; any activity of a listed package is
     * accepted.
     */
    private final Set<String> mAllowPkgSet = new HashSet(200);
    /**
     * Activities to reject, in flattened "package/class" form; checked before the allow lists, so
     * a match here wins even for an allowed package.
     */
    private final Set<String> mBlackActivitySet = new HashSet<String>() {
        {
            add("com.android.contacts/com.android.contacts.activities.PeopleActivity");
            add("com.android.contacts/com.android.contacts.activities.ContactDetailActivity");
        }
    };
    /**
     * Packages to reject outright; like the activity set, this overrides both allow lists.
     */
    private final Set<String> mBlackPackageSet = new HashSet<String>() {
        {
            add("com.google.android.googlequicksearchbox");
            add("com.xiaomi.scanner");
            add("com.google.android.documentsui");
        }
    };

    /**
     * Full reset before the scan: refresh=true makes initValidApplist reload the allow lists
     * whatever the stored version is. If that reload throws after the sets were cleared, the sets
     * stay empty or partly filled and the scan then rejects the activities that lack a match.
     */
    public HashMap<ComponentKey, LauncherActivityInfo> loadAllInstallApps() {
        this.mAllUsers.clear();
        this.mAllApps.clear();
        this.mAllInstallApps.clear();
        IconDisableUtils.clearQuietMode();
        this.mAllValidApps.clear();
        this.mAllowPkgSet.clear();
        // Must run before the per-user scan, because addValidAppsToAllAppList reads the allow
        // sets.
        initValidApplist(true);
        this.mAllUsers.addAll(UserManagerCompat.getInstance().getUserProfiles());
        for (UserHandle userHandle : this.mAllUsers) {
            long userSerial = UserManagerCompat.getInstance().getSerialNumberForUser(userHandle);
            FLLog.fd(TAG, "loadAllInstallApps: foruser " + userSerial + " : " + UserManagerCompat.getInstance().getUserIdentifier(userHandle));
            IconDisableUtils.setQuietMode(userSerial, UserManagerCompat.getInstance().isQuietModeEnabled(userHandle));
            addPackageToAllApps(null, userHandle);
        }
        return this.mAllApps;
    }

    public void checkContinuityApps() {
        // Rescans only when the allow lists changed. mAllApps is cleared here, so entries that
        // dropped off the lists are removed before the rescan.
        if (initValidApplist(false)) {
            this.mAllUsers.clear();
            this.mAllApps.clear();
            // mAllInstallApps is not cleared here; the rescan re-puts every found activity under
            // the same key, replacing its old value.
            this.mAllUsers.addAll(UserManagerCompat.getInstance().getUserProfiles());
            for (UserHandle userHandle : this.mAllUsers) {
                long userSerial = UserManagerCompat.getInstance().getSerialNumberForUser(userHandle);
                FLLog.fd(TAG, "loadAllInstallApps: foruser " + userSerial + " : " + UserManagerCompat.getInstance().getUserIdentifier(userHandle));

                IconDisableUtils.setQuietMode(userSerial, UserManagerCompat.getInstance().isQuietModeEnabled(userHandle));
                addPackageToAllApps(null, userHandle);
            }
        }
    }

    /**
     * Order matters: the activity is always recorded in mAllInstallApps first, then the block sets
     * are checked, then the allow lists. For example, a com.xiaomi.scanner activity is rejected
     * even if that package is in mAllowPkgSet.
     */
    private void addValidAppsToAllAppList(List<LauncherActivityInfo> list, UserHandle user) {
        for (LauncherActivityInfo info : list) {
            this.mAllInstallApps.put(new ComponentKey(info.getComponentName(), user), info);
            if (this.mBlackActivitySet.contains(info.getComponentName().flattenToString()) || this.mBlackPackageSet.contains(info.getComponentName().getPackageName())) {
                FLLog.fd(TAG, "addValidAppsToAllAppList: appName: " + info.getLabel() + " ,ComponentName: " + info.getComponentName() + " is Black List Activity!");
            } else if (this.mAllValidApps.contains(info.getComponentName()) || this.mAllowPkgSet.contains(info.getComponentName().getPackageName())) {
                this.mAllApps.put(new ComponentKey(info.getComponentName(), user), info);
            } else {
                FLLog.fd(TAG, "addValidAppsToAllAppList: appName: " + info.getLabel() + " ,ComponentName: " + info.getComponentName() + " is invalid app!");
            }
        }
    }

    /**
     * Returns true only when the lists were reloaded. With refresh false, a reload happens only
     * when the service version differs from the stored one and is positive: stored 5 and service 6
     * reloads and stores 6, while service 0 skips. Any exception, such as a missing service, is
     * only logged and leaves the result false.
     */
    private boolean initValidApplist(boolean refresh) {
        boolean res = false;
        try {
            Object invoker = FlipApplication.getInstance().getSystemService("continuity");
            long oldVersion = PreferenceUtils.getContinuityVersion();
            // The reflective result is cast to Long and unboxed into a long, so a null result
            // throws and lands in the catch block.
            long newVersion = (Long) ReflectUtils.invokeObject(invoker.getClass(), invoker, "getContinuityVersion", long.class, null);
            FLLog.fi(TAG, "initValidApplist version :  " + oldVersion + " - " + newVersion);
            if (refresh || (oldVersion != newVersion && newVersion > 0)) {
                this.mAllValidApps.clear();
                this.mAllowPkgSet.clear();
                List<String> allValidApps = (List<String>) ReflectUtils.invokeObject(invoker.getClass(), invoker, "getContinuityActivities", List.class,
                        new Class[]{String.class}, new Object[]{"app_intercept_component_allowlist"});
                if (allValidApps == null || allValidApps.size() <= 0) {
                    FLLog.fi(TAG, "getContinuityActivities empty");
                } else {
                    for (String cs : allValidApps) {
                        // Strings that unflattenFromString cannot parse give null and are skipped,
                        // but they are still logged.
                        ComponentName cpName = ComponentName.unflattenFromString(cs);
                        if (cpName != null) {
                            this.mAllValidApps.add(cpName);
                        }
                        FLLog.fi(TAG, "getContinuityActivities : " + cpName);
                    }
                }
                List<String> allowPkgSet = (List<String>) ReflectUtils.invokeObject(invoker.getClass(), invoker, "getContinuityPackages", List.class,
                        new Class[]{String.class}, new Object[]{"app_intercept_allowlist"});
                if (allowPkgSet == null || allowPkgSet.size() <= 0) {
                    FLLog.fi(TAG, "getContinuityPackages empty");
                } else {
                    for (String pkg : allowPkgSet) {
                        if (!TextUtils.isEmpty(pkg)) {
                            this.mAllowPkgSet.add(pkg);
                        }
                        FLLog.fi(TAG, "getContinuityPackages : " + pkg);
                    }
                }
                res = true;
                // The new version is saved only after both lists were read, so a failure part-way
                // leaves the old version in place and a later check retries.
                PreferenceUtils.setContinuityVersion(newVersion);
                FLLog.fi(TAG, "initValidApplist end version :  " + newVersion);
                res = true;
            }
        } catch (Exception e) {
            FLLog.fd(TAG, "getInvalidApplist: fail!", e);
        }
        return res;
    }

    /**
     * Read-only view over mAllApps; it still reflects later loads and package events.
     */
    public Map<ComponentKey, LauncherActivityInfo> getAllAppsMap() {
        return Collections.unmodifiableMap(this.mAllApps);
    }

    /**
     * Live view of mAllApps values, not a snapshot.
     */
    public Collection<LauncherActivityInfo> getAllLauncherActivityInfo() {
        return this.mAllApps.values();
    }

    public Collection<ComponentKey> getAllComponentKey() {
        return this.mAllApps.keySet();
    }

    /**
     * The install map is cleaned first in all cases, even for an empty name or an empty mAllApps.
     * Returns true only if mAllApps lost at least one entry.
     */
    public boolean onPackageRemoved(String pkgName, UserHandle userHandle) {
        removeFromAllInstalledApps(pkgName, userHandle);
        if (TextUtils.isEmpty(pkgName) || this.mAllApps.isEmpty()) {
            return false;
        }
        return removeFromAllApps(pkgName, userHandle);
    }

    public void onPackageAdded(String pkgName, UserHandle userHandle) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        addPackageToAllApps(pkgName, userHandle);
    }

    /**
     * Removing before re-adding drops activities the update no longer provides; an empty name
     * leaves both maps untouched.
     */
    public HashMap<ComponentKey, LauncherActivityInfo> updateAllApps(String pkgName, UserHandle userHandle) {
        if (!TextUtils.isEmpty(pkgName)) {
            removeFromAllApps(pkgName, userHandle);
            addPackageToAllApps(pkgName, userHandle);
        }
        return this.mAllApps;
    }

    private boolean removeFromAllApps(String pkgName, UserHandle userHandle) {
        boolean res = false;
        Iterator<Map.Entry<ComponentKey, LauncherActivityInfo>> iterator = this.mAllApps.entrySet().iterator();
        while (iterator.hasNext()) {
            ComponentKey key = iterator.next().getKey();
            // The user is matched with equals here, while isPackageExisted and
            // getActivityInfoByPackageAndUser compare serial numbers.
            if (TextUtils.equals(key.componentName.getPackageName(), pkgName) && key.user.equals(userHandle)) {
                iterator.remove();
                res = true;
            }
        }
        return res;
    }

    private void addPackageToAllApps(String pkgName, UserHandle userHandle) {
        List<LauncherActivityInfo> list = LauncherAppsCompat.getInstance().getActivityList(pkgName, userHandle);
        addValidAppsToAllAppList(list, userHandle);
    }

    /**
     * Looks up only the filtered map, so a shortcut whose activity was filtered out or removed
     * gives null.
     */
    public LauncherActivityInfo getLauncherActivityInfo(ShortcutInfo info) {
        if (info == null) {
            return null;
        }
        return this.mAllApps.getOrDefault(info.getComponentKey(), null);
    }

    /**
     * Consults only the allow lists: the block sets and the user argument are ignored. A listed
     * package returns true at once; otherwise it scans every allowed component for one whose
     * package matches.
     */
    public boolean isPackageCanAddOuterScreen(String packageName, UserHandle userHandle) {
        if (this.mAllowPkgSet.contains(packageName)) {
            return true;
        }
        for (ComponentName componentName : this.mAllValidApps) {
            if (!TextUtils.isEmpty(packageName) && packageName.equals(componentName.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the internal set itself, so changes made by a caller change future filtering.
     */
    public Set<String> getValidPkgSet() {
        return this.mAllowPkgSet;
    }

    public Set<ComponentName> getValidAppSet() {
        return this.mAllValidApps;
    }

    public Set<String> getBlackActivitySet() {
        return this.mBlackActivitySet;
    }

    public Set<String> getBlackPackageSet() {
        return this.mBlackPackageSet;
    }

    /**
     * Matches profiles by serial number; the serial of userHandle is recomputed on each pass of
     * the loop.
     */
    public boolean isPackageExisted(String pkgName, UserHandle userHandle) {
        HashMap<ComponentKey, LauncherActivityInfo> hashMap = this.mAllApps;
        if (hashMap != null && hashMap.size() > 0) {
            for (ComponentKey componentKey : this.mAllApps.keySet()) {
                long userSerial = UserManagerCompat.getInstance().getSerialNumberForUser(userHandle);
                if (componentKey.componentName.getPackageName().equals(pkgName) && UserManagerCompat.getInstance().getSerialNumberForUser(componentKey.user) == userSerial) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Searches mAllInstallApps across all users, so filtered-out activities count as existing.
     */
    public boolean isPackageExisted(String pkgName) {
        if (this.mAllInstallApps.size() > 0) {
            for (ComponentKey componentKey : this.mAllInstallApps.keySet()) {
                if (componentKey.componentName.getPackageName().equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes every entry of the package for that user only; other profiles keep theirs.
     */
    public void removeFromAllInstalledApps(String pkgName, UserHandle userHandle) {
        FLLog.d(TAG, "removeFromAllInstalledApps : " + pkgName);
        Iterator<Map.Entry<ComponentKey, LauncherActivityInfo>> itInstalledApps = this.mAllInstallApps.entrySet().iterator();
        while (itInstalledApps.hasNext()) {
            ComponentKey key = itInstalledApps.next().getKey();
            if (TextUtils.equals(key.componentName.getPackageName(), pkgName) && key.user.equals(userHandle)) {
                itInstalledApps.remove();
            }
        }
    }

    /**
     * With several activities in one package, which one is returned depends on HashMap iteration
     * order.
     */
    public LauncherActivityInfo getActivityInfoByPackageAndUser(String pkg, UserHandle userHandle) {
        HashMap<ComponentKey, LauncherActivityInfo> hashMap = this.mAllApps;
        if (hashMap != null && hashMap.size() > 0) {
            for (ComponentKey componentKey : this.mAllApps.keySet()) {
                long userSerial = UserManagerCompat.getInstance().getSerialNumberForUser(userHandle);
                if (componentKey.componentName.getPackageName().equals(pkg) && UserManagerCompat.getInstance().getSerialNumberForUser(componentKey.user) == userSerial) {
                    return this.mAllApps.get(componentKey);
                }
            }
        }
        return null;
    }

    /**
     * Sends the package names of the shown shortcuts to the continuity service, duplicates kept;
     * an empty list is not sent and any failure is only logged.
     */
    public static void updateFlipLauncherIconList(List<ShortcutInfo> showingAppList) {
        try {
            Object invoker = FlipApplication.getInstance().getSystemService("continuity");
            List<String> showingList = new ArrayList<>();
            for (ShortcutInfo info : showingAppList) {
                showingList.add(info.getPackageName());
            }
            if (!showingList.isEmpty()) {
                ReflectUtils.invokeObject(invoker.getClass(), invoker, "updateFlipLauncherIconList", void.class,
                        new Class[]{List.class}, showingList);
                FLLog.fd(TAG, "updateFlipLauncherIconList : " + showingList);
            }
        } catch (Exception e) {
            FLLog.fd(TAG, "updateFlipLauncherIconList: fail!", e);
        }
    }

    public HashMap<ComponentKey, LauncherActivityInfo> getAllInstallApps() {
        return this.mAllInstallApps;
    }

    /**
     * Refreshes the flags for the users of the last scan only; profiles added since then are not
     * covered until the next full load.
     */
    public void updateQuietMode() {
        for (UserHandle userHandle : this.mAllUsers) {
            long userSerial = UserManagerCompat.getInstance().getSerialNumberForUser(userHandle);
            FLLog.fd(TAG, "updateQuietMode: foruser " + userSerial + " : " + UserManagerCompat.getInstance().getUserIdentifier(userHandle));
            IconDisableUtils.setQuietMode(userSerial, UserManagerCompat.getInstance().isQuietModeEnabled(userHandle));
        }
    }

    /**
     * Counts entries in mAllInstallApps across all users, leaving out activities in the activity
     * block set but not those in the package block set. For example, a package with three
     * activities in two profiles, one of them blocked, counts 4.
     */
    public int getAppCountByPackage(String packageName) {
        int count = 0;
        for (ComponentKey componentKey : this.mAllInstallApps.keySet()) {
            if (componentKey.componentName.getPackageName().equals(packageName) && !this.mBlackActivitySet.contains(componentKey.componentName.flattenToString())) {
                count++;
            }
        }
        return count;
    }
}
