/*
 * Tracks device and home-screen state (fold state, display rotation, keyguard lock, status-bar and
 * keyguard gesture state, whether this process's user is current, and app message badges) and fans
 * each change out to the registered ISystemEventPresenter instances. The constructor seeds the
 * keyguard and rotation values, registers one receiver for a fixed set of broadcast actions, and
 * starts fold and rotation monitoring. The receiver updates the fields and calls the notify
 * helpers, which forward to every presenter in the list. Presenters are added and removed through
 * MAIN_EXECUTOR, and fold and rotation changes are delivered there too.
 * requestUpdateMessages(true) must run once before superscript counts are observed.
 */
package com.miui.fliphome.broadcast;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.view.WindowManager;
import android.os.UserManager;
import android.text.TextUtils;
import android.view.IRotationWatcher;
import android.view.WindowManagerGlobal;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.FlipApplication;
import com.miui.fliphome.apps.UserManagerCompat;
import com.miui.fliphome.common.FoldDisplayChangeListener;
import com.miui.fliphome.common.FoldDisplayChangeManager;
import com.miui.fliphome.gesture.BaseGestureImpl;
import com.miui.fliphome.presenter.ISystemEventPresenter;
import com.miui.fliphome.recents.RecentsModel;
import com.miui.fliphome.utils.CommonUtils;
import com.miui.fliphome.utils.Executors;
import com.miui.fliphome.utils.ReflectUtils;
import com.miui.fliphome.utils.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BroadcastManager implements FoldDisplayChangeListener {

    private static final String TAG = "BroadcastManager";

    private static final String ACTION_APPLICATION_MESSAGE_UPDATE =
            "android.intent.action.APPLICATION_MESSAGE_UPDATE";
    private static final String MIUI_REGION_CHANGED = "miui.intent.action.MIUI_REGION_CHANGED";
    private static final String MIUI_MONO_CHANGED = "action_monochrome_color_changed";

    private static final String EXTRA_APPLICATION_COMPONENT_NAME =
            "android.intent.extra.update_application_component_name";
    private static final String EXTRA_APPLICATION_MESSAGE_TEXT =
            "android.intent.extra.update_application_message_text";
    private static final String EXTRA_APPLICATION_MESSAGE_TEXT_BACKGROUND =
            "android.intent.extra.update_application_message_text_background";
    private static final String EXTRA_APPLICATION_MESSAGE_ICON_TILE =
            "android.intent.extra.update_application_message_icon_tile";
    private static final String EXTRA_APPLICATION_SHOW_CORNER =
            "miui.intent.extra.application_show_corner";

    /**
     * Registered listeners; add and remove only happen inside MAIN_EXECUTOR tasks, while the
     * notify helpers iterate it on whichever thread calls them.
     */
    private final List<ISystemEventPresenter> mSystemEventPresenterList =
            new ArrayList<>();

    /**
     * Read and written from the fold callback, the broadcast receiver and main-executor tasks;
     * starts as folded until the first real fold event differs.
     */
    private final AtomicBoolean mIsFolded = new AtomicBoolean(true);
    /**
     * Overwritten in the constructor from KeyguardManager, then by USER_PRESENT, keyguard gesture
     * broadcasts and setKeyguardLocked.
     */
    private boolean mIsKeyguardLocked = true;

    private boolean mIsStatusBarExpand = false;

    /**
     * True when this process's user is the running or foreground one; seeded by isUserRunning and
     * then recomputed on every user-switch broadcast.
     */
    private boolean mUserIdIsCurrentId;

    /**
     * Set to the inverse of isEnter when a keyguard gesture broadcast arrives.
     */
    private boolean mIsShouldShowGestureInKeyguard;

    /**
     * Seeded from the default display, then replaced by the value watchRotation returns and by
     * every rotation callback.
     */
    private int mRotation;

    public static final String ACTION_USER_SWITCHED = "android.intent.action.USER_SWITCHED";

    public static final String ACTION_HOME_CLEAR_APPLICATION_MESSAGE =
            "action_home_clear_application_message";

    /**
     * Value of the typeFrom extra on ACTION_FSG_STATE_CHANGE that reports status-bar expansion.
     */
    public static final String TYPE_FROM_STATUS_BAR_EXPANSION = "typefrom_status_bar_expansion";

    /**
     * Value of the typeFrom extra on ACTION_FSG_STATE_CHANGE that reports keyguard entry or exit.
     */
    public static final String TYPE_FROM_KEYGUARD = "typefrom_keyguard";

    public static final String EXTRA_APP_COMPONENT_NAME = "appComponentName";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_USER_HANDLE = "android.intent.extra.user_handle";

    /**
     * Carries a boolean isEnter extra and a typeFrom string extra, both read in the receiver.
     */
    public static final String ACTION_FSG_STATE_CHANGE = "com.android.systemui.fsgesture";

    /**
     * Supplies the accepted sender set and self-update item set used to filter message broadcasts,
     * and runs the message requests.
     */
    private final AppMessageHelper mAppMessageHelper = new AppMessageHelper();

    public BroadcastManager(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(
                Context.KEYGUARD_SERVICE);
        mIsKeyguardLocked = keyguardManager.isKeyguardLocked();
        // Each action added here has a matching branch in InnerBroadcastReceiver; an action added
        // without a branch is received and ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(ACTION_APPLICATION_MESSAGE_UPDATE);
        filter.addAction(Intent.ACTION_USER_UNLOCKED);
        filter.addAction(MIUI_REGION_CHANGED);
        filter.addAction(MIUI_MONO_CHANGED);
        filter.addAction(ACTION_FSG_STATE_CHANGE);
        filter.addAction(ACTION_USER_SWITCHED);
        filter.addAction(android.content.Intent.ACTION_MANAGED_PROFILE_AVAILABLE);
        filter.addAction(android.content.Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE);
        filter.addAction(ACTION_HOME_CLEAR_APPLICATION_MESSAGE);

        // Register for all users (-1), guarded by the internal permission
        UserHandle userHandle = new UserHandle(-1);
        // Registers through reflection with a null handler and the given permission string, so
        // only senders holding that permission can reach the receiver.
        ReflectUtils.callObjectMethod(FlipApplication.getInstance().getBaseContext(),
                Intent.class, "registerReceiverAsUser",
                new Class[]{BroadcastReceiver.class, UserHandle.class,
                        IntentFilter.class, String.class, Handler.class, int.class},
                new InnerBroadcastReceiver(), userHandle, filter,
                "miui.permission.USE_INTERNAL_GENERAL_API", null, 2);

        // The monitor reports fold changes back through onDisplayFoldChanged.
        new FoldDisplayChangeManager().addAndStartMonitor(this);
        if (context != null) {
            // Fallback value kept if the rotation watcher below fails with RemoteException.
            mRotation = context.getSystemService(WindowManager.class).getDefaultDisplay().getRotation();
        }
        try {
            // watchRotation both registers the watcher and returns the current rotation, so
            // mRotation is current from the start.
            mRotation = WindowManagerGlobal.getWindowManagerService().watchRotation(
                    new IRotationWatcher.Stub() {

                        @Override
                        public void onRotationChanged(int rotation) {
                            FLLog.d(TAG, "onRotationChanged: " + rotation);
                            mRotation = rotation;
                            // The task reads mRotation when it runs, so presenters get the latest
                            // value even if several callbacks arrive before it runs.
                            Executors.MAIN_EXECUTOR.execute(() -> mSystemEventPresenterList.forEach(
                                    presenter -> presenter.onRotationChanged(mRotation)));
                        }
                    }, 0);
            FLLog.i(TAG, "watchRotation: " + mRotation);
        } catch (RemoteException e) {
            FLLog.fe(TAG, "watchRotation error.", e);
        }
        mUserIdIsCurrentId = ((UserManager)context.getSystemService(Context.USER_SERVICE))
                .isUserRunning(Process.myUserHandle());
    }

    /**
     * Dispatches each registered action to the matching state update and notify helper.
     */
    private class InnerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                FLLog.fi(TAG, "ACTION_USER_PRESENT : " + mIsFolded.get());
                // USER_PRESENT only clears the lock while folded; when unfolded the flag and
                // presenters are left as they were.
                if (mIsFolded.get()) {
                    mIsKeyguardLocked = false;
                    notifyKeyguardLocked(mIsKeyguardLocked);
                }
            } else if (ACTION_APPLICATION_MESSAGE_UPDATE.equals(intent.getAction())) {
                onAppMessageUpdate(intent);
            } else if (Intent.ACTION_USER_UNLOCKED.equals(intent.getAction())) {
                FLLog.fi(TAG, "ACTION_USER_UNLOCKED: onTaskStackChangedBackground");
                RecentsModel.getInstance(context).onTaskStackChangedBackground();
            } else if (MIUI_REGION_CHANGED.equals(intent.getAction())) {
                notifyRegionChanged();
            } else if (MIUI_MONO_CHANGED.equals(intent.getAction())) {
                notifyMonochromeColorChanged();
            } else if (ACTION_FSG_STATE_CHANGE.equals(intent.getAction())) {
                // isEnter defaults to false; a missing or unknown typeFrom matches neither branch,
                // so nothing changes.
                boolean isEnter = intent.getBooleanExtra("isEnter", false);
                String typeFrom = intent.getStringExtra("typeFrom");
                FLLog.fi(TAG, "ACTION_FSG_STATE_CHANGE" + " typeFrom=" + typeFrom + ";isEnter=" + isEnter);
                if (TYPE_FROM_STATUS_BAR_EXPANSION.equals(typeFrom)) {
                    mIsStatusBarExpand = isEnter;
                    notifyStatusBarExpand(isEnter);
                } else if (TYPE_FROM_KEYGUARD.equals(typeFrom)) {
                    // Both keyguard cases mark the lock as set. With isEnter true while folded,
                    // presenters are told it is locked. With isEnter false while folded and the
                    // user current, the gesture implementation is adapted to the top activity
                    // instead, and the lock stays true until USER_PRESENT or setKeyguardLocked
                    // clears it.
                    mIsShouldShowGestureInKeyguard = !isEnter;
                    mIsKeyguardLocked = true;
                    if (mIsFolded.get() && isEnter) {
                        notifyKeyguardLocked(mIsKeyguardLocked);
                    } else if (mIsShouldShowGestureInKeyguard
                            && mIsFolded.get()
                            && mUserIdIsCurrentId) {
                        BaseGestureImpl baseGestureImpl =
                                FlipApplication.getInstance().getBaseGestureImpl();
                        if (baseGestureImpl != null) {
                            baseGestureImpl.adaptToTopActivity();
                        }
                    }
                }
            } else if (ACTION_USER_SWITCHED.equals(intent.getAction())) {
                // A missing extra gives -1, which never equals a real user identifier, so
                // mUserIdIsCurrentId becomes false.
                int userId = intent.getIntExtra(EXTRA_USER_HANDLE, -1);
                mUserIdIsCurrentId = userId == UserManagerCompat.getInstance()
                        .getUserIdentifier(Process.myUserHandle());
                FLLog.fi(TAG, "ACTION_USER_SWITCHED mUserIdIsCurrentId=" + mUserIdIsCurrentId);
                notifyUserSwitched(mUserIdIsCurrentId);
            } else if (android.content.Intent.ACTION_MANAGED_PROFILE_AVAILABLE.equals(
                    intent.getAction()) ||
                    android.content.Intent.ACTION_MANAGED_PROFILE_UNAVAILABLE.equals(
                            intent.getAction())) {
                FLLog.fi(TAG, "ACTION_MANAGED_PROFILE status is changed");
                notifyManagedProfileAvailableChanged(intent);
            } else if (ACTION_HOME_CLEAR_APPLICATION_MESSAGE.equals(intent.getAction())) {
                // Requires both a parsable component name and a non-negative user id; the update
                // is forwarded with null bar text, corner text and icon tile.
                ComponentName componentName = Utilities.reConstructComponentName(intent.getExtras().get(
                        EXTRA_APP_COMPONENT_NAME).toString());
                int userId = intent.getIntExtra(EXTRA_USER_ID, -1);
                if (componentName == null || userId < 0) return;
                notifyAppMessageUpdate(componentName, userId, null, null, null);
            }
        }
    }

    /**
     * Always asks the helper to refresh messages; only a first-time call also installs the
     * superscript count observer, so calling it with true more than once installs more observers.
     */
    public void requestUpdateMessages(boolean isFirstTime) {
        FLLog.fi(TAG, "requestUpdateMessages started isFirstTime" + isFirstTime);
        if (mAppMessageHelper == null) {
            FLLog.fi(TAG, "mAppMessageHelper is null when requestUpdateMessages");
            return;
        }
        mAppMessageHelper.requestUpdateMessages(isFirstTime);
        if (!isFirstTime) return;
        mAppMessageHelper.initSuperscriptCountObserver((pkg, result) -> {
            FLLog.fd(TAG, "onChange pkg=" + pkg + " result=" + result);
            // The result is a comma-separated pair. For example "3,5" gives bar text "3" and
            // corner text "5", while "0" gives null bar text (count not positive) and null corner
            // text (only one field).
            String[] counts = result.split(",");
            // The package-only component name has an empty class name, and the user argument is
            // this process's uid for its own user handle.
            notifyAppMessageUpdate(
                    new ComponentName(pkg, ""),
                    (int) UserManagerCompat.getInstance().getUidForUserHandle(Process.myUserHandle()),
                    !TextUtils.isEmpty(counts[0]) && Integer.parseInt(counts[0]) > 0
                            ? counts[0] : null,
                    counts.length > 1 ? counts[1] : null,
                    null);
        });
    }

    /**
     * The list add is posted to the main executor, but the current fold, rotation, keyguard and
     * user values are pushed synchronously on the caller's thread, so a new presenter starts from
     * the present state.
     */
    public void addSystemEventPresenter(ISystemEventPresenter systemEventPresenter) {
        Executors.MAIN_EXECUTOR.execute(() -> mSystemEventPresenterList.add(systemEventPresenter));
        systemEventPresenter.onDisplayFoldChanged(mIsFolded.get());
        systemEventPresenter.onRotationChanged(mRotation);
        systemEventPresenter.onKeyguardLocked(mIsKeyguardLocked);
        systemEventPresenter.onUserSwitched(mUserIdIsCurrentId);
    }

    /**
     * Removal is posted, so a notification already running on the main thread can still reach this
     * presenter.
     */
    public void removeSystemEventPresenter(ISystemEventPresenter systemEventPresenter) {
        Executors.MAIN_EXECUTOR.execute(() -> mSystemEventPresenterList.remove(systemEventPresenter));
    }

    /**
     * The notify helpers call presenters on the current thread rather than posting to the main
     * executor.
     */
    private void notifyKeyguardLocked(boolean isKeyguardLocked) {
        mSystemEventPresenterList.forEach(
                presenter -> presenter.onKeyguardLocked(isKeyguardLocked));
    }

    private void notifyUserSwitched(boolean userIdIsCurrentId) {
        mSystemEventPresenterList.forEach(presenter -> presenter.onUserSwitched(userIdIsCurrentId));
    }

    private void notifyStatusBarExpand(boolean isStatusBarExpand) {
        mSystemEventPresenterList.forEach(presenter -> presenter.onStatusBarExpand(
                isStatusBarExpand));
    }

    /**
     * Receives the self-update set so presenters can tell which items to keep when clearing.
     */
    private void notifyClearAllMessage(HashSet<String> selfUpdateItems) {
        mSystemEventPresenterList.forEach(presenter -> presenter.onClearAllAppMessage(selfUpdateItems));
    }

    /**
     * Null text and tile arguments are passed through unchanged to each presenter.
     */
    private void notifyAppMessageUpdate(ComponentName componentName, int userId, String barText,
                                        String cornerText, byte[] iconTile) {
        mSystemEventPresenterList.forEach(presenter -> presenter.onAppMessageUpdate(
                componentName, userId, barText, cornerText, iconTile));
    }

    private void notifyManagedProfileAvailableChanged(Intent intent) {
        for (ISystemEventPresenter systemEventPresenter : mSystemEventPresenterList) {
            systemEventPresenter.onManagedProfileChanged(intent);
        }
    }

    @Override
    public void onDisplayFoldChanged(int foldDisplayID, boolean isFlod) {
        if (mIsFolded.get() == isFlod) {
            return;
        }

        FLLog.fi(TAG, "onDisplayFoldChanged : " + isFlod);
        mIsFolded.set(isFlod);
        Executors.MAIN_EXECUTOR.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        mSystemEventPresenterList.forEach(
                                presenter -> presenter.onDisplayFoldChanged(mIsFolded.get()));
                    }
                });
    }

    private void notifyRegionChanged() {
        mSystemEventPresenterList.forEach(presenter -> presenter.onRegionChanged());
    }

    private void notifyMonochromeColorChanged() {
        mSystemEventPresenterList.forEach(presenter -> presenter.onMonochromeColorChanged());
    }

    private void onAppMessageUpdate(Intent intent) {
        // The sender package is read through reflection and decides whether the broadcast is
        // handled at all.
        String sender = ReflectUtils.callObjectMethod(intent, String.class,
                "getSender", new Class[]{});

        HashSet<String> selfUpdateItems = mAppMessageHelper.getSelfUpdateItems();
        final boolean isSelfUpdateItem = selfUpdateItems.contains(sender);

        // A broadcast is dropped unless its sender is accepted or is itself a self-update item.
        if (!mAppMessageHelper.getAcceptedSenders().contains(sender)
                && !isSelfUpdateItem) {
            FLLog.fi(TAG, "return:" + sender);
            return;
        }
        String appComponentName =
                intent.getStringExtra(EXTRA_APPLICATION_COMPONENT_NAME);
        String updateAppMessage =
                intent.getStringExtra(EXTRA_APPLICATION_MESSAGE_TEXT);
        FLLog.fi(TAG, "update " + appComponentName + " to " + updateAppMessage);
        long uid = UserManagerCompat.getInstance().getUidForUserHandle(Process.myUserHandle());
        ComponentName componentName = Utilities.reConstructComponentName(appComponentName);
        // A missing or unparsable component from a normal sender clears all messages. A
        // self-update sender never reaches a presenter here. For a package in the self-update set,
        // the update is forwarded only when the show-corner extra is explicitly false, since it
        // defaults to true.
        if (componentName == null && !isSelfUpdateItem) {
            notifyClearAllMessage(selfUpdateItems);
        } else if (!isSelfUpdateItem && !(selfUpdateItems.contains(componentName.getPackageName())
                && intent.getBooleanExtra(EXTRA_APPLICATION_SHOW_CORNER, true))) {
            // The user extra defaults to this process's uid, and a negative value is also replaced
            // by it.
            int userId = intent.getIntExtra(EXTRA_USER_ID, (int) uid);
            notifyAppMessageUpdate(componentName, userId < 0 ? (int) uid : userId,
                    intent.getStringExtra(EXTRA_APPLICATION_MESSAGE_TEXT),
                    intent.getStringExtra(EXTRA_APPLICATION_MESSAGE_TEXT_BACKGROUND),
                    intent.getByteArrayExtra(EXTRA_APPLICATION_MESSAGE_ICON_TILE));
        }
    }

    /**
     * Returns a boxed Boolean built from the atomic flag, so the result is never null.
     */
    public Boolean isFolded() {
        return mIsFolded.get();
    }

    public int getRotation() {
        return mRotation;
    }

    public boolean isKeyguardLocked() {
        return mIsKeyguardLocked;
    }

    /**
     * Notifies presenters only on an actual change, so repeating the current value does nothing.
     */
    public void setKeyguardLocked(boolean keyguardLocked) {
        if (mIsKeyguardLocked != keyguardLocked) {
            mIsKeyguardLocked = keyguardLocked;
            notifyKeyguardLocked(mIsKeyguardLocked);
            FLLog.fi(TAG, "android.intent.action.USER_PRESENT broadcast slow");
        }
    }

    public boolean isStatusBarExpand() {
        return mIsStatusBarExpand;
    }

    /**
     * Returns whether this process's user is the current one, not whether a switch happened.
     */
    public boolean isUserSwitched() {
        return mUserIdIsCurrentId;
    }

    /**
     * True after the keyguard gesture broadcast reported leaving the keyguard, false after
     * entering it.
     */
    public boolean isShouldShowGestureInKeyguard() {
        return mIsShouldShowGestureInKeyguard;
    }
}
