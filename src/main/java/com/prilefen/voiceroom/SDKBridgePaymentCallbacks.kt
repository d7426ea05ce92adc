/*
 * Host-implemented hook that receives a bundle's package id.
 */
package com.prilefen.voiceroom

interface SDKBridgePaymentCallbacks {
  fun PurchaseBundle(pkg_id: String)
}
