package com.miui.creation.logger.inner;

import org.slf4j.Marker;
import org.slf4j.helpers.BasicMarkerFactory;

/**
 * The file marker lets DEBUG and INFO events reach the app log file. It is a detached marker, so
 * getting it does not start slf4j initialization on the caller's thread (MarkerFactory would).
 */
public class Markers {
    private static final Marker FILE = new BasicMarkerFactory().getDetachedMarker("FILE");

    public static Marker getFileMarker() {
        return FILE;
    }
}
