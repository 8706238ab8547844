/*
 * Looks up three user-id constants on UserHandle by reflection once, when the class loads. Each
 * falls back to a fixed default if the lookup throws. The results are held in public static
 * fields.
 */
package com.miui.fliphome.common;

import android.os.UserHandle;
import android.util.Log;

import com.miui.fliphome.utils.ReflectUtils;

public class StaticCommon {
    private static final String TAG = "StaticCommon";

    private StaticCommon() {}

    /**
     * Any exception is logged at debug level and the default is returned, including unboxing a
     * null result for the int cast.
     */
    private static int getUserHandleId(String name, int defaultValue) {
        try {
            return (int) ReflectUtils.getStaticFieldValue(UserHandle.class, name, int.class);
        } catch (Exception e) {
            Log.d(TAG, name, e);
            return defaultValue;
        }
    }

    public static int sUserHandleUserNullId = getUserHandleId("USER_NULL", -10000);
    public static int sUserHandleUserOwnerId = getUserHandleId("USER_OWNER", 0);
    public static int sUserHandleCurrentUserId = getUserHandleId("USER_CURRENT", -2);

}
