/*
 * Joins companion handling, render callbacks, playback control and the UI component role into one
 * type. It adds access to the AdContext and creative ID, plus a release method.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdContext;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.UiComponent;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.CompanionHandler;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.PlaybackControl;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.RenderCallbacks;

public interface VastRenderDecorator extends CompanionHandler, RenderCallbacks, PlaybackControl, UiComponent {
   AdContext getAdContext();

   void release();

   String getCreativeId();
}
