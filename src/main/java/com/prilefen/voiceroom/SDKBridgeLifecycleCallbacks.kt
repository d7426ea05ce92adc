/*
 * Notified on return to the game: cleanUp true when animated, false when not.
 */
package com.prilefen.voiceroom

interface SDKBridgeLifecycleCallbacks {
  fun CloseCallback(cleanUp: Boolean)
}
