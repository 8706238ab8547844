/*
 * Asks the activity task service to "pause advanced" the given running tasks when the launched
 * package is on a fixed list and music is playing, and later undoes that. Both setPauseAdvanced
 * and unSetPauseAdvanced post their work to the UI-thread handler, so every check and update of
 * the static flag sIsSetPauseAdvanced runs on one thread in posting order. The flag pairs each
 * service set with at most one service unset.
 */
package com.miui.fliphome.utils;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.hideapi.ActivityTaskManagerExpose;
import com.miui.fliphome.FlipApplication;

import java.util.Arrays;
import java.util.List;

public class PauseAdvancedHelper {
    private static final String TAG = "PauseAdvancedHelper";
    /**
     * Exact package names; needPauseAdvance compares whole strings, so a package absent from this
     * list never reaches the service.
     */
    private static final List<String> NEED_PAUSE_ADVANCED_LIST = Arrays.asList(
            "com.ss.android.ugc.aweme",
            "com.kuaishou.nebula",
            "com.smile.gifmaker",
            "com.ss.android.ugc.aweme.lite",
            "com.tencent.qqlive",
            "com.ss.android.article.video",
            "com.ss.android.article.news",
            "com.youku.phone",
            "com.baidu.haokan",
            "com.qiyi.video.lite",
            "com.sohu.sohuvideo",
            "com.tencent.weishi",
            "com.hunantv.imgo.activity",
            "com.cmcc.cmvideo",
            "com.xunmeng.pinduoduo",
            "com.sina.weibo",
            "com.sina.news");

    private static boolean sIsSetPauseAdvanced = false;

    private static boolean needPauseAdvance(String packageName) {
        // A null or empty name yields false before the list is consulted.
        boolean needPauseAdvance = !TextUtils.isEmpty(packageName) && NEED_PAUSE_ADVANCED_LIST.contains(packageName);
        Log.d(TAG, "needPauseAdvance=" + needPauseAdvance + ", packageName=" + packageName);
        return needPauseAdvance;
    }

    public static void setPauseAdvanced(String packageName, int[] runningTaskIds, boolean sendUserLeaveHint) {
        if (!needPauseAdvance(packageName)) {
            return;
        }

        UiThreadHelper.getHandler(FlipApplication.getInstance()).post(() -> {
            AudioManager audioManager = (AudioManager) FlipApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            boolean isMusicActive = audioManager.isMusicActive();
            // Reads runningTaskIds[0] even for logging, so the array must hold at least one
            // element or the posted task throws.
            Log.d(TAG, "setPauseAdvanced isMusicActive=" + isMusicActive + ", mIsSetPauseAdvanced=" + sIsSetPauseAdvanced + ", runningTaskIds=" + runningTaskIds[0]);
            if (isMusicActive) {
                // The flag is still true from an earlier set that was never undone, so this call
                // clears that state with resume false instead of setting again.
                if (!sIsSetPauseAdvanced) {
                    ActivityTaskManagerExpose.getService().invokeSetPauseAdvanced(runningTaskIds, sendUserLeaveHint);
                    sIsSetPauseAdvanced = true;
                } else {
                    // 意外情况，上一次没有把sIsSetPauseAdvanced恢复归位
                    unSetPauseAdvanced(false);
                }
            }
        });
    }

    public static void unSetPauseAdvanced(boolean resume) {
        Log.d(TAG, "unSetPauseAdvanced resume = " + resume);

        UiThreadHelper.getHandler(FlipApplication.getInstance()).post(() -> {
            Log.d(TAG, "unSetPauseAdvanced resume=" + resume + ", mIsSetPauseAdvanced=" + sIsSetPauseAdvanced);
            // The service is only called while a set is outstanding, so a second unset in a row
            // does nothing beyond logging.
            if (sIsSetPauseAdvanced) {
                ActivityTaskManagerExpose.getService().unSetPauseAdvanced(resume);
                sIsSetPauseAdvanced = false;
            }
        });
    }
}
