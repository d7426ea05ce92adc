/*
 * Drives the voice room from both sides under Robolectric. setUp starts the game activity,
 * registers callbacks that record into events, initializes SDKBridge and sets the payment config.
 * Tests open WebViewController as the engine would and finish both page loads by hand through the
 * Page shadow. They read what the page got by parsing the scripts the web view evaluated. Calls
 * the page would make go straight to the JsNativeBridge instance, and the voice engine's state is
 * read by reflection. Messages sent through the main dispatcher are awaited with a bounded poll.
 */
package com.prilefen.voiceroom

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Looper
import android.provider.Settings
import android.webkit.ValueCallback
import android.webkit.WebView
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.prilefen.mf.unityextendedactivity.UnityExtendedActivity
import com.prilefen.voiceroom.jsnativedbridge.JsNativeBridge
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowWebView
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.ServerSocket

/** The voice room as the engine (SDKBridge) and the page (the bridge's JavaScript interface) use it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [VoiceRoomTest.Page::class])
class VoiceRoomTest {

    /** The page: every script the web view evaluates, and a finished load reports progress 100. */
    @Implements(WebView::class)
    class Page : ShadowWebView() {
        /**
         * Each entry keeps the script together with its callback. A test can then answer a script
         * by calling the callback, as the payment test does for RegisterPaymentInfo.
         */
        val scripts = mutableListOf<Pair<String, ValueCallback<String>?>>()

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts.add(script to callback)
        }

        /**
         * A fixed 100 lets any check for a finished load pass at once.
         */
        @Implementation
        fun getProgress(): Int = 100
    }

    /**
     * One pack with a price list and grant items, which the page must receive unchanged as the
     * RegisterPaymentInfo payload. A $ before a digit stays literal in a Kotlin raw string,
     * because templates need a name.
     */
    private val config = """{"packs":[{"pkg_id":"gems_1","price":[0.99],"localizedPrice":"$0.99","grantItems":{"gems":100,"vip":true}}]}"""
    /**
     * These are getters, so each use reads the current application and bridge instance rather than
     * a value captured when the test object was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val bridge get() = JsNativeBridge.instance
    private val events = mutableListOf<String>()
    /**
     * Every controller that show() opens, so tearDown can take each one down.
     */
    private val views = mutableListOf<ActivityController<WebViewController>>()
    private lateinit var game: ActivityController<UnityExtendedActivity>

    @Before
    fun setUp() {
        game = Robolectric.buildActivity(UnityExtendedActivity::class.java).setup()
        SDKBridge.SetInitializationCallbacks(object : SDKBridgeInitializationCallbacks {
            override fun OnInitialized() { events.add("initialized") }
            override fun OnInitializedFailed(errorCode: Int, message: String) { events.add("failed") }
            override fun OnNativeError(message: String) { events.add("error: $message") }
        })
        SDKBridge.SetLifeCycleCallbacks(object : SDKBridgeLifecycleCallbacks {
            override fun CloseCallback(cleanUp: Boolean) { events.add("close $cleanUp") }
        })
        SDKBridge.SetPaymentCallbacks(object : SDKBridgePaymentCallbacks {
            override fun PurchaseBundle(pkg_id: String) { events.add("buy $pkg_id") }
        })
        // Version 3 with debug off. With these, the page loaded after the loader is
        // /build/V3/index.html, and audio reports are graded levels.
        initialize("3", false)
        SDKBridge.SetPaymentConfig(config, false)
        // With an empty web URL, the page comes from the CDN build rather than from a URL that was
        // set.
        SDKBridge.SetWebUrl("")
    }

    @After
    fun tearDown() {
        // Taken down in lifecycle order so that no web view activity is still resumed after the
        // test.
        views.forEach { it.pause().stop().destroy() }
    }

    private fun initialize(vcrURLVersion: String, isDebug: Boolean) {
        // The pid p1, client version 2.5.87, voice app id and CDN URL given here are the values
        // the tests later read back from the intent and the page.
        SDKBridge.Initialize(game.get(), "Ludo", "p1", "auth", "g1", "android", "voice-app", "en", "2.5.87",
            "US", "https://link.example", "https://cdn.example", vcrURLVersion, isDebug)
    }

    /** Shows the web view as the engine does and starts the activity it asks for. */
    private fun show(): WebViewController {
        // ShowWebView only starts an activity, which Robolectric records instead of launching. The
        // controller is built here from that recorded intent, so it sees the same extras.
        SDKBridge.ShowWebView(true)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WebViewController::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(WebViewController::class.java, intent).also { views.add(it) }.setup().get()
    }

    private fun webView(activity: Activity) = activity.findViewById<WebView>(R.id.webView)
    /**
     * Finds the Page shadow of the activity's web view; the default activity is the newest one
     * opened.
     */
    private fun page(activity: Activity = views.last().get()) = Shadow.extract<Page>(webView(activity))

    /** Finishes loading the current URL, as the web view reports it. */
    private fun finishLoad(activity: Activity = views.last().get()): String {
        // The shadow never calls the client, so onPageFinished is invoked by hand with the last
        // loaded URL. Finishing the loader makes the page load, and a second call finishes that
        // page.
        val url = page(activity).lastLoadedUrl
        page(activity).webViewClient.onPageFinished(webView(activity), url)
        return url
    }

    /** Shows the web view and loads the loader, then the actual page. */
    private fun open(): WebViewController = show().also { finishLoad(it); finishLoad(it) }

    /** Messages the page got under this name, each as [name, payload JSON, state]. */
    private fun messages(name: String): List<JsonArray> = page().scripts.map { it.first }
        .filter { it.startsWith("JsNativeBridge.OnMessageReceived(") }
        .map { JsonParser.parseString("[" + it.substringAfter('(').dropLast(1) + "]").asJsonArray }
        .filter { it[0].asString == name }

    /** Waits (bounded) for the page to get count messages of a name, sent through the main dispatcher. */
    private fun awaitAll(name: String, count: Int): List<JsonArray> {
        // The wait is bounded at ten seconds. When time runs out, check throws with the message
        // name.
        val end = System.currentTimeMillis() + 10000
        while (true) {
            // Idling runs whatever was posted to the main looper. The sleep gives background work
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            // Returns all messages of the name once there are at least count, so callers pick one
            // with first(), last() or a filter. messages() parses each OnMessageReceived(...)
            // script by wrapping its argument list in brackets, e.g. ("X","{}","") becomes
            // ["X","{}",""]. This relies on the script ending in ')'.
            messages(name).let { if (it.size >= count) return it }
            check(System.currentTimeMillis() < end) { "no $name for the page" }
            Thread.sleep(5)
        }
    }

    /**
     * The newest message of that name, after waiting for at least one.
     */
    private fun await(name: String): JsonArray = awaitAll(name, 1).last()

    /**
     * The payload is a JSON string inside the array, so it is parsed a second time.
     */
    private fun payload(message: JsonArray): JsonElement = JsonParser.parseString(message[1].asString)
    private fun json(text: String): JsonElement = JsonParser.parseString(text)

    /** What the voice engine holds (its stand-in keeps its state in private fields). */
    private fun engineValue(name: String, engine: Any? = engineValue("engine", null)): Any? =
        RtcEngine::class.java.getDeclaredField(name).apply { isAccessible = true }.get(engine)

    /**
     * REORDER_TO_FRONT brings an existing game activity forward instead of building a new one.
     */
    private fun assertGameBroughtBack() {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(UnityExtendedActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
    }

    @Test
    fun initializeSetLanguageAndSetWebUrl() {
        // After setUp only the initialized callback has fired, so SetPaymentConfig and SetWebUrl
        // raised no native error.
        assertEquals(listOf("initialized"), events)
        // Both are set between Initialize and ShowWebView. The page then loads the given URL
        // instead of the CDN build and registers with lang fr.
        SDKBridge.SetLanguage("fr")
        SDKBridge.SetWebUrl("https://voice.example/room")
        val view = show()
        finishLoad(view)
        assertEquals("https://voice.example/room", finishLoad(view))
        assertEquals("fr", payload(await("RegisterNativeApp")).asJsonObject["lang"].asString)
    }

    @Test
    fun showWebViewLoadsTheLoaderThenThePageAndRegisters() {
        val view = show()
        val extras = view.intent
        // The intent carries the pid, the client version and the game data as JSON, which includes
        // the voice app id.
        assertEquals("p1", extras.getStringExtra("pid"))
        assertEquals("2.5.87", extras.getStringExtra("clientVersion"))
        assertEquals("voice-app", json(extras.getStringExtra("gameData")!!).asJsonObject["voiceAppId"].asString)
        // The bridge instance itself is added to the web view under JsNativeBridge.BridgeName.
        assertSame(bridge, page(view).getJavascriptInterface(JsNativeBridge.BridgeName))
        // The loader loads first. Finishing it loads the page built from the CDN URL and version
        // 3.
        assertEquals("https://loader.example/static-loader/loader.html", finishLoad(view))
        assertEquals("https://cdn.example/build/V3/index.html", finishLoad(view))

        val game = payload(await("RegisterNativeApp")).asJsonObject
        assertEquals("p1", game["pid"].asString)
        // launchTimeStamp comes from the clock, so the test only checks that it is positive.
        assertTrue(game["launchTimeStamp"].asLong > 0)
        assertEquals(json(config), payload(await("RegisterPaymentInfo")))
        // One of the evaluated scripts sets the --safe-top value.
        assertTrue(page(view).scripts.any { it.first.contains("--safe-top") })
    }

    @Test
    fun withoutGameDataTheViewReportsGoesBackToTheGameAndFinishes() {
        // gameData is cleared on the bridge singleton, so show() runs without it.
        JsNativeBridge::class.java.getDeclaredField("gameData").apply { isAccessible = true }.set(bridge, null)
        // A loopback socket with a backlog of one acts as the HTTPS proxy. With the https.proxy
        // properties set, the code's first HTTPS connection arrives here as a CONNECT line that
        // names its host. The 5 second timeout makes accept fail instead of hanging.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { proxy ->
            proxy.soTimeout = 5000
            System.setProperty("https.proxyHost", "127.0.0.1")
            System.setProperty("https.proxyPort", proxy.localPort.toString())
            try {
                val view = show()
                // With no gameData, a native error is reported and the view closes with cleanup
                // true, in that order, before any page loads.
                assertEquals(listOf("initialized", "error: empty gameData", "close true"), events)
                assertGameBroughtBack()
                assertTrue(view.isFinishing)
                proxy.accept().use {
                    val request = BufferedReader(InputStreamReader(it.getInputStream())).readLine()
                    // Only the request line is read, so the test checks just the host and port the
                    // code tried to reach.
                    assertEquals("CONNECT api.example:443 HTTP/1.1", request)
                }
            } finally {
                // The properties are JVM-wide. They are cleared even when an assertion fails, so
                // that later tests do not go through the closed proxy.
                System.clearProperty("https.proxyHost")
                System.clearProperty("https.proxyPort")
            }
        }
    }

    @Test
    fun paymentGoesToTheGameAndItsResultWaitsForThePage() {
        // Malformed JSON makes SetPaymentConfig throw.
        assertThrows(JsonSyntaxException::class.java) { SDKBridge.SetPaymentConfig("{\"packs\":", false) }
        open()
        bridge.ProcessPayment("gems_1", "shop")
        // ProcessPayment closes the view without cleanup, then asks the game to buy the pack, in
        // that order.
        assertEquals(listOf("initialized", "close false", "buy gems_1"), events)
        assertGameBroughtBack()

        // The results arrive while no page is open. Afterwards the web view activity is started
        // again.
        SDKBridge.PurchaseFailed("gems_1", "7", "cancelled")
        SDKBridge.PurchaseSuccessful("gems_1")
        assertEquals(WebViewController::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        open()
        // While the payment runs, the page's state is not handed back.
        assertEquals("", await("RegisterNativeApp")[2].asString)
        await("RegisterPaymentInfo")
        // Neither result has been sent yet: both are held until the page answers
        // RegisterPaymentInfo.
        assertTrue(messages("PurchaseFailed").isEmpty() && messages("PurchaseSuccessful").isEmpty())

        // Answering that script's callback with "null" acts as the page's reply and releases the
        // held results.
        page().scripts.first { it.first.contains("\"RegisterPaymentInfo\"") }.second!!.onReceiveValue("null")
        val failed = await("PurchaseFailed")
        assertEquals(json("""{"pkg_id":"gems_1","returnCode":"7","errorMessage":"cancelled"}"""), payload(failed))
        // The failure comes back with shop, the state passed to ProcessPayment.
        assertEquals("shop", failed[2].asString)
        assertEquals("gems_1", payload(await("PurchaseSuccessful")).asString)
    }

    @Test
    fun voiceCallsFromThePageReachTheEngine() {
        open()
        // The uid and channel go to the engine as given, and joining also sets an 800 ms volume
        // indication interval.
        bridge.JoinChannel(7, "room1", "token", "in-room")
        assertEquals("room1", engineValue("channel"))
        assertEquals(7, engineValue("uid"))
        assertEquals(800, engineValue("volumeIndicationInterval"))
        // Page role 1 maps to engine role 1, and page role 0 maps to engine role 2.
        bridge.ChangeClientRole(1)
        assertEquals(1, engineValue("clientRole"))
        bridge.ChangeClientRole(0)
        assertEquals(2, engineValue("clientRole"))
        bridge.MuteAllRemoteStream(true)
        assertEquals(true, engineValue("allRemoteAudioMuted"))

        // Muting another uid adds it to the muted remote set. Muting 7, the player's own uid from
        // JoinChannel, mutes local audio instead.
        bridge.Mute(9)
        assertEquals(setOf(9), engineValue("mutedRemoteUids"))
        bridge.Mute(7)
        assertEquals(true, engineValue("localAudioMuted"))
        // Two UpdateAudioState messages are awaited, one per Mute, and the one for vid 7 is
        // picked. Muted shows as speakingState -1, and the state in-room comes from JoinChannel.
        val muted = awaitAll("UpdateAudioState", 2).first { payload(it).asJsonObject["vid"].asInt == 7 }
        assertEquals(json("""{"vid":7,"speakingState":-1}"""), payload(muted))
        assertEquals("in-room", muted[2].asString)
        // Cleared so that the next await sees only the unmute message.
        page().scripts.clear()
        bridge.Unmute(7)
        assertEquals(false, engineValue("localAudioMuted"))
        assertEquals(json("""{"vid":7,"speakingState":0}"""), payload(await("UpdateAudioState")))

        bridge.LeaveChannel()
        assertNull(engineValue("channel"))
    }

    @Test
    fun volumeReportsAreGradedForNewPagesAndDebugAndAFlagForOldPages() {
        open()
        bridge.JoinChannel(7, "room1", "token", "")
        // This is the handler the bridge registered with the engine. Calling it feeds volume
        // reports as the engine would.
        val handler = engineValue("handler") as IRtcEngineEventHandler
        fun indicate(volume: Int) {
            // The local player is uid 0 for the engine; player 9 stays silent.
            val local = IRtcEngineEventHandler.AudioVolumeInfo().apply { uid = 0; this.volume = volume }
            val silent = IRtcEngineEventHandler.AudioVolumeInfo().apply { uid = 9; this.volume = 10 }
            // The total volume passed along is the same level.
            handler.onAudioVolumeIndication(arrayOf(local, silent), volume)
        }
        fun report(volume: Int): JsonElement {
            // The scripts are cleared first, so single() fails if one indication produces more
            // than one UpdateAudioState.
            page().scripts.clear()
            indicate(volume)
            return payload(awaitAll("UpdateAudioState", 1).single())
        }
        // A volume of 255 grades to speakingState 4, and a volume of 5 grades to 0.
        assertEquals(json("""{"vid":7,"speakingState":4}"""), report(255))
        // An unchanged level sends nothing.
        indicate(200)
        assertEquals(json("""{"vid":7,"speakingState":0}"""), report(5))
        // A muted player stays muted through silence and shows again once it makes sound.
        page().scripts.clear()
        bridge.Mute(7)
        awaitAll("UpdateAudioState", 1)
        page().scripts.clear()
        // After Mute, silence at 5 sends no state, and 255 reports level 4 again. first() takes
        // the earliest message after the clear.
        indicate(5)
        indicate(255)
        assertEquals(json("""{"vid":7,"speakingState":4}"""), payload(awaitAll("UpdateAudioState", 1).first()))

        // Re-initializing with version 1 and debug off switches reports to an isSpeaking flag.
        // With debug on, version 1 gets graded states again, and 20 grades to 1.
        initialize("1", false)
        assertEquals(json("""{"vid":7,"isSpeaking":true}"""), report(100))
        initialize("1", true)
        assertEquals(json("""{"vid":7,"speakingState":1}"""), report(20))
    }

    @Test
    fun voicePermissionIsAskedForAndItsResultReported() {
        val view = open()
        // The app has no RECORD_AUDIO grant yet.
        assertFalse(bridge.HasGivenVoicePermission())
        bridge.RequestVoicePermission("mic-1")
        val request = shadowOf(view).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())

        // Answering the activity's request with a grant sends AudioPermissionGranted with the
        // micId passed to RequestVoicePermission.
        view.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(json("""{"micId":"mic-1"}"""), payload(await("AudioPermissionGranted")))

        // A denial shows a dialog. Its positive button opens this app's details screen in
        // settings, which the package: URI shows.
        view.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.prilefen.ludo.club", settings.dataString)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // HasGivenVoicePermission reads the current grant, so it turns true without a new request.
        assertTrue(bridge.HasGivenVoicePermission())
    }

    @Test
    fun deepLinkGoesToThePageNowAndAgainAtTheNextLoadOnly() {
        open()
        // With the page open, the link is sent at once. It is also sent once more at the next
        // load.
        SDKBridge.OpenDeepLink("ludo://room/5")
        assertEquals(json("""{"link":"ludo://room/5"}"""), payload(await("OpenDeepLink")))
        open()
        await("OpenDeepLink")
        // The third load registers as usual, seen through RegisterPaymentInfo, but gets no
        // OpenDeepLink.
        open()
        await("RegisterPaymentInfo")
        assertTrue(messages("OpenDeepLink").isEmpty())
    }

    @Test
    fun shareInviteAppStateAndKeyboardMessages() {
        val view = open()
        bridge.ShareInvite("https://invite.example/5")
        // The share goes through a chooser, and the intent it wraps carries the invite link as
        // EXTRA_TEXT.
        val chooser = shadowOf(view).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("https://invite.example/5", share.getStringExtra(Intent.EXTRA_TEXT))

        // Pausing and then resuming the web view activity sends both app state changes to the
        // page.
        views.last().pause()
        await("OnAppBackground")
        views.last().resume()
        await("OnAppForeground")
        // The global layout is dispatched by hand to run the keyboard check. Nothing has opened a
        // keyboard, so the page hears isOpen false.
        webView(view)!!.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(false, payload(await("KeyboardStateChange")).asJsonObject["isOpen"].asBoolean)
    }

    @Test
    fun startAndStopServiceRunTheVoiceroomServiceInTheForeground() {
        open()
        // Without RECORD_AUDIO, StartService starts nothing.
        bridge.StartService()
        assertNull(shadowOf(app).nextStartedService)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        bridge.StartService()
        val start = shadowOf(app).nextStartedService
        assertEquals(VoiceroomService.Actions.START.toString(), start.action)
        // Robolectric only records startService, so the service is built from the recorded intent
        // and its start command is run by hand.
        val service = Robolectric.buildService(VoiceroomService::class.java, start).create().startCommand(0, 1)
        assertTrue(VoiceroomService.isRunning())
        assertTrue(shadowOf(service.get()).lastForegroundNotification != null)
        // The service runs in the foreground with the microphone type.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, service.get().foregroundServiceType)

        bridge.StopService()
        val stop = shadowOf(app).nextStartedService
        assertEquals(VoiceroomService.Actions.STOP.toString(), stop.action)
        // The STOP intent ends the foreground state and makes the service stop itself. isRunning
        // turns false only once the service is destroyed.
        service.withIntent(stop).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isForegroundStopped)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        assertFalse(VoiceroomService.isRunning())

        // With the app in the background the service cannot start: the page's call is a JS error.
        views.last().pause().stop()
        // Both the web view and game activities are stopped so that the app counts as in the
        // background. The error reaches OnNativeError, which records it in events.
        game.pause().stop()
        bridge.StartService()
        assertNull(shadowOf(app).nextStartedService)
        assertEquals("error: voicerooms start service, can not start because app in background", events.last())
        // Restarted so that tearDown can pause and stop it in order.
        views.last().start().resume()
    }

    @Test
    fun goBackToGameResetsTheVoiceEngineAndBringsTheGameBack() {
        open()
        bridge.JoinChannel(7, "room1", "token", "")
        // GoBackToGame closes with cleanup and brings the game forward.
        bridge.GoBackToGame()
        assertEquals("close true", events.last())
        assertGameBroughtBack()
        // The engine is released asynchronously. With a null receiver engineValue reads the static
        // engine field, which is polled for up to 5 seconds until it is null.
        val end = System.currentTimeMillis() + 5000
        while (engineValue("engine", null) != null && System.currentTimeMillis() < end) Thread.sleep(5)
        assertNull(engineValue("engine", null))
    }
}
