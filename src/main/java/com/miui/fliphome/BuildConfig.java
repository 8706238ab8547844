package com.miui.fliphome;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.miui.fliphome";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 101041100;
  public static final String VERSION_NAME = "ALPHA-1.1.4.1100-12251057";
}
