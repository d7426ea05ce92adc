package com.prilefen.voiceroom.jsnativedbridge

/**
 * Payload of the PurchaseFailed message to the page.
 */
data class PurchaseFailedData(
    val pkg_id: String,
    val returnCode: String,
    val errorMessage: String
)
