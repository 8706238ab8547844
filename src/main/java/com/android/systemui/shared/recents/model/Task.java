package com.android.systemui.shared.recents.model;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.android.wm.shell.util.StagedSplitBounds;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One entry of the recents list. It is a single task, or a split-screen pair whose halves are
 * cti1Key (left or top) and cti2Key (right or bottom); key is then the first half's key.
 */
public class Task {

    /** Views that show a task get its loaded data and state changes through these. */
    public interface TaskCallbacks {
        void onLockedChanged(boolean locked);

        void onTaskDataLoaded(Task task, TaskThumbnailInfo thumbnailInfo);

        void onTaskDataLoaded(Task task, TaskThumbnailInfo thumbnailInfo, TaskThumbnailInfo secondThumbnailInfo);

        void onTaskDataUnloaded();

        void onTaskStackIdChanged();
    }

    /** Identifies one task; equal keys have the same task id and user. */
    public static class TaskKey {
        public final int id;
        public final int windowingMode;
        public final Intent baseIntent;
        public final int userId;
        public long lastActiveTime;
        /** The activity on top of the task; may be null. */
        public ComponentName topActivity;
        /** The task is shown on another device. */
        public boolean isWorldCirculate;
        /** The task holds a video-call camera. */
        public boolean isVtCamera;

        public TaskKey(int id, int windowingMode, Intent baseIntent, int userId, long lastActiveTime) {
            this.id = id;
            this.windowingMode = windowingMode;
            this.baseIntent = baseIntent;
            this.userId = userId;
            this.lastActiveTime = lastActiveTime;
        }

        /** The base intent's component; null when the intent names none. */
        public ComponentName getComponent() {
            return baseIntent != null ? baseIntent.getComponent() : null;
        }

        /** The package of the base component, else of the top activity, else null. */
        public String getPackageName() {
            ComponentName component = getComponent();
            if (component != null) {
                return component.getPackageName();
            }
            if (baseIntent != null && baseIntent.getPackage() != null) {
                return baseIntent.getPackage();
            }
            return topActivity != null ? topActivity.getPackageName() : null;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TaskKey)) {
                return false;
            }
            TaskKey other = (TaskKey) o;
            return id == other.id && userId == other.userId;
        }

        @Override
        public int hashCode() {
            return 31 * id + userId;
        }

        @Override
        public String toString() {
            return "t" + id + ", u" + userId + ", m" + windowingMode + ", " + getComponent();
        }
    }

    public TaskKey key;
    /** The halves of a split pair; both null for a single task. */
    public TaskKey cti1Key;
    public TaskKey cti2Key;
    public StagedSplitBounds stagedSplitBounds;

    public ActivityManager.TaskDescription taskDescription;
    public String title;
    public String titleDescription;
    public String cti1TitleDescription;
    public String cti2TitleDescription;
    public Drawable icon;
    public Drawable secondIcon;
    public Bitmap thumbnail;
    public Bitmap secondThumbnail;
    public TaskThumbnailInfo thumbnailInfo;
    public TaskThumbnailInfo secondThumbnailInfo;
    /** Task bounds, set for freeform tasks; may be null. */
    public Rect bounds;

    /** The task's app is locked against being cleaned. */
    public boolean isLocked;
    /** The task was running when recents opened. */
    public boolean isLaunchTarget;
    /** The app needs an unlock before it opens. */
    public boolean isAccessLocked;
    /** Its thumbnails are blurred for privacy. */
    public boolean isBlurThumbnail;
    /** The entry is kept in the list but not shown. */
    public boolean isNeedHide;

    private final ArrayList<TaskCallbacks> mCallbacks = new ArrayList<>();

    public Task(TaskKey key) {
        this.key = key;
    }

    /** A split pair; key is the first half. */
    public Task(TaskKey cti1Key, TaskKey cti2Key, StagedSplitBounds splitBounds) {
        this.key = cti1Key;
        this.cti1Key = cti1Key;
        this.cti2Key = cti2Key;
        this.stagedSplitBounds = splitBounds;
    }

    public void addCallback(TaskCallbacks cb) {
        if (!mCallbacks.contains(cb)) {
            mCallbacks.add(cb);
        }
    }

    public void removeCallback(TaskCallbacks cb) {
        mCallbacks.remove(cb);
    }

    public boolean hasMultipleTasks() {
        return cti1Key != null && cti2Key != null;
    }

    public boolean useMultipleThumbnail() {
        return hasMultipleTasks() && stagedSplitBounds != null;
    }

    public boolean isFreeformTask() {
        return key != null && key.windowingMode == 5;
    }

    /** Protected tasks survive clear-all. */
    public boolean isProtected() {
        return isLocked;
    }

    public boolean isNeedHide() {
        return isNeedHide;
    }

    public boolean isBlurThumbnail() {
        return isBlurThumbnail;
    }

    /** A blurred thumbnail also gets the cover drawn over it. */
    public boolean isCoverThumbnail() {
        return isBlurThumbnail;
    }

    public boolean showPrivacyProtectIcon() {
        return isBlurThumbnail;
    }

    /** True when taskId is this task, or either half of this pair. */
    public boolean isSameTaskFromId(int taskId) {
        return (key != null && key.id == taskId) || isMultiPrimaryTask(taskId) || isMultiSecondTask(taskId);
    }

    public boolean isMultiPrimaryTask(int taskId) {
        return hasMultipleTasks() && cti1Key.id == taskId;
    }

    public boolean isMultiSecondTask(int taskId) {
        return hasMultipleTasks() && cti2Key.id == taskId;
    }

    /** The other half of the pair holding taskId, or -1. */
    public int getAnotherMultiTaskId(int taskId) {
        if (isMultiPrimaryTask(taskId)) {
            return cti2Key.id;
        }
        if (isMultiSecondTask(taskId)) {
            return cti1Key.id;
        }
        return -1;
    }

    /** The key of taskId within this entry, or null when it is not part of it. */
    public TaskKey getTaskKey(int taskId) {
        if (isMultiPrimaryTask(taskId)) {
            return cti1Key;
        }
        if (isMultiSecondTask(taskId)) {
            return cti2Key;
        }
        return key != null && key.id == taskId ? key : null;
    }

    /** The top activity, falling back to the base component; may be null. */
    public ComponentName getTopComponent() {
        if (key == null) {
            return null;
        }
        return key.topActivity != null ? key.topActivity : key.getComponent();
    }

    /**
     * The left or top task's share of the pair: of the height when vertical is true, else of the
     * width. 0.5 without split bounds.
     */
    public float getLeftOrTopPercent(boolean vertical) {
        if (stagedSplitBounds == null) {
            return 0.5f;
        }
        return vertical ? stagedSplitBounds.topTaskPercent : stagedSplitBounds.leftTaskPercent;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    /** Tells the callbacks about the current locked state. */
    public void onLockedChange() {
        for (int i = mCallbacks.size() - 1; i >= 0; i--) {
            mCallbacks.get(i).onLockedChanged(isLocked);
        }
    }

    /** Stores the loaded data and hands it to the callbacks. */
    public void notifyTaskDataLoaded(Bitmap thumbnail, TaskThumbnailInfo info, Bitmap secondThumbnail,
            TaskThumbnailInfo secondInfo) {
        this.thumbnail = thumbnail;
        this.thumbnailInfo = info;
        this.secondThumbnail = secondThumbnail;
        this.secondThumbnailInfo = secondInfo;
        for (int i = mCallbacks.size() - 1; i >= 0; i--) {
            if (hasMultipleTasks()) {
                mCallbacks.get(i).onTaskDataLoaded(this, info, secondInfo);
            } else {
                mCallbacks.get(i).onTaskDataLoaded(this, info);
            }
        }
    }

    /** Drops the bitmaps and tells the callbacks. */
    public void notifyTaskDataUnloaded() {
        thumbnail = null;
        secondThumbnail = null;
        for (int i = mCallbacks.size() - 1; i >= 0; i--) {
            mCallbacks.get(i).onTaskDataUnloaded();
        }
    }

    public String printDetail() {
        StringBuilder sb = new StringBuilder("Task{").append(key);
        if (hasMultipleTasks()) {
            sb.append(" pair=[").append(cti1Key).append(" | ").append(cti2Key).append(']');
        }
        return sb.append(" title=").append(title).append(" locked=").append(isLocked)
                .append(" launchTarget=").append(isLaunchTarget).append(" blur=").append(isBlurThumbnail)
                .append(" hasThumbnail=").append(thumbnail != null).append('}').toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Task)) {
            return false;
        }
        Task other = (Task) o;
        return Objects.equals(key, other.key) && Objects.equals(cti2Key, other.cti2Key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, cti2Key);
    }

    @Override
    public String toString() {
        return "[" + key + "] " + title;
    }
}
