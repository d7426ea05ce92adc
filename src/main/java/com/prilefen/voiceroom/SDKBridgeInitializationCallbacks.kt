/*
 * Receives the result of Initialize and errors relayed from JavaScript.
 */
package com.prilefen.voiceroom

interface SDKBridgeInitializationCallbacks {
  fun OnInitialized()
  fun OnInitializedFailed(errorCode: Int, message: String)
  fun OnNativeError(message: String)
}
