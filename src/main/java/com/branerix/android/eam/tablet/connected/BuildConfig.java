package com.branerix.android.eam.tablet.connected;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.branerix.android.eam.tablet.connected";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "12.2.0.2";
  public static final int VERSION_CODE = 1220200;
}
