/*
 * Generated Android resource id constants for the splash drawable, app icons and app name, grouped
 * by resource type, with values assigned at build time.
 */
package com.prilefen.ludo.club;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R_2 {
  private R_2() {}

  public static final class drawable {
    private drawable() {}

    public static int unity_static_splash = 0x7f0803a8;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int app_icon = 0x7f100000;
    public static int app_icon_round = 0x7f100001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f130022;
  }
}
