/*
 * Analytics backend contract: init once with a context, then track named events with parameter
 * maps.
 */
package com.miui.fliphome.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Map;

public interface ITrackHelper {

    void init(Context context);

    void track(@NonNull String key, Map<String, Object> params);
}
