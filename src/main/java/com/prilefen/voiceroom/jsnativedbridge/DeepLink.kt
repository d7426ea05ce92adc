package com.prilefen.voiceroom.jsnativedbridge

/**
 * Payload of the OpenDeepLink message to the page.
 */
data class DeepLink(val link: String)
