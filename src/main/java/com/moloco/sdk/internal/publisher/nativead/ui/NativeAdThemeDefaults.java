/*
 * Creates one NativeAdTheme with NativeAdThemes.Companion.create() when the class initializes, and
 * getDefaultTheme returns that same object on every call.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

import nativeui.NativeAdTheme;

public abstract class NativeAdThemeDefaults {
   public static final NativeAdTheme defaultThemeInstance = NativeAdThemes.Companion.create();

   public static final NativeAdTheme getDefaultTheme() {
      return defaultThemeInstance;
   }
}
