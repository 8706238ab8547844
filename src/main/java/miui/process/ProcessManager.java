/*
 * Tracks, per user id, which packages are locked, in a static SparseArray of sets that lives only
 * in memory, and keeps a static listener list; each collection is guarded by synchronizing on
 * itself. kill either kills one package or removes a list of recent tasks, consulting the locked
 * sets so locked packages' tasks survive. getForegroundInfo always returns null.
 */
package miui.process;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.content.ComponentName;
import android.os.RemoteException;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProcessManager {
    /**
     * Locked packages per user, kept in memory only.
     */
    private static final SparseArray<Set<String>> sLockedApplications = new SparseArray<>();
    private static final List<IForegroundInfoListener> sForegroundInfoListeners = new ArrayList<>();

    public static ForegroundInfo getForegroundInfo() {
        return null;
    }

    /**
     * Kept only: nothing reports foreground changes, so listeners are never called.
     */
    public static void registerForegroundInfoListener(IForegroundInfoListener listener) {
        synchronized (sForegroundInfoListeners) {
            sForegroundInfoListeners.add(listener);
        }
    }

    public static void unregisterForegroundInfoListener(IForegroundInfoListener listener) {
        synchronized (sForegroundInfoListeners) {
            sForegroundInfoListeners.remove(listener);
        }
    }

    /**
     * A config naming a package removes its task when asked, then kills the package's background
     * processes for its user. A config with a task list removes those tasks, sparing white-listed
     * task ids, white-listed packages and locked packages; removing a task ends its process.
     */
    public static void kill(ProcessConfig config) {
        ActivityTaskManager atm = ActivityTaskManager.getInstance();
        String pkg = config.getKillingPackage();
        if (pkg != null) {
            // A task id of -1 means no task, so only the process kill runs.
            if (config.isRemoveTaskNeeded() && config.getTaskId() != -1) {
                atm.removeTask(config.getTaskId());
            }
            try {
                ActivityManager.getService().killBackgroundProcesses(pkg, config.getUserId());
            } catch (RemoteException e) {
                // rethrowFromSystemServer turns the RemoteException into an unchecked exception,
                // which is thrown here.
                throw e.rethrowFromSystemServer();
            }
            // Returning here means a config naming a package never reaches the task-list branch,
            // even if it also carries task ids.
            return;
        }
        List<Integer> taskIds = config.getRemovingTaskIdList();
        // With removal off or no list given, nothing is removed.
        if (!config.isRemoveTaskNeeded() || taskIds == null) {
            return;
        }
        List<Integer> whiteTaskIds = config.getWhiteListTaskId();
        List<String> whitePkgs = config.getWhiteList();
        // Only the calling user's recent tasks are scanned, so listed ids of other users' tasks
        // are never found. Example: taskIds [5, 7] with whiteTaskIds [7] removes task 5 unless its
        // package is white-listed or locked, and never removes 7.
        for (ActivityManager.RecentTaskInfo info : atm.getRecentTasks(Integer.MAX_VALUE, 0, android.os.UserHandle.myUserId())) {
            // info.taskId is boxed to Integer, so List.contains compares by equals.
            if (!taskIds.contains(info.taskId) || (whiteTaskIds != null && whiteTaskIds.contains(info.taskId))) {
                continue;
            }
            // A task with no base intent or component has no package, so only its task id can
            // spare it.
            ComponentName component = info.baseIntent != null ? info.baseIntent.getComponent() : null;
            String taskPkg = component != null ? component.getPackageName() : null;
            if (taskPkg != null && ((whitePkgs != null && whitePkgs.contains(taskPkg))
                    || isLockedApplication(taskPkg, info.userId))) {
                continue;
            }
            atm.removeTask(info.taskId);
        }
    }

    public static void updateApplicationLockedState(String packageName, int userId, boolean locked) {
        synchronized (sLockedApplications) {
            Set<String> pkgs = sLockedApplications.get(userId);
            // Even an unlock creates an empty set for a user seen for the first time.
            if (pkgs == null) {
                pkgs = new HashSet<>();
                sLockedApplications.put(userId, pkgs);
            }
            // Set semantics make repeated locks or unlocks of the same package no-ops.
            if (locked) {
                pkgs.add(packageName);
            } else {
                pkgs.remove(packageName);
            }
        }
    }

    public static boolean isLockedApplication(String packageName, int userId) {
        synchronized (sLockedApplications) {
            Set<String> pkgs = sLockedApplications.get(userId);
            // A user with no set reports no locked packages.
            return pkgs != null && pkgs.contains(packageName);
        }
    }

    /**
     * A copy of the user's locked packages, empty when none.
     */
    public static List<String> getLockedApplication(int userId) {
        synchronized (sLockedApplications) {
            Set<String> pkgs = sLockedApplications.get(userId);
            // HashSet order is unspecified, so the list order is too.
            return pkgs == null ? new ArrayList<>() : new ArrayList<>(pkgs);
        }
    }
}
