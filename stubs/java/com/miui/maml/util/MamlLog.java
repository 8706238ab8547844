/*
 * Stand-in for the animation-markup library's MamlLog: its debug log, written to logcat.
 */
package com.miui.maml.util;

import android.util.Log;

public class MamlLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
