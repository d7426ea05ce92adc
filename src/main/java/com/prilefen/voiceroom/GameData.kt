package com.prilefen.voiceroom

/**
 * The game's data that SDKBridge.Initialize passes, in its order; sent to the page as JSON by
 * RegisterNativeApp. lang changes with SetLanguage, launchTimeStamp is set when the web view
 * registers.
 */
data class GameData(
    val gameName: String,
    val pid: String,
    val appAuthToken: String,
    val gameId: String,
    val os: String,
    val voiceAppId: String,
    var lang: String,
    val gameVersion: String,
    val sdkVersion: String,
    val country: String,
    val baseDeepLinkURL: String,
    val baseCloudFrontURL: String,
    val vcrURLVersion: String,
    val isDebug: Boolean
) {
    var launchTimeStamp: Long = 0
}
