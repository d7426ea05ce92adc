package com.prilefen.voiceroom.jsnativedbridge

/**
 * Payload of AudioPermissionGranted: the mic id the page asked permission for.
 */
data class MicData(val micId: String)
