package com.velrotor.ui;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.latinocrush.ui";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "micrush";
  public static final int VERSION_CODE = 360;
  public static final String VERSION_NAME = "4.50.360";
  // Fields from build type: release
  public static final Boolean PRODUCTION = true;
}
