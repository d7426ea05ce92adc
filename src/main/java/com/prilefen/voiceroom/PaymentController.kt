/*
 * Links in-app purchases between the web side and the host app. The constructor publishes the
 * instance and subscribes ProcessPayment to PROCESS_PAYMENT events, which it passes on to the
 * host's payment callbacks. The host reports outcomes through PurchaseFailed or
 * PurchaseSuccessful, and both relay them to JsNativeBridge. SetPaymentConfig decodes the pack
 * list and registers it with the bridge.
 */
package com.prilefen.voiceroom

import com.google.gson.Gson
import com.prilefen.voiceroom.eventmanager.EventManager
import com.prilefen.voiceroom.eventmanager.EventTypes
import com.prilefen.voiceroom.jsnativedbridge.JsNativeBridge

class PaymentController(
    private var utilityController: UtilityController
) {
    private var decoder = Gson()
    private lateinit var paymentBundleWrapper: PaymentBundleWrapper
    /**
     * Null until SetPaymenyCallbacks runs, so a purchase event before then reaches no host code.
     */
    private var paymentCallbacks: SDKBridgePaymentCallbacks? = null

    init{
        PaymentController.instance = this
        EventManager.instance.RegisterListener(EventTypes.PROCESS_PAYMENT,this::ProcessPayment)
    }
    // Handles the PROCESS_PAYMENT event; the event data is the package id to purchase.
    fun ProcessPayment(eventData: Any?): Boolean {
        // Throws if the event data is null or not a String.
        val pkg_id = eventData as String
        utilityController.GoBackToGameWOAnim(null)
        paymentCallbacks?.PurchaseBundle(pkg_id)
        // Returns true even when no callbacks are set and nothing was passed on.
        return true
    }
    fun PurchaseFailed(pkg_id: String, returnCode: String, errorMessage: String){
        JsNativeBridge.instance.PurchaseFailed(pkg_id, returnCode, errorMessage)
    }
    fun PurchaseSuccessful(pkg_id: String){
        JsNativeBridge.instance.PurchaseSuccessful(pkg_id)
    }
    fun SetPaymentConfig(paymentConfig: String, isUpdate: Boolean){
        // Each call replaces any earlier config as a whole. Gson fills fields by reflection, so a
        // key missing from the JSON leaves that non-null property null.
        this.paymentBundleWrapper = decoder.fromJson(paymentConfig, PaymentBundleWrapper::class.java)

        for (bundle in paymentBundleWrapper.packs) {
            println("Payments : Package ID: ${bundle.pkg_id}, Price: ${bundle.price}, localPrice: ${bundle.localizedPrice} Grant: ${bundle.grantItems}")
        }
        // Registration happens only after decoding and logging have run.
        JsNativeBridge.instance.RegisterPaymentBundles(this.paymentBundleWrapper)
    }
    fun SetPaymenyCallbacks (paymentCallbacks: SDKBridgePaymentCallbacks) {
        this.paymentCallbacks = paymentCallbacks;
    }

    companion object {
        private var instance: PaymentController? = null

    }

}
