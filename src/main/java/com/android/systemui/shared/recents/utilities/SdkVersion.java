/*
 * Flags for checking API levels. ATLEAST_W and ATLEAST_V compare Build.VERSION.SDK_INT with 36 and
 * 35 when the class initializes, and every other flag is fixed at true, so code guarded by those
 * flags always runs.
 */
package com.android.systemui.shared.recents.utilities;

import android.os.Build;

public class SdkVersion {

    /**
     * Evaluated once at class initialization; the device's API level does not change at runtime,
     * so the stored value stays correct.
     */
    public static final boolean ATLEAST_W = Build.VERSION.SDK_INT >= 36;
    public static final boolean ATLEAST_V = Build.VERSION.SDK_INT >= 35;
    public static final boolean ATLEAST_U = true;
    public static final boolean ATLEAST_T = true;
    public static final boolean ATLEAST_S = true;
    public static final boolean ATLEAST_R = true;
    public static final boolean ATLEAST_Q = true;
    public static final boolean ATLEAST_P = true;
    public static final boolean ATLEAST_OREO_MR1 = true;
    public static final boolean ATLEAST_OREO = true;
    public static final boolean ATLEAST_NOUGAT_MR1 = true;
    public static final boolean ATLEAST_NOUGAT = true;
    public static final boolean ATLEAST_MARSHMALLOW = true;
    public static final boolean ATLEAST_LOLLIPOP_MR1 = true;

    public SdkVersion() {
    }
}
