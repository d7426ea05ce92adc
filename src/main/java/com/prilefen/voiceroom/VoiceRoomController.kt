/*
 * Coordinates the voice room. It owns the sub-controllers, registers them and the game data with
 * the JsNativeBridge singleton, and launches the web view activity. Initialize stores the host
 * activity weakly along with the voice app id, then reports success. ShowWebView reads the game
 * data back from the bridge, passes it to WebViewController as extras and starts voice chat.
 * JS_ERROR events are relayed to the host.
 */
package com.prilefen.voiceroom

import android.app.Activity
import android.content.Intent
import android.util.Log

import com.google.gson.Gson
import com.prilefen.voiceroom.eventmanager.EventManager
import com.prilefen.voiceroom.eventmanager.EventTypes
import com.prilefen.voiceroom.jsnativedbridge.JsNativeBridge
import com.prilefen.voiceroom.voicechatmodule.VoiceChatController
import com.prilefen.voiceroom.voicechatmodule.VoiceChatProviderType

import java.lang.ref.WeakReference

class VoiceRoomController {

  companion object {
    private var instance: VoiceRoomController? = null
  }

  private lateinit var rootActivity: WeakReference<Activity>

  private var intializationCallbacks: SDKBridgeInitializationCallbacks? = null

  private val permissionController: PermissionController = PermissionController()
  private val utilityController: UtilityController = UtilityController()
  /**
   * Shares the same UtilityController that later receives the activity and the lifecycle
   * callbacks.
   */
  private val paymentController: PaymentController = PaymentController(utilityController)
  private val voiceChatController: VoiceChatController = VoiceChatController()

  /**
   * Stays empty until Initialize copies it from gameData; ShowWebView passes it on to voice chat.
   */
  private var voiceAppId: String = ""

  init {
    instance = this
    EventManager.instance.RegisterListener(EventTypes.JS_ERROR, this::OnJSError)
  }

  fun ChangeLanguage(lang: String) {
    JsNativeBridge.instance.ChangeLanguage(lang)
  }

  fun Initialize(activity: Activity, gameData: GameData) {
    Log.d("Init", "Initializing Voice Room Controller ......")
    rootActivity = WeakReference(activity)
    voiceAppId = gameData.voiceAppId

    JsNativeBridge.instance.RegisterVoiceChatModule(voiceChatController)

    utilityController.setActivity(activity)

    JsNativeBridge.instance.RegisterPermissionModule(permissionController)

    JsNativeBridge.instance.RegisterGame(gameData)

    // Reaches the host only if SetInitializationCallbacks ran before Initialize; a callback set
    // later never receives this call.
    intializationCallbacks?.OnInitialized()
  }

  fun OnJSError(eventData: Any?): Boolean {
    // A null or non-String payload is reported to the host as "none".
    val msg = eventData as? String
    intializationCallbacks?.OnNativeError(msg ?: "none")
    return true
  }

  fun OpenDeepLink(link: String) {
    JsNativeBridge.instance.OpenDeepLink(link)
  }

  fun PurchaseFailed(pkg_id: String, returnCode: String, errorMessage: String) {
    paymentController.PurchaseFailed(pkg_id, returnCode, errorMessage)
  }

  fun PurchaseSuccessful(pkg_id: String) {
    paymentController.PurchaseSuccessful(pkg_id)
  }

  fun SetInitializationCallbacks(initializationCallbacks: SDKBridgeInitializationCallbacks) {
    intializationCallbacks = initializationCallbacks
  }

  fun SetLifeCycleCallbacks(lifecycleCallbacks: SDKBridgeLifecycleCallbacks) {
    utilityController.SetLifeCycleCallbacks(lifecycleCallbacks)
  }

  fun SetPaymentCallbacks(paymenyCallbacks: SDKBridgePaymentCallbacks) {
    paymentController.SetPaymenyCallbacks(paymenyCallbacks)
  }

  fun SetPaymentConfig(paymentConfig: String, isUpdate: Boolean) {
    paymentController.SetPaymentConfig(paymentConfig, isUpdate)
  }

  fun SetWebUrl(weburl: String) {
    JsNativeBridge.instance.webViewLink = weburl
  }

  /**
   * Requires Initialize to have run first: rootActivity is lateinit and dereferenced with !!, so
   * an unset or collected activity throws.
   */
  fun ShowWebView(anim: Boolean, resetState: Boolean) {
    val bridge : JsNativeBridge = JsNativeBridge.instance
    val data = bridge.GetGameData()
    val gameData = Gson().toJson(data)?: "none"
    // When the bridge has no game data, pid and clientVersion both fall back to "none".
    val pid = data?.pid?: "none"
    val clientVersion = data?.gameVersion?: "none"

    val intent = Intent(
      rootActivity.get()!!,
      WebViewController::class.java
    )
    intent.putExtra("gameData", gameData)
    intent.putExtra("pid", pid)
    intent.putExtra("clientVersion", clientVersion)
    // REORDER_TO_FRONT brings an existing WebViewController forward instead of stacking a second
    // one.
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
    rootActivity.get()!!.startActivity(intent)

    if (!anim) {
      // Must directly follow startActivity to replace that launch's transition with none.
      rootActivity.get()!!.overridePendingTransition(0, 0);
    }
    if (resetState)
    {
      bridge.ResetWebViewState()
    }
    // Runs on every call, after the launch, with Agora and the stored app id.
    voiceChatController.Initialize(VoiceChatProviderType.Agora, voiceAppId, rootActivity.get()!!)
  }
}
