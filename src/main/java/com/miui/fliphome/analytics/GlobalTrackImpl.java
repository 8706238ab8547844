/*
 * An ITrackHelper whose init and track ignore their arguments, so events are dropped when
 * TrackController selects it.
 */
package com.miui.fliphome.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

public class GlobalTrackImpl implements ITrackHelper {
    @Override
    public void init(Context context) {

    }

    @Override
    public void track(@NonNull String key, Map<String, Object> params) {

    }
}
