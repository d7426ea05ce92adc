package com.prilefen.voiceroom.jsnativedbridge

/**
 * Microphone permission calls that the page makes through the bridge.
 */
interface IPermissionBridge {
    fun RequestVoicePermission(micId: String)
    fun HasGivenVoicePermission(): Boolean
}
