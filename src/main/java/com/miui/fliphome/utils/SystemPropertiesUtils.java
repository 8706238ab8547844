/*
 * Reads system properties through reflection on android.os.SystemProperties, and uses one of them
 * to decide whether the device runs an international build.
 */
package com.miui.fliphome.utils;

import com.miui.creation.logger.FLLog;

public class SystemPropertiesUtils {
   private static final String TAG = "SystemPropertiesUtils";

   public static boolean isInternationalBuild() {
      String mod_device = getSysPropertiesStr("ro.product.mod_device", "");
      // Any device string containing "_global" counts as international; a null from a failed
      // lookup counts as not international.
      return mod_device != null && mod_device.contains("_global");
   }

   public static String getSysPropertiesStr(String key, String defaultValue) {
      String value = null;

      try {
         Class SystemProperties = Class.forName("android.os.SystemProperties");
         value = ReflectUtils.callStaticMethod(SystemProperties, String.class, "get", new Class[]{String.class, String.class}, new Object[]{key, defaultValue});
      } catch (ClassNotFoundException e) {
         FLLog.e("SystemPropertiesUtils", e.toString());
      }

      return value;
   }
}
