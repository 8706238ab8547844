/*
 * Reads device facts: the MIUI UI version code from a system property, the default locale's
 * language and the build model name.
 */
package com.miui.fliphome.utils;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.Locale;

public class SystemInfo {
   public static final int MIUI_816_VERSION_CODE = 816;

   public static int getMIUIVersionCode() {
      String versionCodeStr = SystemProperties.get("ro.miui.ui.version.code");
      // An empty or missing property yields 5; a non-numeric value makes parseInt throw.
      return TextUtils.isEmpty(versionCodeStr)?5:Integer.parseInt(versionCodeStr);
   }

   public static String getLanguage() {
      Locale locale = Locale.getDefault();
      return locale.getLanguage();
   }

   public static String getModel() {
      return Build.MODEL;
   }
}
