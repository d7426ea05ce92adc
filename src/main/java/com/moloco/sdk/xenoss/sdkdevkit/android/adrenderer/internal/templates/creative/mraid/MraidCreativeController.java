/*
 * Controls an MRAID creative: resizes, expands, removes and closes it, and exposes its
 * PlacementState. It sets its MraidState with or without animation and handles incoming messages,
 * which may throw JSONException.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.creative.mraid;

import state.PlacementState;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidState;

import org.json.JSONException;

public interface MraidCreativeController {
   void resize();

   PlacementState getPlacement();

   void expand();

   void remove();

   void close();

   void handleMessage(String message) throws JSONException;

   void setState(boolean animate, MraidState state);
}
