/*
 * Builds the launcher's state handler array and decides whether news may be shown by calling,
 * through reflection, a static no-argument method of another class. The reflected method is cached
 * in sMethod after the first lookup that succeeds. If the lookup fails, sMethod stays null, so
 * every later isShowNews call tries the lookup again and returns false.
 */
package com.miui.fliphome.touch;

import com.miui.fliphome.FlipLauncher;
import com.miui.fliphome.LauncherStateManager;
import com.miui.fliphome.Workspace;
import com.miui.fliphome.recents.RecentsViewStateController;
import com.miui.fliphome.utils.DeviceConfig;

import java.lang.reflect.Method;

public class UiFactory {

    /**
     * Gives two handlers, a Workspace and a recents controller, only when DeviceConfig reports
     * recents and full-screen gesture support; otherwise it returns an empty array, never null.
     */
    public static LauncherStateManager.StateHandler[] getStateHandler(FlipLauncher launcher) {
        if (DeviceConfig.isSupportRecentsAndFsGesture()) {
            return new LauncherStateManager.StateHandler[]{
                    new Workspace(),
                    createRecentsViewStateController(launcher),
            };
        }
    return new LauncherStateManager.StateHandler[]{};
}

    public static LauncherStateManager.StateHandler createRecentsViewStateController(FlipLauncher launcher) {
        return new RecentsViewStateController(launcher);
    }

    static Method sMethod;

    public static boolean isShowNews() {
        if (sMethod == null) {
            sMethod = getRelectMethod();
        }
        boolean isShow = false;

        try {
            // The method is static, so it is invoked with a null target. Any exception from the
            // call or from unboxing the result falls to the catch and yields false.
            isShow = sMethod != null ? (boolean) sMethod.invoke(null) : false;
        } catch (Exception e) {
            e.printStackTrace();
            isShow = false;
        }

        return isShow;
    }

    public static Method getRelectMethod() {
        Method method = null;
        try {
            Class clazz = Class.forName("com.miui.newhome.util.WhiteListUtils");
            // The chained assignment stores the method in the cache here too, not only in
            // isShowNews.
            method = sMethod = clazz.getMethod("getCanUseNewHome");
            method.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return method;
    }
}
