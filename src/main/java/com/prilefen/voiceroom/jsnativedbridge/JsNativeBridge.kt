/*
 * Connects the JavaScript running in an Android WebView to native permission, voice chat and
 * payment code, as one lazily created singleton. JavaScript calls the @JavascriptInterface methods
 * exposed under BridgeName, and native events go back through SendMessageToWebView, which builds a
 * JsNativeBridge.OnMessageReceived(name, json, state) script that ExecuteJSFunc runs on the main
 * thread. The WebView and modules are held as WeakReferences and must be registered before any
 * method that dereferences them with !! runs. Purchase results wait in functionQueue until the
 * page answers the RegisterPaymentInfo message sent from OnWebViewLoaded.
 */
package com.prilefen.voiceroom.jsnativedbridge

import android.Manifest
import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView

import com.google.gson.Gson
import com.prilefen.voiceroom.Constants
import com.prilefen.voiceroom.GameData
import com.prilefen.voiceroom.PaymentBundleWrapper
import com.prilefen.voiceroom.PermissionController
import com.prilefen.voiceroom.eventmanager.EventManager
import com.prilefen.voiceroom.eventmanager.EventTypes
import com.prilefen.voiceroom.voicechatmodule.IChannelCallbacks
import com.prilefen.voiceroom.voicechatmodule.PlayerAudioState
import com.prilefen.voiceroom.voicechatmodule.PlayerAudioStateV2
import com.prilefen.voiceroom.voicechatmodule.VoiceChatController

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.lang.ref.WeakReference

/**
 * The constructor is private, so the only instance is the companion's instance; it implements
 * IChannelCallbacks so JoinChannel can pass itself to the voice chat module.
 */
class JsNativeBridge private constructor() : IPermissionBridge, IVoiceChatBridge, IChannelCallbacks {
    // singleton design pattern
    private lateinit var webView: WeakReference<WebView>
    /**
     * OpenDeepLink checks this flag before reading webView, because reading a lateinit property
     * that was never set throws UninitializedPropertyAccessException.
     */
    private var webViewInitialized = false
    private lateinit var permissionModule: WeakReference<PermissionController>
    private lateinit var voiceChatModule: WeakReference<VoiceChatController>

    private lateinit var gameData : GameData

    /**
     * True from ProcessPayment until a queued purchase result runs; while true,
     * SendMessageToWebView sends an empty state instead of webViewState.
     */
    private var paymentInProgress : Boolean = false

    /**
     * Held here so OnWebViewLoaded can deliver a link that arrived before the page was ready, then
     * clear it.
     */
    private var deepLink : DeepLink? = null

    private lateinit var paymentBundleWrapper : PaymentBundleWrapper

    var webViewLink = ""
    private val functionQueue = FunctionQueue()

    // WEB VIEW STATE FOR PAYMENT
    var webViewState : String = ""

    fun OnAppBackground() {
        SendMessageToWebView("OnAppBackground", "");
    }

    fun OnAppForeground() {
        SendMessageToWebView("OnAppForeground", "");
    }

    fun RegisterGame(gameData: GameData)
    {
        this.gameData = gameData
    }

    fun RegisterPaymentBundles(paymentBudnles : PaymentBundleWrapper) {
        this.paymentBundleWrapper = paymentBudnles
    }

    fun PurchaseFailed(pkg_id: String, returnCode: String, errorMessage: String)
    {
        println("Purchase successfull : ${pkg_id}return code $returnCode error message : $errorMessage")
        // paymentInProgress is cleared before sending, so this message still carries the state:
        // ProcessPayment("p1", "room") sets "room", and this lambda sends "room" and only then
        // resets it to "".
        val func : () -> Unit = {
            paymentInProgress = false
            println("In Queue Purchase successfull : ${pkg_id}return code $returnCode error message : $errorMessage")
            val data = PurchaseFailedData(pkg_id, returnCode, errorMessage)
            SendMessageToWebView("PurchaseFailed",data)
            webViewState = ""
        }
        functionQueue.enqueueFunction(func)
    }

    fun PurchaseSuccessful(pkg_id: String)
    {
        println("In Queue Purchase successfull : $pkg_id")
        val func : () -> Unit = {
            paymentInProgress = false
            SendMessageToWebView("PurchaseSuccessful", pkg_id)
            webViewState = ""
        }
        functionQueue.enqueueFunction(func)
    }

    fun GetGameData() : GameData?
    {
        // Returns null instead of throwing when RegisterGame has not been called yet.
        if (!::gameData.isInitialized) return null
        return gameData
    }

    fun GetPermissionModule() : PermissionController
    {
        // Throws if RegisterPermissionModule was never called or the controller has been garbage
        // collected.
        return permissionModule.get()!!
    }

    @JavascriptInterface
    override fun RequestVoicePermission(micId : String)
    {
        println("requesting permission ------------- ")
        // The cast assumes the WebView was created with an Activity context.
        permissionModule.get()!!.CheckAndRequestMicPermissions(webView.get()!!.context as Activity,micId)
    }

    fun ChangeLanguage(lang : String){
        gameData.lang = lang
    }

    override fun Reset()
    {
        // Guarded, unlike Mute or JoinChannel, so it is a no-op when no voice chat module was
        // registered.
        if(::voiceChatModule.isInitialized){
            voiceChatModule.get()!!.Reset(false)
        }
    }

    @JavascriptInterface
    override fun HasGivenVoicePermission() : Boolean
    {
        println("checking permission ------------- ")
        return permissionModule.get()!!
            .HasPermission(Manifest.permission.RECORD_AUDIO,
                webView.get()!!.context)
    }

    fun GetCloudFrontURL() : String
    {
        // A base of "B" and a version of "7" give "B/build/V7/index.html".
        return "${gameData.baseCloudFrontURL}/build/V${gameData.vcrURLVersion}/index.html"
    }

    fun GetGameName() : String
    {
        // Falls back to "Voice Clubs" when no game data is registered or its gameName is null.
        return instance.GetGameData()?.gameName ?: "Voice Clubs"
    }

    fun RegisterWebView(webView : WebView) : Boolean
    {
        this.webView = WeakReference(webView)
        webView.addJavascriptInterface(this, BridgeName)
        webViewInitialized = true
        // The JavaScript interface stays attached even when false is returned; the events ask the
        // host to report the error and leave the WebView.
        return if(!::gameData.isInitialized){
            EventManager.instance.TriggerEvent(EventTypes.JS_ERROR, "empty gameData");
            EventManager.instance.TriggerEvent(EventTypes.GO_BACK_TO_GAME)
            false
        }
        else {
            gameData.launchTimeStamp = System.currentTimeMillis()
            true
        }
    }

    fun OnWebViewLoaded()
    {
        println("VC#: OnWebViewLoaded called")
        //send game data
        SendMessageToWebView("RegisterNativeApp", gameData)
        // The queue is drained in this callback, after the page has evaluated the payment info, so
        // queued purchase results come after it.
        SendMessageToWebView("RegisterPaymentInfo", paymentBundleWrapper){
            functionQueue.executeAll()
        }

        // Requires RegisterGame and RegisterPaymentBundles to have run, since both lateinit fields
        // are read above.
        if (deepLink != null) {
            SendMessageToWebView("OpenDeepLink", deepLink!!)
            deepLink = null
        }
    }

    fun OpenDeepLink(link : String) {
        deepLink = DeepLink(link)
        // When the page is live the link is sent at once but stays stored, so the next
        // OnWebViewLoaded delivers it again.
        if (webViewInitialized && webView.get() != null) {
            SendMessageToWebView("OpenDeepLink", deepLink!!)
        }
    }

    @JavascriptInterface
    fun ShareInvite(link : String)
    {
        EventManager.instance.TriggerEvent(EventTypes.SHARE_INVITE,link)
    }

    fun ExecuteJSFunc(script: String, callback: ValueCallback<String>?)
    {
        // Callers may be on any thread, including the WebView's JavaScript binder thread, so the
        // work hops to Main.
        GlobalScope.launch(Dispatchers.Default) {
            // the WebView may only be touched on the main thread
            withContext(Dispatchers.Main) {
                if(webView.get() == null){
                    // A collected WebView is reported with the script that could not run.
                    EventManager.instance.TriggerEvent(EventTypes.JS_ERROR, script)
                }else{
                    try{
                        webView.get()!!.evaluateJavascript(script,callback)
                    }catch (ex : Exception){
                        EventManager.instance.TriggerEvent(EventTypes.JS_ERROR, ex.message)
                    }
                }
            }
        }
    }

    @JavascriptInterface
    override fun JoinChannel(uId: Int, channelId : String, token: String, state: String) {
        // Passing this makes OnPlayerActivity the receiver of speaking updates for the joined
        // channel.
        voiceChatModule.get()!!.JoinChannel(uId, channelId, token, this)
        webViewState = state
        println("Join channel $uId $channelId")
    }

    @JavascriptInterface
    override fun ChangeClientRole(role : Int){
        voiceChatModule.get()!!.ChangeClientRole(role)
    }

    @JavascriptInterface
    override fun LeaveChannel() {
        webViewState = ""
        if(::voiceChatModule.isInitialized){
            voiceChatModule.get()!!.LeaveChannel()
        }
    }

    @JavascriptInterface
    override fun StartService(){
        EventManager.instance.TriggerEvent(EventTypes.START_SERVICE,null)
    }

    @JavascriptInterface
    override fun StopService(){
        EventManager.instance.TriggerEvent(EventTypes.STOP_SERVICE,null)
    }

    @JavascriptInterface
    override fun Mute(uId: Int) {
        voiceChatModule.get()!!.Mute(uId)
    }

    @JavascriptInterface
    override fun Unmute(uId: Int) {
        voiceChatModule.get()!!.Unmute(uId)
    }

    @JavascriptInterface
    override fun MuteAllRemoteStream(muted : Boolean) {
        voiceChatModule.get()!!.MuteAllRemoteStream(muted)
    }

    @JavascriptInterface
    fun ProcessPayment(pkg_id: String, state : String){
        webViewState = state
        paymentInProgress = true
        // call payment module
        EventManager.instance.TriggerEvent(EventTypes.PROCESS_PAYMENT,pkg_id)
    }

    @JavascriptInterface
    fun GoBackToGame(){
        // Unlike Reset, this dereferences the module without an isInitialized check.
        voiceChatModule.get()!!.Reset(true)
        EventManager.instance.TriggerEvent(EventTypes.GO_BACK_TO_GAME)
    }

    fun UpdateUserAudioState(playerAudioStateV2 : PlayerAudioStateV2)
    {
        // parseInt throws NumberFormatException if vcrURLVersion is not a plain integer.
        if(Constants.CanSendMicStateData(Integer.parseInt(gameData.vcrURLVersion),gameData.isDebug))
        {
            SendMessageToWebView("UpdateAudioState", playerAudioStateV2)
        }
        else{
            // The older format reduces speakingState to a flag: 2 gives true, 0 or a negative
            // value gives false.
            val state = if(playerAudioStateV2.speakingState > 0) true else false
            val playerState = PlayerAudioState(playerAudioStateV2.vid, state)
            SendMessageToWebView("UpdateAudioState", playerState)
        }
    }

    fun SendMessageToWebView(nativetoWebBridgeFunction : String,
                             dataObj : Any, callback : ((String) -> Unit)? = null)
    {
        val func : (String) -> Unit = {
            str -> println("Callback received: $str")
            callback?.invoke(str)
        }
        val gson = Gson()
        // The data is serialized twice, once to JSON and then into a JavaScript string literal, so
        // the page receives text to parse; OnAppBackground becomes
        // JsNativeBridge.OnMessageReceived("OnAppBackground","\"\"","room").
        ExecuteJSFunc("JsNativeBridge.OnMessageReceived(${gson.toJson(nativetoWebBridgeFunction)}," +
                "${gson.toJson(gson.toJson(dataObj))},${
                    gson.toJson(
                        if(!paymentInProgress)
                            webViewState
                        else ""
                    )
                })", func)
    }

    fun KeyboardStateChanged(data: Any) {
        SendMessageToWebView("KeyboardStateChange", data)
    }

    override fun OnPlayerActivity(VoiceVid : Int, SpeakingState : Int)
    {
        // Called by the voice chat module for speaking activity in the channel joined through
        // JoinChannel.
        UpdateUserAudioState(PlayerAudioStateV2(VoiceVid,SpeakingState))
    }

    fun ResetWebViewState(){
        webViewState = ""
    }

    fun hasServiceRelatedPermission() : Boolean{
        // Same requirements as HasGivenVoicePermission, plus the context must be an Activity for
        // the cast.
        return permissionModule.get()!!.HasPermission(Manifest.permission.RECORD_AUDIO,
            webView.get()!!.context as Activity)
    }

    fun RegisterPermissionModule(permissionModule: PermissionController)
    {
        this.permissionModule = WeakReference(permissionModule)
    }
    fun RegisterVoiceChatModule(voiceChatModule: VoiceChatController)
    {
        this.voiceChatModule = WeakReference(voiceChatModule)
    }

    companion object {
        const val BridgeName = "AndroidBridge"
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first access still creates one
         * instance.
         */
        val instance: JsNativeBridge by lazy {
            JsNativeBridge()
        }
    }
}
