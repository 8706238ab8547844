// Stand-in for the vendor analytics SDK: keeps every tracked event in memory, readable through
// getTrackedEvents(), and sends nothing anywhere.
package com.xiaomi.onetrack;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneTrack {
    public enum Mode {
        APP
    }

    private static boolean sDebugMode;
    private static boolean sTestMode;
    private static boolean sAccessNetworkEnable;

    private final Configuration mConfiguration;
    private final List<Pair<String, Map<String, Object>>> mEvents = new ArrayList<>();

    private OneTrack(Configuration configuration) {
        mConfiguration = configuration;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(configuration);
    }

    public static void setDebugMode(boolean debug) {
        sDebugMode = debug;
    }

    public static void setTestMode(boolean test) {
        sTestMode = test;
    }

    /** Only recorded: nothing is ever sent. */
    public static void setAccessNetworkEnable(Context context, boolean enable) {
        sAccessNetworkEnable = enable;
    }

    /** Keeps the event name with a copy of its parameters (empty when null). */
    public void track(String eventName, Map<String, Object> params) {
        Map<String, Object> copy = params == null ? new HashMap<>() : new HashMap<>(params);
        synchronized (mEvents) {
            mEvents.add(new Pair<>(eventName, copy));
        }
    }

    /** The events tracked so far, oldest first. */
    public List<Pair<String, Map<String, Object>>> getTrackedEvents() {
        synchronized (mEvents) {
            return new ArrayList<>(mEvents);
        }
    }
}
