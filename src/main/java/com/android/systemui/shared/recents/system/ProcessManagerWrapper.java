/*
 * Asks the process manager service to kill recent tasks and their processes, and to read or change
 * which packages are locked. Bulk cleans go through doClean, which builds one ProcessConfig
 * holding a policy number, the task ids to remove and a package whitelist; tasks made of two
 * sub-tasks are instead killed one by one through doSwapUPClean. A static map links a package to
 * related packages, so kills and lock changes on the first are repeated for each related one. The
 * public methods log exceptions rather than throw, with the boolean and list getters falling back
 * to false or an empty list.
 */
package com.android.systemui.shared.recents.system;

import android.util.Log;

import com.android.systemui.shared.recents.model.Task;
import com.miui.fliphome.utils.ReflectUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import miui.process.ProcessConfig;
import miui.process.ProcessManager;
import miui.process.ProcessManagerNative;

/**
 * Helper for ProcessManager related apis.
 */
public class ProcessManagerWrapper {
    private static final String TAG = "ProcessManagerHelper";

    /**
     * Maps a package to its related packages; the static block gives it a single entry and later
     * code only reads it.
     */
    private static HashMap<String, ArrayList<String>> sRelatedPkgMap = new HashMap<>();

    static {
        ArrayList<String> list = new ArrayList<>();
        list.add("com.miui.fmservice");
        sRelatedPkgMap.put("com.miui.fm", list);
    }

    public static boolean isHasRelatedPkg(String pkgName) {
        return sRelatedPkgMap.containsKey(pkgName);
    }

    /**
     * Returns null for a package with no entry, which is why callers test isHasRelatedPkg first.
     */
    public static ArrayList<String> getRelatedPkg(String pkgName) {
        return sRelatedPkgMap.get(pkgName);
    }

    private static void doClean(List<Integer> removingTaskIds, List<String> whiteList, List<Integer> whiteListTaskId, int processConfigPolicy) {
        try {
            // Null or empty ids end the call before any ProcessConfig is built.
            if (removingTaskIds == null || removingTaskIds.isEmpty()) {
                Log.e(TAG, "do not clean because removing task is empty");
                return;
            }

            if (whiteList == null) {
                whiteList = new ArrayList<>();
            }
            // The home package is always whitelisted; a list passed in by the caller gets this
            // entry appended, so the caller sees it afterwards.
            whiteList.add("com.miui.home");

            ProcessConfig config = new ProcessConfig(processConfigPolicy);
            config.setRemoveTaskNeeded(true);
            config.setRemovingTaskIdList(removingTaskIds);
            config.setWhiteList(whiteList);
            // Task-id whitelisting goes through reflection and is skipped when no list is given.
            if (whiteListTaskId != null) {
                ReflectUtils.<Void>invokeObject(ProcessConfig.class, config, "setWhiteListTaskId",
                        void.class, new Class[]{List.class}, whiteListTaskId);
            }

            ProcessManager.kill(config);
            Log.d(TAG, "doClean  processConfigPolicy=" + processConfigPolicy);
        } catch (Exception e) {
            Log.e(TAG, "doClean for " + processConfigPolicy, e);
        }

    }


    public static void doOneKeyClean(ArrayList<Task> tasks, ArrayList<String> whiteList, ArrayList<Integer> whiteListTaskId) {
        List<Integer> removingTaskIds = new ArrayList<>();
        // Null tasks and keyless tasks are skipped. Paired tasks are killed at once unless locked
        // or either sub-task id is whitelisted, and never join removingTaskIds; single tasks are
        // collected whatever their isLocked value.
        for (Task task : tasks) {
            if (task == null || task.key == null) {
                continue;
            } else if (task.hasMultipleTasks()) {
                if (!task.isLocked &&
                        !whiteListTaskId.contains(task.cti1Key.id) &&
                        !whiteListTaskId.contains(task.cti2Key.id)) {
                    doSwapUPClean(task);
                }
            } else {
                removingTaskIds.add(task.key.id);
            }
        }
        Log.d(TAG, "doOneKeyClean" +
                "    removingTaskIds.size=" + removingTaskIds.size() +
                "   tasks.size=" + tasks.size());
        // Same policy 1 as the list-based overload; doGameClean uses 4.
        doClean(removingTaskIds, whiteList, whiteListTaskId, 1);
    }

    /**
     * 一键清理.
     */
    public static void doOneKeyClean(List<Integer> removingTaskIds, List<String> whiteList, List<Integer> whiteListTaskId) {
        doClean(removingTaskIds, whiteList, whiteListTaskId, 1);
    }

    public static void doGameClean(List<Integer> removingTaskIds, List<String> whiteList, List<Integer> whiteListTaskId) {
        doClean(removingTaskIds, whiteList, whiteListTaskId, 4);
    }

    public static void doSwapUPClean(Task task) {
        try {
            // The main key's package is killed first, then both sub-task packages, and only then
            // are related packages handled; an exception stops the remaining steps and is logged.
            String componentPkg = killTaskByTaskKey(task.key);
            killRelatedPackage(componentPkg, task.key);

            if (task.hasMultipleTasks()) {
                componentPkg = killTaskByTaskKey(task.cti1Key);
                String componentPkg2 = killTaskByTaskKey(task.cti2Key);
                killRelatedPackage(componentPkg, task.cti1Key);
                killRelatedPackage(componentPkg2, task.cti2Key);
            }
        } catch (Exception e) {
            Log.e(TAG, "doSwapUPClean", e);
        }

    }


    /**
     * Related packages are killed with the originating task's user and task id, but without asking
     * for task removal as killTaskByTaskKey does.
     */
    private static void killRelatedPackage(String componentPkg, Task.TaskKey task) {
        if (ProcessManagerWrapper.isHasRelatedPkg(componentPkg)) {
            ArrayList<String> relatedPkg = ProcessManagerWrapper.getRelatedPkg(componentPkg);

            for (String item : relatedPkg) {
                ProcessConfig relatedConfig = new ProcessConfig(7, item, task.userId, task.id);
                ProcessManager.kill(relatedConfig);
            }
        }
    }

    private static String killTaskByTaskKey(Task.TaskKey taskKey) {
        String componentPkg = taskKey.getComponent().getPackageName();
        int userId = taskKey.userId;
        // Kills the component package for this user and task id and asks for the task to be
        // removed; the package is returned so related packages can be looked up.
        ProcessConfig pinConfig = new ProcessConfig(7, componentPkg, userId, taskKey.id);
        pinConfig.setRemoveTaskNeeded(true);
        ProcessManager.kill(pinConfig);
        return componentPkg;
    }

    /**
     * Tell system to lock/unlock packageName and its related packages.
     */
    public static boolean updateApplicationLockedState(String packageName, int userId, boolean locked) {
        try {
            ProcessManager.updateApplicationLockedState(packageName, userId, locked);

            // If a related-package update throws, earlier updates stay applied and false is
            // returned.
            if (ProcessManagerWrapper.isHasRelatedPkg(packageName)) {
                ArrayList<String> relatedPkg = ProcessManagerWrapper.getRelatedPkg(packageName);

                for (String item : relatedPkg) {
                    ProcessManager.updateApplicationLockedState(item, userId, locked);
                }
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "updateApplicationLockedState", e);
            return false;
        }
    }

    public static boolean isLockedApplication(String packageName, int userId) {
        try {
            return ProcessManager.isLockedApplication(packageName, userId);
        } catch (Exception e) {
            Log.e(TAG, "isLockedApplication", e);
            return false;
        }
    }

    public static List<String> getLockedApplication(int userId) {
        try {
            return ProcessManager.getLockedApplication(userId);
        } catch (Exception e) {
            Log.e(TAG, "getLockedApplication", e);
            return new ArrayList<String>();
        }
    }


    /**
     * Toggles the home scheduling boost through IProcessManager.
     * @param isBoost if true boost components
     */
    public static void enableHomeSchedBoost(boolean isBoost) {
        try {
            // The method is looked up on the interface on every call, not cached, then made
            // accessible and invoked on the default service instance.
            Class<?> cls = Class.forName("miui.process.IProcessManager");
            Method method = cls.getDeclaredMethod("enableHomeSchedBoost", Boolean.TYPE);
            method.setAccessible(true);
            method.invoke(ProcessManagerNative.getDefault(), isBoost);
        } catch (Exception e) {
            Log.e(TAG, "ProcessManager error", e);
            e.printStackTrace();
        }
    }


}
