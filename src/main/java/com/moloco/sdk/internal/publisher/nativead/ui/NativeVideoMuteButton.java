/*
 * Builds the MuteButton used for native video inside a composer. The call is bracketed by
 * startGroup and endGroup, with trace begin and end when tracing is enabled. The button gets a
 * preset shape, a tint colour and two drawable icons loaded through the composer.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

import compose.ComposeContext;
import compose.ComposeTrace;

import nativeui.MuteButton;

import graphics.UiColor;

import resources.PainterResources;

import shapes.ShapePresets;

import com.moloco.sdk.R;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.MuteButtonFactory;

public abstract class NativeVideoMuteButton {
   public static final MuteButton nativeVideoMuteButton(ComposeContext $composer, int $changed) {
      // This startGroup must be matched by the endGroup before the return, and the trace end must
      // come before that endGroup.
      $composer.startGroup(-1062465295);
      if (ComposeTrace.isEnabled()) {
         ComposeTrace.begin(-1062465295, $changed, -1, "com.moloco.sdk.internal.publisher.nativead.ui.nativeVideoMuteButton (NativeVideoMuteButton.kt:11)");
      }

      long tint = UiColor.Companion.tint();
      // Both drawables are loaded with the passed composer, so this can only run while that
      // composer is composing.
      MuteButton muteButton = MuteButtonFactory.create(0L, 0L, null, 0L, ShapePresets.INSTANCE.buttonShape(), null, tint,
            PainterResources.load(R.drawable.moloco_twotone_volume_off_24, $composer, 0),
            PainterResources.load(R.drawable.moloco_twotone_volume_up_24, $composer, 0), null, $composer, 1597440, 559);
      if (ComposeTrace.isEnabled()) {
         ComposeTrace.end();
      }

      $composer.endGroup();
      return muteButton;
   }
}
