package com.garvilix.delta.workbench;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.garvilix.delta.workbench";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "external";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "2.3.6";

  // Fields from build type: release
  public static final String BUILD_TIME = "2006161829";
  public static final String GIT_INFO = "(HEAD detached at 9b957fe) 9b957fe 更新版本号";
}
