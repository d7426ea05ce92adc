/*
 * Exposes the SDK's public entry points to the host game and forwards each call unchanged to a
 * single VoiceRoomController. Building that controller also builds the permission, utility,
 * payment and voice-chat controllers and registers the JS error listener.
 * SetInitializationCallbacks must run before Initialize to receive OnInitialized, and Initialize
 * must run before ShowWebView.
 */
package com.prilefen.voiceroom

import android.app.Activity
import android.util.Log

class SDKBridgeController {

  companion object {
    private var instance: SDKBridgeController? = null
  }

  /**
   * Lazy, so no sub-controller or event listener exists until the first bridge method is called.
   */
  private val voiceRoomController: VoiceRoomController by lazy {
    VoiceRoomController()
  }

  init {
    instance = this
  }

  fun ChangeLanguage(lang: String) {
    voiceRoomController.ChangeLanguage(lang)
  }

  fun Initialize(activity: Activity, gameData: GameData) {
    Log.d("Init", "Initializing sdk ......")
    voiceRoomController.Initialize(activity, gameData)
  }

  fun OpenDeepLink(link: String) {
    voiceRoomController.OpenDeepLink(link)
  }

  fun PurchaseFailed(pkg_id: String, returnCode: String, errorMessage: String) {
    voiceRoomController.PurchaseFailed(pkg_id, returnCode, errorMessage)
  }

  fun PurchaseSuccessful(pkg_id: String) {
    voiceRoomController.PurchaseSuccessful(pkg_id)
  }

  fun SetInitializationCallbacks(initializationCallbacks: SDKBridgeInitializationCallbacks) {
    voiceRoomController.SetInitializationCallbacks(initializationCallbacks)
  }

  fun SetLifeCycleCallbacks(lifecycleCallbacks: SDKBridgeLifecycleCallbacks) {
    voiceRoomController.SetLifeCycleCallbacks(lifecycleCallbacks)
  }

  fun SetPaymentCallbacks(paymenyCallbacks: SDKBridgePaymentCallbacks) {
    voiceRoomController.SetPaymentCallbacks(paymenyCallbacks)
  }

  fun SetPaymentConfig(paymentConfig: String, isUpdate: Boolean) {
    voiceRoomController.SetPaymentConfig(paymentConfig, isUpdate)
  }

  fun SetWebUrl(weburl: String) {
    println("SetWebUrl $weburl")
    voiceRoomController.SetWebUrl(weburl)
  }

  /**
   * anim false suppresses the launch transition; resetState true clears the bridge's web view
   * state after the launch.
   */
  fun ShowWebView(anim: Boolean, resetState: Boolean) {
    voiceRoomController.ShowWebView(anim, resetState)
  }
}
