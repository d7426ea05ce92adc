/*
 * Combines VastRenderDecorator with RendererComponent, and adds a DecoratorState getter and
 * dispose.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec;

import state.DecoratorState;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.RendererComponent;

public interface VastDecorator extends VastRenderDecorator, RendererComponent {
   DecoratorState getDecoratorState();

   void dispose();
}
