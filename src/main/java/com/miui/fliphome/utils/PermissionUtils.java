/*
 * Checks whether the activity holds CALL_PHONE and asks for it. The user's answer arrives later in
 * the activity's onRequestPermissionsResult, carrying the same request code.
 */
package com.miui.fliphome.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Checks and requests the CALL_PHONE permission.
 */
public class PermissionUtils {
    public static boolean checkCallPhonePermission(Activity activity) {
        return activity.checkSelfPermission(Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCallPhonePermissions(Activity activity, int requestCode) {
        activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, requestCode);
    }
}
