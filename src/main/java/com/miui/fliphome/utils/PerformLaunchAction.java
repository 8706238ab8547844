/*
 * Starts an intent from the given Activity, typically for a tapped view, and handles permission,
 * user profile and failure cases on the way. launch stores the intent, tag and view in fields and
 * calls run, which checks call-phone permission and then launches. launchAcitivty builds
 * transition options from the launcher, first tries a second-entry action for a fixed set of
 * packages, and otherwise copies the intent with NEW_TASK and source bounds. It starts the copy
 * for the current or another user. Failures pass through safelyStartActivity to a package-based
 * fallback or a toast.
 */
package com.miui.fliphome.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.R;
import com.miui.fliphome.apps.UserManagerCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PerformLaunchAction implements Runnable {

    /**
     * Request code passed when asking for the call-phone permission; whoever handles the
     * permission result needs the same value.
     */
    public static final int CALL_PHONE_REQUEST_CODE = 2001;

    private final static String TAG = "PerformLaunchAction";

    //两段式启动的应用处理
    private final static String FLIP_LAUNCHER_ACTION = "miui.fliphome.default";

    /**
     * Double-brace initialisation creates an anonymous HashSet subclass for each instance;
     * membership is tested against the launching component's package name.
     */
    private final Set<String> mSecondEntryPkgs = new HashSet<String>() {
        {
            add("com.sina.weibo");//微博
            add("com.mt.mtxx.mtxx");//美图秀秀
            add("com.netease.cloudmusic");//网易云音乐
            add("com.xiaomi.smarthome");//米家APP
            add("com.tencent.news");//腾讯新闻
        }
    };

    private Activity mActivity;
    private Intent mIntent;
    private Object mTag;
    private View mView;


    public PerformLaunchAction(Activity activity) {
        mActivity = activity;
        // Each instance starts with no pending intent, so run before launch does nothing but
        // reset.
        reset();
    }

    public void launch(Intent intent, Object tag, View view) {
        set(intent, tag, view);
        run();
    }

    private void set(Intent intent, Object tag, View view) {
        mIntent = intent;
        mTag = tag;
        mView = view;
    }

    public void reset() {
        mIntent = null;
        mTag = null;
        mView = null;
    }

    @Override
    public void run() {
        if (mIntent != null) {
            //检测权限
            if (!checkIntentPermissions(mIntent)) {
                // The fields are left in place here, so calling run again later repeats the same
                // launch with the same tag and view.
                return;
            }
            launchAcitivty(mIntent, mTag, mView);
            reset();
        } else {
            // With no intent there is nothing to launch; the fields are cleared anyway.
            reset();
        }
    }

    private boolean checkIntentPermissions(Intent intent) {
        if (Intent.ACTION_CALL.equals(intent.getAction())) {
            if (!PermissionUtils.checkCallPhonePermission(mActivity)) {
                // The request is only sent; run returns at once and does not wait for the user's
                // answer.
                PermissionUtils.requestCallPhonePermissions(mActivity, CALL_PHONE_REQUEST_CODE);
                return false;
            }
        }
        return true;
    }

    private void launchAcitivty(Intent intent, Object tag, View view) {
        FLLog.v(TAG, "launchAcitivty : " + intent.toString());
        //启动其他应用的时。退出手势导航
        FlipApplication.getInstance().getBaseGestureImpl().onLaunch();
        Rect largeRect = DeviceConfig.INSTANCE.getClosingAppDefaultDisappearRect();
        // Without a launcher the options and their bundle are null, and the activity starts
        // without custom launch options.
        ActivityOptions activityOptions = FlipApplication.getLauncher() != null ?
                FlipApplication.getLauncher().getActivityLaunchOptions(view, largeRect) : null;
        Bundle optsBundle = activityOptions != null ? activityOptions.toBundle() : null;
        // The "profile" extra selects the target user; null is treated as the current user in
        // startActivity.
        UserHandle user = intent.getParcelableExtra("profile");

        //匹配第三方应用
        if (onStartIntercept(user, intent, optsBundle, view)) {
            FLLog.v(TAG, "onStartIntercept success");
            return;
        }
        // A copy, so adding flags and source bounds does not alter the caller's intent.
        final Intent launchIntent = new Intent(intent);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tryToAddSourceBounds(launchIntent, view);
        //启动
        safelyStartActivity(() -> startActivity(user, launchIntent, optsBundle), launchIntent, () -> {
            // A null component passes a null package name, which handleActivityNotFound rejects,
            // so the toast is shown.
            if (!handleActivityNotFound(launchIntent.getComponent() != null ? intent.getComponent().getPackageName() : null, launchIntent)) {
                makeUnableToStartActivityToast();
            }
        }, () -> makeUnableToStartActivityToast());
    }

    /* This method tries to intercept the app launch if the launching intent's package
     * has a second entry, and launches that entry instead.
     */
    private boolean onStartIntercept(UserHandle user, Intent launchIntent, Bundle optsBundle, View view) {
        // Only explicit intents with a component are considered; an intent identified only by
        // action or package is never redirected.
        if ((launchIntent.getComponent() != null) && mSecondEntryPkgs.contains(launchIntent.getComponent().getPackageName())) {
            Intent newIntent = new Intent(FLIP_LAUNCHER_ACTION);
            newIntent.setPackage(launchIntent.getComponent().getPackageName());
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            tryToAddSourceBounds(newIntent, view);
            // Both handlers are null, so a failure here is only logged, and the false result lets
            // the normal launch proceed.
            return safelyStartActivity(() -> {
                FLLog.v(TAG, "onStartIntercept : " + newIntent);
                startActivity(user, newIntent, optsBundle);
            }, newIntent, null, null);
        }
        return false;
    }

    private void startActivity(UserHandle user, Intent newIntent, Bundle optsBundle) {
        // Current or null user starts directly; other users go through the XSpace path or
        // PortableUtils with the intent's component and source bounds.
        if ((user == null) || user.equals(Process.myUserHandle())) {
            mActivity.startActivity(newIntent, optsBundle);
        } else {
            if(LauncherUtils.isXSpaceUser(user)){
                LauncherUtils.startActivityAsUser(mActivity, newIntent, optsBundle, user);
            }else {
                PortableUtils.startMainActivity(mActivity,
                        newIntent.getComponent(), user, newIntent.getSourceBounds(), optsBundle);
            }
        }
    }



    private void tryToAddSourceBounds(Intent intent, View view) {
        if (view != null) {
            int[] locations = new int[2];
            // Source bounds are the view's rectangle in screen coordinates; a view at (100, 200)
            // sized 80x90 gives Rect(100, 200, 180, 290).
            view.getLocationOnScreen(locations);
            int left = locations[0];
            int top = locations[1];
            Rect sourceBounds = new Rect(left, top,
                    left + view.getWidth(), top + view.getHeight());
            intent.setSourceBounds(sourceBounds);
        }
    }


    /**
     * Runs the start and returns true only if it completes without throwing.
     * ActivityNotFoundException goes to activityNotFound, while SecurityException and any other
     * Exception go to defaultErrorHandler. The specific catches must precede the general one.
     */
    private boolean safelyStartActivity(Runnable runnable, Intent intent,
                                        Runnable activityNotFound, Runnable defaultErrorHandler){
        boolean success = true;
        try {
            runnable.run();
        } catch (ActivityNotFoundException e) {
            success = false;
            FLLog.e(TAG, "safelyStartActivity ActivityNotFoundException intent=" + intent);
            if (activityNotFound != null) {
                activityNotFound.run();
            }
        } catch (SecurityException e) {
            success = false;
            if (defaultErrorHandler != null) {
                defaultErrorHandler.run();
            }
            FLLog.e(TAG, "Launcher does not have the permission to launch " + intent +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity.", e);
        } catch (Exception e) {
            success = false;
            if (defaultErrorHandler != null) {
                defaultErrorHandler.run();
            }
            FLLog.e(TAG, "safelyStartActivity Exception intent=" + intent);
        }
        return success;
    }

    /**
     * Returns true when it dealt with the failure itself, by showing a backup or restore toast or
     * by starting another launcher activity. It returns false when the caller should show the
     * generic toast.
     */
    private boolean handleActivityNotFound(String pkgName, Intent intent) {

        // 应用包名不能为空
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        // 判断是否应用数据正在恢复
        if (intent.getComponent() != null && intent.hasExtra("profile")) {
            ComponentName component = intent.getComponent();
            UserHandle userHandle = intent.getParcelableExtra("profile");
            if (LauncherUtils.isAppBackupRunning(mActivity, component.getPackageName(), userHandle)) {
                int state = LauncherUtils.getBackupState(mActivity);
                FLLog.d(TAG, "click backuping app(" + component.getPackageName() + "|" + userHandle + "), state=" + state);
                // State 1 shows the backup message and 2 the restore message; any other state
                // shows nothing but still counts as handled.
                if (state == 1) {
                    Toast.makeText(mActivity, R.string.app_being_backup_message, Toast.LENGTH_SHORT).show();
                } else if (state == 2) {
                    Toast.makeText(mActivity, R.string.app_being_restored_message, Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }

        // some applications are with very strange startActivity style in the 'PackageManager',
        // but they can be opened in other folders instead of the original folders.
        // in the case, we'd like to find out the specified 'launchIntent' of the 'pkgName'.
        PackageManager pkManager = mActivity.getPackageManager();
        try {
            // An uninstalled package ends the fallback here, returning false.
            pkManager.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launcherIntent.setPackage(pkgName);
        List<ResolveInfo> resolveList = pkManager.queryIntentActivities(launcherIntent, 0);
        // The fallback is used only when exactly one launcher activity exists for the package;
        // zero or several return false.
        if (resolveList.size() == 1) {
            launcherIntent.setComponent(new ComponentName(resolveList.get(0).activityInfo.packageName, resolveList.get(0).activityInfo.name));
            // Started without the launch options, source bounds or user handle of the original
            // launch.
            mActivity.startActivity(launcherIntent);
            return true;
        }

        return false;
    }

    private void makeUnableToStartActivityToast() {
        // A locked user gets a message saying the activity is unavailable until unlock rather than
        // the not-found message.
        if (!UserManagerCompat.getInstance().isUserUnlocked(Process.myUserHandle())) {
            Toast.makeText(mActivity, R.string.activity_not_unlocked, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mActivity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

}
