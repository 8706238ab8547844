/*
 * Thin wrapper over android.os.Trace; each beginSection must be closed by endSection on the same
 * thread.
 */
package com.miui.fliphome.recents.util;

import android.os.Trace;

/** Systrace sections. */
public class TraceUtils {
    private TraceUtils() {
    }

    public static void beginSection(String sectionName) {
        Trace.beginSection(sectionName);
    }

    public static void endSection() {
        Trace.endSection();
    }
}
