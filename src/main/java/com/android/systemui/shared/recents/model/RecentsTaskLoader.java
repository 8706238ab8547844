package com.android.systemui.shared.recents.model;

import android.app.ActivityManager;
import android.app.AppGlobals;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.android.systemui.shared.recents.system.ITaskSnapshot;
import com.android.systemui.shared.recents.system.ProcessManagerWrapper;
import com.android.systemui.shared.recents.system.TaskSnapshotManager;
import com.android.systemui.shared.recents.utilities.Graphics;
import com.miui.fliphome.gesture.wrapper.ActivityManagerWrapper;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads and caches the titles, icons and thumbnails of recent tasks. Thumbnails of packages in the
 * privacy set are stored blurred.
 */
public class RecentsTaskLoader {
    private static final String TAG = "RecentsTaskLoader";
    /** Strong enough that the content cannot be read; Graphics downsamples above 25. */
    private static final int PRIVACY_BLUR_RADIUS = 100;
    /** From this svelte level on, thumbnails are not kept in the cache. */
    private static final int SVELTE_DISABLE_CACHE = 3;

    private final Context mContext;
    private final PackageManager mPackageManager;
    private final int mMaxThumbnailCacheSize;
    private final int mSvelteLevel;
    private final LruCache<Task.TaskKey, ThumbnailData> mThumbnailCache;
    private final LruCache<Task.TaskKey, Drawable> mIconCache;
    private final LruCache<Task.TaskKey, String> mTitleCache;
    private final LruCache<Task.TaskKey, String> mContentDescriptionCache;
    private volatile HashSet<String> mThumbnailBlurPkgs = new HashSet<>();
    private final ExecutorService mLoadExecutor = Executors.newSingleThreadExecutor(
            r -> new Thread(r, "RecentsTaskLoader"));
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mDefaultTaskBarBackgroundColor;
    private int mDefaultTaskViewBackgroundColor;

    public RecentsTaskLoader(Context context, int maxThumbnailCacheSize, int maxIconCacheSize,
            int svelteLevel, int deviceLevel) {
        mContext = context;
        mPackageManager = context.getPackageManager();
        mMaxThumbnailCacheSize = maxThumbnailCacheSize;
        mSvelteLevel = svelteLevel;
        mThumbnailCache = new LruCache<>(Math.max(1, maxThumbnailCacheSize));
        mIconCache = new LruCache<>(Math.max(1, maxIconCacheSize));
        // Titles are small; keep as many as icons and thumbnails together.
        mTitleCache = new LruCache<>(Math.max(1, maxIconCacheSize + maxThumbnailCacheSize));
        mContentDescriptionCache = new LruCache<>(Math.max(1, maxIconCacheSize + maxThumbnailCacheSize));
        Log.d(TAG, "thumbnails " + maxThumbnailCacheSize + ", icons " + maxIconCacheSize
                + ", svelte " + svelteLevel + ", device level " + deviceLevel);
    }

    public void setDefaultColors(int defaultTaskBarBackgroundColor, int defaultTaskViewBackgroundColor) {
        mDefaultTaskBarBackgroundColor = defaultTaskBarBackgroundColor;
        mDefaultTaskViewBackgroundColor = defaultTaskViewBackgroundColor;
    }

    public int getThumbnailCacheSize() {
        return mMaxThumbnailCacheSize;
    }

    public RecentsTaskLoadPlan createLoadPlan(Context context) {
        return new RecentsTaskLoadPlan(context);
    }

    /** Builds the plan's stack, reading the raw tasks first if the plan has none. */
    public void preloadTasks(RecentsTaskLoadPlan plan, int runningTaskId) {
        plan.preloadPlan(this, runningTaskId);
    }

    /** Refreshes the locked and privacy state of the tasks already in the plan. */
    public void updateTasks(RecentsTaskLoadPlan plan) {
        TaskStack stack = plan.getTaskStack();
        if (stack == null) {
            return;
        }
        for (Task task : stack.computeAllTasksList()) {
            updateTaskState(task);
        }
    }

    /** Preloads the plan if it has no tasks yet, then loads what opts asks for. */
    public void loadTasks(Context context, RecentsTaskLoadPlan plan, RecentsTaskLoadPlan.Options opts) {
        if (opts == null) {
            throw new IllegalArgumentException("Requires load options");
        }
        if (!plan.hasTasks()) {
            preloadTasks(plan, opts.runningTaskId);
        }
        plan.executePlan(opts, this);
    }

    /** Sets the locked state and the privacy blur flag from the current system state. */
    void updateTaskState(Task task) {
        if (task.hasMultipleTasks()) {
            task.isLocked = isLocked(task.cti1Key) && isLocked(task.cti2Key);
            task.isBlurThumbnail = isBlurKey(task.cti1Key) || isBlurKey(task.cti2Key);
        } else {
            task.isLocked = isLocked(task.key);
            task.isBlurThumbnail = isBlurKey(task.key);
        }
    }

    private static boolean isLocked(Task.TaskKey key) {
        String pkg = key.getPackageName();
        return pkg != null && ProcessManagerWrapper.isLockedApplication(pkg, key.userId);
    }

    private boolean isBlurKey(Task.TaskKey key) {
        String pkg = key.getPackageName();
        return pkg != null && mThumbnailBlurPkgs.contains(pkg);
    }

    /** Replaces the privacy set; cached thumbnails are dropped so they are reloaded as needed. */
    public void setThumbnailBlurPkgSet(HashSet<String> pkgs) {
        mThumbnailBlurPkgs = pkgs != null ? new HashSet<>(pkgs) : new HashSet<>();
        mThumbnailCache.evictAll();
    }

    /**
     * The package being cast to another screen. The stock framework does not report it, so this
     * is null.
     */
    public String getScreenPkg() {
        return null;
    }

    /** The title: the task's own label, else the activity label. */
    String getAndUpdateActivityTitle(Task.TaskKey key, ActivityManager.TaskDescription td) {
        if (td != null && !TextUtils.isEmpty(td.getLabel())) {
            return td.getLabel();
        }
        String title = mTitleCache.get(key);
        if (title == null) {
            ActivityInfo info = getActivityInfo(key);
            title = info != null ? ActivityManagerWrapper.getInstance().getBadgedActivityLabel(info, key.userId) : "";
            if (title == null) {
                title = "";
            }
            mTitleCache.put(key, title);
        }
        return title;
    }

    /** The spoken description: app label, then activity label when it differs. */
    String getAndUpdateContentDescription(Task.TaskKey key) {
        String description = mContentDescriptionCache.get(key);
        if (description == null) {
            ActivityInfo info = getActivityInfo(key);
            description = info != null
                    ? ActivityManagerWrapper.getInstance().getBadgedContentDescription(info, key.userId) : "";
            mContentDescriptionCache.put(key, description);
        }
        return description;
    }

    /** The activity icon, badged for its user; null when the activity is gone. */
    Drawable getAndUpdateIcon(Task.TaskKey key) {
        Drawable icon = mIconCache.get(key);
        if (icon == null) {
            ActivityInfo info = getActivityInfo(key);
            if (info == null) {
                return null;
            }
            icon = mPackageManager.getUserBadgedIcon(info.loadIcon(mPackageManager), UserHandle.of(key.userId));
            mIconCache.put(key, icon);
        }
        return icon;
    }

    private ActivityInfo getActivityInfo(Task.TaskKey key) {
        ComponentName component = key.getComponent();
        if (component == null) {
            return null;
        }
        try {
            return AppGlobals.getPackageManager().getActivityInfo(component, 0, key.userId);
        } catch (Exception e) {
            Log.w(TAG, "getActivityInfo failed for " + component, e);
            return null;
        }
    }

    /** The cached thumbnail, else a fresh snapshot, which is then cached. Blocks on a binder call. */
    ThumbnailData getAndUpdateThumbnail(Task.TaskKey key) {
        ThumbnailData cached = mThumbnailCache.get(key);
        if (cached != null) {
            return cached;
        }
        HashSet<String> blurPkgs = mThumbnailBlurPkgs;
        ITaskSnapshot snapshot = TaskSnapshotManager.createTaskSnapshotCompatWithTaskKey(key);
        // The info must be read before the bitmap, which closes the snapshot buffer.
        TaskThumbnailInfo info = snapshot.getTaskThumbnailInfo();
        Bitmap bitmap = snapshot.getBitmap();
        if (bitmap == null) {
            return null;
        }
        String pkg = key.getPackageName();
        boolean blurred = pkg != null && blurPkgs.contains(pkg);
        if (blurred) {
            bitmap = blur(bitmap);
        }
        ThumbnailData data = new ThumbnailData(info, bitmap);
        if (mSvelteLevel < SVELTE_DISABLE_CACHE) {
            mThumbnailCache.put(key, data);
            if (mThumbnailBlurPkgs != blurPkgs) {
                // The privacy set changed during the load; drop the entry so it is reloaded.
                mThumbnailCache.remove(key);
            }
        }
        if (!blurred && isBlurKey(key)) {
            data = new ThumbnailData(info, blur(bitmap));
        }
        return data;
    }

    private Bitmap blur(Bitmap bitmap) {
        // Hardware bitmaps cannot be read back, so blur a software copy.
        Bitmap source = bitmap.getConfig() == Bitmap.Config.HARDWARE
                ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : bitmap;
        try {
            return Graphics.fastBlur(mContext, source, PRIVACY_BLUR_RADIUS);
        } catch (Exception e) {
            Log.e(TAG, "blur failed", e);
            return source;
        }
    }

    /**
     * Gives the task its thumbnails through its callbacks: at once when they are cached, else
     * after loading them in the background.
     */
    public void loadTaskData(Task task) {
        Task.TaskKey first = task.hasMultipleTasks() ? task.cti1Key : task.key;
        ThumbnailData data = mThumbnailCache.get(first);
        ThumbnailData second = task.hasMultipleTasks() ? mThumbnailCache.get(task.cti2Key) : null;
        if (data != null && (!task.hasMultipleTasks() || second != null)) {
            notifyLoaded(task, data, second);
            return;
        }
        mLoadExecutor.execute(() -> {
            ThumbnailData loaded = getAndUpdateThumbnail(first);
            ThumbnailData secondLoaded = task.hasMultipleTasks() ? getAndUpdateThumbnail(task.cti2Key) : null;
            if (task.icon == null) {
                task.icon = getAndUpdateIcon(first);
            }
            mMainHandler.post(() -> notifyLoaded(task, loaded, secondLoaded));
        });
    }

    private static void notifyLoaded(Task task, ThumbnailData data, ThumbnailData second) {
        task.notifyTaskDataLoaded(data != null ? data.thumbnail : null, data != null ? data.thumbnailInfo : null,
                second != null ? second.thumbnail : null, second != null ? second.thumbnailInfo : null);
    }

    public void unloadTaskData(Task task) {
        task.notifyTaskDataUnloaded();
    }

    /** Forgets everything cached for the task; optionally tells its views. */
    public void deleteTaskData(Task task, boolean notifyTaskDataUnloaded) {
        for (Task.TaskKey key : new Task.TaskKey[] {task.key, task.cti1Key, task.cti2Key}) {
            if (key != null) {
                mThumbnailCache.remove(key);
                mIconCache.remove(key);
                mTitleCache.remove(key);
                mContentDescriptionCache.remove(key);
            }
        }
        if (notifyTaskDataUnloaded) {
            task.notifyTaskDataUnloaded();
        }
    }

    /**
     * Blurs a new snapshot of one task of the entry in the background, caches it and shows it.
     */
    public void updateBlurThumbnail(Context context, Task task, Task.TaskKey taskKey, Bitmap snapshot,
            TaskThumbnailInfo info) {
        if (snapshot == null) {
            return;
        }
        mLoadExecutor.execute(() -> {
            ThumbnailData data = new ThumbnailData(info, blur(snapshot));
            mThumbnailCache.put(taskKey, data);
            mMainHandler.post(() -> {
                if (task.hasMultipleTasks() && taskKey.equals(task.cti2Key)) {
                    task.notifyTaskDataLoaded(task.thumbnail, task.thumbnailInfo, data.thumbnail, data.thumbnailInfo);
                } else {
                    task.notifyTaskDataLoaded(data.thumbnail, data.thumbnailInfo, task.secondThumbnail,
                            task.secondThumbnailInfo);
                }
            });
        });
    }

    public void removeThumbnailCache(Task.TaskKey key) {
        if (key != null) {
            mThumbnailCache.remove(key);
        }
    }

    public void removeThumbnailCache(int taskId) {
        removeById(mThumbnailCache, taskId);
    }

    public void removeTitleCache(int taskId) {
        removeById(mTitleCache, taskId);
        removeById(mContentDescriptionCache, taskId);
    }

    public void removeIconCache(int taskId) {
        removeById(mIconCache, taskId);
    }

    private static <V> void removeById(LruCache<Task.TaskKey, V> cache, int taskId) {
        for (Map.Entry<Task.TaskKey, V> entry : cache.snapshot().entrySet()) {
            if (entry.getKey().id == taskId) {
                cache.remove(entry.getKey());
            }
        }
    }

    /** Icons follow the theme. */
    public void onThemeChanged() {
        mIconCache.evictAll();
    }

    /** Titles follow the language. */
    public void onLanguageChange() {
        mTitleCache.evictAll();
        mContentDescriptionCache.evictAll();
    }

    /** An updated or removed package may have new labels and icons. */
    public void onPackagesChanged(String packageName) {
        for (LruCache<Task.TaskKey, ?> cache : new LruCache[] {mIconCache, mTitleCache, mContentDescriptionCache}) {
            for (Task.TaskKey key : cache.snapshot().keySet()) {
                if (TextUtils.equals(packageName, key.getPackageName())) {
                    cache.remove(key);
                }
            }
        }
    }
}
