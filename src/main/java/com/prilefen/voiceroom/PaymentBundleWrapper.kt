/*
 * Top-level shape of the payment config JSON, which holds its packs array.
 */
package com.prilefen.voiceroom

data class PaymentBundleWrapper(
    val packs: List<PaymentBundle>
)
