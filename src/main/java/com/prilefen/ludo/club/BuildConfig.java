package com.prilefen.ludo.club;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prilefen.ludo.club";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 55109;
  public static final String VERSION_NAME = "2.5.87";
}
