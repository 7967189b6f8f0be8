package com.didichuxing.bigdata.dp.locsdk;

public final class BuildConfig {

  public static final String APPLICATION_ID = "com.didichuxing.bigdata.dp.locsdk";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "";
  public static final String BUILD_BRANCH = "dev-combine-driver-passenger";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_VERSION = "202003261439";
  public static final long BUILD_TIMESTAMP = 1585204766615L;
  public static final int VERSION_CODE = 28018;
  public static final String VERSION_NAME = "2.8.018";
}
