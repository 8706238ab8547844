/*
 * Sends analytics events through the OneTrack SDK. A static Configuration is built once: APP mode,
 * exception catching on, automatic activity tracking off and the custom privacy policy off. init
 * creates the SDK instance from it, turns off debug and test modes and allows network access.
 * track forwards each key and parameter map unchanged to that instance.
 */
package com.miui.fliphome.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;

import java.util.Map;

public class OneTrackHelper implements ITrackHelper {

    public static final String TAG = "OneTrackHelper";

    /**
     * Static and shared by all instances. track dereferences it, so init must run first;
     * TrackController forwards only after init has returned.
     */
    private static OneTrack mOneTrack;
    /**
     * The same flag drives both debug mode and test mode in init.
     */
    private static final Boolean DEBUG = false;

    private static final String APP_ID = "YOUR_ONETRACK_APP_ID";
    private static final String CHANNEL = "com.miui.fliphome";
    private static final Configuration CONFIGURATION = new Configuration.Builder()
            .setAppId(APP_ID)
            .setChannel(CHANNEL)
            .setMode(OneTrack.Mode.APP)
            .setExceptionCatcherEnable(true)
            .setUseCustomPrivacyPolicy(false)
            .setAutoTrackActivityAction(false)
            .build();

    @Override
    public void init(Context context) {
        // Calling init again replaces the shared instance with a new one.
        OneTrackHelper.mOneTrack = OneTrack.createInstance(context, CONFIGURATION);
        OneTrack.setDebugMode(DEBUG);
        OneTrack.setTestMode(DEBUG);
        OneTrack.setAccessNetworkEnable(context, true);
    }

    @Override
    public void track(@NonNull String key, Map<String, Object> params) {
        mOneTrack.track(key, params);
    }
}
