package com.zalladex.parentconnect;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalladex.parentconnect";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "std";
  public static final int VERSION_CODE = 20;
  public static final String VERSION_NAME = "1.1.7";
}
