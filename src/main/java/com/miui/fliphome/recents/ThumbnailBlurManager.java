/*
 * Keeps the recents task loader's set of packages with blurred thumbnails in line with a system
 * setting that stores them as one comma-separated string. On construction the string is produced
 * by execParallel: it either seeds the setting with a default list from resources or reads it. The
 * string is then converted to a set and handed to the task loader. A content observer on the same
 * key repeats that conversion whenever the setting changes. An event bus subscription re-runs the
 * observer shortly after the security center package's data is cleared.
 */
package com.miui.fliphome.recents;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.MiuiSettings;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.miui.fliphome.R;
import com.miui.fliphome.common.StaticCommon;
import com.miui.fliphome.common.messages.PackageDataClearMessage;
import com.miui.fliphome.utils.AsyncTaskExecutorHelper;
import com.miui.fliphome.utils.MiuiSettingsUtils;
import com.miui.fliphome.utils.ReflectUtils;
import com.miui.fliphome.utils.Utilities;

import java.util.Arrays;
import java.util.HashSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThumbnailBlurManager {

    /**
     * Setting key read by reflection from a MiuiSettings.System static field; every read, write
     * and observer URI in this class uses it.
     */
    private static final String RECENTS_PRIVACY_THUMBNAIL_BLUR_KEY = (String) ReflectUtils.getStaticFieldValue(MiuiSettings.System.class, "MIUI_RECENTS_PRIVACY_THUMBNAIL_BLUR", String.class);


    private static final String TAG = "Recents_ThumbnailBlurManager";
    private ContentObserver mThumbnailBlurObserver;
    private Context mContext;
    private Handler mHandler;

    public ThumbnailBlurManager(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;

        // The first callback yields the stored or seeded string, and the second turns it into a
        // set for the task loader.
        AsyncTaskExecutorHelper.execParallel(
                v -> initThumbnailBlur(),
                pkgBlurStr -> RecentsModel.getInstance(mContext).getTaskLoader().setThumbnailBlurPkgSet(convertStringToSet(pkgBlurStr)),
                null
        );
        // Registered so that later edits of the setting reach the task loader without another
        // construction.
        registerThumbnailBlurResolver();
        // Without this registration onMessageEvent never receives PackageDataClearMessage.
        AsyncTaskExecutorHelper.getEventBus().register(this);
    }

    private String initThumbnailBlur() {
        boolean provisioned = Utilities.isProvisioned(mContext);
        boolean firstEnterSecondSpace = Utilities.isFirstEnterSecondSpace(mContext);
        Log.d(TAG, "initThumbnailBlur:" + !provisioned + "," + firstEnterSecondSpace);
        // Before provisioning, or on first entry into the second space, the default list is
        // written into the setting and returned; otherwise the stored value is returned, which may
        // be null or empty and then becomes an empty set.
        return (!provisioned || firstEnterSecondSpace) ? addDefalutBlurToSetting() : loadBlurPackagesFromSetting();
    }

    private String addDefalutBlurToSetting() {
        String[] defaultPkgs = mContext.getResources().getStringArray(R.array.recents_thumbnail_blur_white_pkgs);
        // Building a HashSet drops duplicate defaults, so the joined order follows the set's
        // iteration order, not the resource order.
        String defaultPkgStr = convertSetToString(new HashSet<>(Arrays.asList(defaultPkgs)));
        MiuiSettingsUtils.putStringToSystem(mContext.getContentResolver(), RECENTS_PRIVACY_THUMBNAIL_BLUR_KEY, defaultPkgStr);
        return defaultPkgStr;
    }

    private String loadBlurPackagesFromSetting() {
        return MiuiSettings.System.getString(mContext.getContentResolver(), RECENTS_PRIVACY_THUMBNAIL_BLUR_KEY);
    }

    private void registerThumbnailBlurResolver() {
        if (mThumbnailBlurObserver == null) {
            mThumbnailBlurObserver = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    Log.d(TAG, "ThumbnailBlurObserver onChange");
                    // Unlike the initial load, this read is made for the current user id held in
                    // StaticCommon.
                    String packageSet = MiuiSettings.System.getStringForUser(
                            mContext.getContentResolver(),
                            RECENTS_PRIVACY_THUMBNAIL_BLUR_KEY,
                            StaticCommon.sUserHandleCurrentUserId);
                    RecentsModel.getInstance(mContext).getTaskLoader().setThumbnailBlurPkgSet(convertStringToSet(packageSet));
                }
            };
        }
        // notifyForDescendants is false, so only this exact setting URI triggers onChange.
        mContext.getContentResolver().registerContentObserver(Settings.System.getUriFor(RECENTS_PRIVACY_THUMBNAIL_BLUR_KEY),
                false,	//observe one KEY
                mThumbnailBlurObserver);
    }

    /**
     * 将HashSet里边的信息组成以“,”分隔的String
     */
    public static String convertSetToString(HashSet<String> set) {
        // Null or empty input gives "", which convertStringToSet maps back to an empty set.
        if (set == null || set.size() == 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (String str : set) {
            // Empty entries are skipped, so {"a", "", "b"} yields "a,b" or "b,a" depending on set
            // order.
            if (!TextUtils.isEmpty(str)) {
                stringBuilder.append(str + ",");
            }
        }

        // Needed when every entry was empty: the builder is then empty and deleteCharAt(-1) would
        // throw.
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);//去掉最后一个","
        }
        return stringBuilder.toString();
    }

    /**
     * 将String（以“,”分隔)转化为HashSet里边的信息
     */
    static HashSet<String> convertStringToSet(String data) {
        // Null and "" both give a new empty set, never null.
        if (TextUtils.isEmpty(data)) {
            return new HashSet<>();
        }
        // split without a limit drops trailing empty pieces but keeps inner ones: "a,,b," gives
        // "a", "", "b"; repeats such as "a,a" collapse to one entry.
        String[] dataArray = data.split(",");

        HashSet<String> set = new HashSet<>();
        for (String str : dataArray) {
            if (!set.contains(str)) {
                set.add(str);
            }
        }
        return set;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PackageDataClearMessage msg) {
        // Runs on the main thread; the observer is re-run after 100 ms on mHandler to re-read the
        // setting for the current user, and nothing happens if the observer was never created.
        if ("com.miui.securitycenter".equals(msg.getPackageName()) && mThumbnailBlurObserver != null) {
            //delay 100ms before re-reading the setting
            mHandler.postDelayed(() -> mThumbnailBlurObserver.onChange(false), 100);
        }
    }
}
