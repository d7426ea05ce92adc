/*
 * Holds one purchasable pack as decoded from the payment config JSON.
 */
package com.prilefen.voiceroom

data class PaymentBundle(
    val pkg_id: String,
    val price: List<Float>,
    val localizedPrice: String,
    val grantItems: GrantItems
)
