package com.prilefen.googleump;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  /**
   * Resource ID holder with no instances.
   */
  private R() {}

  public static final class string {
    private string() {}

    public static int app_name = 0x7f130022;
  }
}
