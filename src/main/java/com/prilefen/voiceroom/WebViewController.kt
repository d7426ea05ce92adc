/*
 * Hosts a fullscreen, portrait-locked WebView that first loads a static loader page and then swaps
 * in the real page chosen by JsNativeBridge. onCreate sets up the WebView and registers it with
 * the bridge. If the bridge has no game data, it posts a diagnostic payload and finishes instead.
 * When the loader page finishes, loadActualUrl loads the target URL and starts reporting keyboard
 * state. The first fully loaded page after that gets safe-area CSS variables and triggers
 * OnWebViewLoaded. Share and audio-service requests arrive through EventManager listeners added in
 * onCreate and removed in onDestroy, while lifecycle callbacks forward foreground and background
 * changes to the bridge.
 */
package com.prilefen.voiceroom

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.prilefen.voiceroom.eventmanager.EventManager
import com.prilefen.voiceroom.eventmanager.EventTypes
import com.prilefen.voiceroom.jsnativedbridge.JsNativeBridge

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

class WebViewController : AppCompatActivity() {
    /**
     * Assigned in onCreate before anything else touches it; any use before that line runs throws
     * because the property is lateinit.
     */
    private lateinit var webView: WebView
    /**
     * SHARE_INVITE listener that opens the system chooser with the event data as plain text. The
     * cast throws if the data is null or not a String. It always returns true.
     */
    fun OpenInviteShare(evenData:Any?) : Boolean {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain" 
            putExtra(Intent.EXTRA_TEXT, evenData as String)
        }
        startActivity(Intent.createChooser(shareIntent, "Share via"))
        return true
    }
    /**
     * Runs from onCreate, onResume and whenever the window regains focus, so the immersive state
     * comes back after the bars have been revealed.
     */
    private fun hideSystemUi() {
        // Allow drawing behind the notch (Android 9+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Short-edges mode lets content extend into the cutout, which is why
            // setInsetsOnPageLoaded later reports the cutout's safe insets to the page.
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        // Make window fullscreen and edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(window, false)

        val insetsController = WindowInsetsControllerCompat(window, window.decorView)

        // Hide status and navigation bars
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        insetsController.hide(WindowInsetsCompat.Type.navigationBars())

        // Show system bars only transiently when swiped
        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
    /**
     * Builds one diagnostic string with a segment for each of this app's tasks, holding the
     * counter, original, base and top activity, and the activity count. It returns an empty string
     * when there are no tasks. Its only caller is the mismatch payload in onCreate.
     */
    fun getActivityLog() : String {
        val myApplication: Application = this.getApplication()
        val mActivityManager = myApplication.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val recentTaskList: List<ActivityManager.AppTask> = mActivityManager.appTasks
        var counter = 0;
        var activityLog = "";
        for (task in recentTaskList) {
            val taskInfo = task.taskInfo;
            activityLog = "$activityLog : Counter : $counter : Original activity : ${taskInfo.origActivity}"
            // TaskInfo.taskId is only readable from API 29, so older devices omit the task id
            // segment.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activityLog = "$activityLog : Task Id: ${taskInfo.taskId}"
            }
            activityLog = "$activityLog : base activity : ${taskInfo.baseActivity?.className}"
            activityLog = "$activityLog  : top activity : ${taskInfo.topActivity?.className}"
            activityLog = "$activityLog  : total activities : ${taskInfo.numActivities}"

            counter++
        }
        return activityLog;
    }
    fun loadActualUrl() {
        // A non-blank webViewLink on the bridge takes precedence over the URL from
        // GetCloudFrontURL.
        var url = JsNativeBridge.instance.GetCloudFrontURL();
        if(!JsNativeBridge.instance.webViewLink.isBlank()) {
            url = JsNativeBridge.instance.webViewLink;
        }
        webView.loadUrl(url);
        // Runs on every layout pass, so KeyboardStateChanged is sent repeatedly even when the
        // state has not changed.
        webView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            webView.getWindowVisibleDisplayFrame(r)
            val screenHeight = webView.rootView.height
            // With a screen height of 2000 and a visible-frame bottom of 1200, keypadHeight is
            // 800, which is above the 300 threshold, so the keyboard is reported open. A bottom of
            // 1950 gives 50 and is reported as closed.
            val keypadHeight = screenHeight - r.bottom
            val width = webView.rootView.width
            // If keypad is shown, the available display area will be short by more than 15% of the screen height.
            if (keypadHeight > screenHeight * 0.15) {
                val data = "Keyboard height changed: ScreenWidth $width " +
                        "ScreenHeight: $screenHeight, keyPadHeight: $keypadHeight " 
                System.out.print(data)
                JsNativeBridge.instance.KeyboardStateChanged(KeyboardStateData(true, keypadHeight))
            } else {
                println("Keyboard closed")
                JsNativeBridge.instance.KeyboardStateChanged(KeyboardStateData(false, keypadHeight))
            }
        }

    }
    /**
     * Payload for KeyboardStateChanged. The height is the root-view height minus the visible-frame
     * bottom in pixels, and it is sent even when the keyboard is closed.
     */
    data class KeyboardStateData(
        val isOpen: Boolean,
        val height: Int,
    )
    override fun onCreate(savedInstanceState: Bundle?) {
        println("Creating Activity web view........................")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_view_layout)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Prevent switching to landscape mode
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        webView = findViewById<WebView>(R.id.webView)!!
        webView.setBackgroundColor(Color.BLACK)
        webView.overScrollMode = View.OVER_SCROLL_NEVER
        /**
         * Lets page audio and video start without a user tap.
         */
        webView.settings.mediaPlaybackRequiresUserGesture = false;
        webView.settings.javaScriptEnabled = true;
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Belongs to this client instance, so the insets and OnWebViewLoaded run at most once
            // per activity.
            private var hasLoaded = false

            // Every navigation is loaded again in this same WebView. Returning true cancels the
            // original request, so links never leave the app.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Called when clicking on a link
                view?.loadUrl(request?.url.toString())
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (url != null) {
                    // The loader page only triggers the real load. Returning here keeps the loader
                    // from counting as the loaded page.
                    if(url.contains("static-loader")) {
                        loadActualUrl() // load the actual url
                        return
                    }
                    // onPageFinished can fire before loading is complete; requiring progress 100
                    // makes the one-time setup wait for a full load.
                    if (!hasLoaded && view != null && view.progress == 100) {
                        // Apply the safe-area insets once the page has loaded
                        setInsetsOnPageLoaded()
                        JsNativeBridge.instance.OnWebViewLoaded();
                        hasLoaded = true
                    }
                }
            }
        }
        /**
         * Missing extras fall back to marker strings, so the diagnostic payload always has a value
         * for each field.
         */
        val gameDataFromIntent = intent?.getStringExtra("gameData") ?: "none"
        val pidFromIntent = intent?.getStringExtra("pid") ?: "none_intent"
        val clientVersionFromIntent = intent?.getStringExtra("clientVersion") ?: "none_intent"
        val activittLog = getActivityLog()
        val intentExtras = intent?.extras.toString()
        val intentAction = intent?.action
        val savedInstanceStateText = savedInstanceState?.toString() ?: "none"
        val gameData = "gameData: $gameDataFromIntent  extraData: $intentExtras action: $intentAction savedInstance: $savedInstanceStateText activityLog: $activittLog"
        /**
         * The view is registered before the game-data check, so the bridge holds it even when the
         * activity aborts.
         */
        JsNativeBridge.instance.RegisterWebView(webView)
        /**
         * With no game data, the activity sends pid, clientVersion and the collected launch
         * details as JSON, then finishes. The return skips the loader load, immersive setup and
         * listener registration.
         */
        if (JsNativeBridge.instance.GetGameData() == null) {
              val jsonPayload = JSONObject()
                  .put("pid", pidFromIntent)
                  .put("clientVersion", clientVersionFromIntent)
                  .put("data", gameData)
                  .toString()

            postToServer("https://api.example/user/unity_logmismatch", jsonPayload)
            finish()
            return;
        }
        hideSystemUi()
        /**
         * Loading starts with the loader page; onPageFinished then replaces it through
         * loadActualUrl.
         */
        webView.loadUrl("https://loader.example/static-loader/loader.html")
        EventManager.instance.RegisterListener(EventTypes.SHARE_INVITE, this::OpenInviteShare);
        EventManager.instance.RegisterListener(EventTypes.START_SERVICE, this::startAudioService);
        EventManager.instance.RegisterListener(EventTypes.STOP_SERVICE, this::stopAudioService);
        /**
         * An enabled callback with an empty body consumes the system back gesture, so back does
         * nothing here.
         */
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {}
        })
    }
    /**
     * Sends the request on a new thread so the network call stays off the main thread. It is
     * fire-and-forget: the result is only printed, and the caller may already have finished the
     * activity.
     */
    fun postToServer(urlString: String, postData: String) {
        Thread {
            val url = URL(urlString)
            val connection = url.openConnection() as HttpURLConnection

            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")

                // Write data to the connection's output stream
                connection.outputStream.use { outputStream ->
                    OutputStreamWriter(outputStream).use { writer ->
                        writer.write(postData)
                        writer.flush()
                    }
                }

                // Reading responseCode completes the request. Only 200 counts as success, so any
                // other status, including other 2xx codes, prints the error branch.
                val responseCode = connection.responseCode
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    println("Response from server: $responseCode")
                } else {
                    println("Error: ${connection.responseMessage}")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The connection is released in every case, including after an exception.
                connection.disconnect()
            }
        }.start()
    }
    /**
     * Removes the three listeners added in onCreate, then clears and destroys the WebView. The
     * view must not be used after destroy.
     */
    override fun onDestroy() {
        EventManager.instance.UnregisterListener(EventTypes.SHARE_INVITE, this::OpenInviteShare);
        EventManager.instance.UnregisterListener(EventTypes.START_SERVICE, this::startAudioService);
        EventManager.instance.UnregisterListener(EventTypes.STOP_SERVICE, this::stopAudioService);
        webView.clearHistory()
        webView.destroy()
        super.onDestroy() 
        println("Destroy web view........................")
    }
    /**
     * Fires on every pause, including when the share chooser covers the activity.
     */
    override fun onPause() {
        super.onPause()
        // Call native bridge
        JsNativeBridge.instance.OnAppBackground()
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are passed on unchanged to the bridge's permission module, together with the
        // WebView's context.
        JsNativeBridge.instance.GetPermissionModule().HandleRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults,
                webView.context
            )
    }

    /**
     * Pairs with onPause: it re-applies immersive mode and tells the bridge the app is in the
     * foreground again.
     */
    override fun onResume() {
        super.onResume()
        hideSystemUi()
        JsNativeBridge.instance.OnAppForeground()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideSystemUi()
    }

    /**
     * Converts the cutout's safe insets from pixels to dp and writes them as CSS variables on the
     * document root. For example, a 96 px top inset at density 3.0 becomes '--safe-top' =
     * '32.0px'. Without a cutout both values are 0.0px, and it returns early if root insets are
     * not yet available.
     */
    fun setInsetsOnPageLoaded() {
        val rootView = window.decorView
        val insetsCompat = ViewCompat.getRootWindowInsets(rootView) ?: return

        val density = resources.displayMetrics.density

        val topInsetRaw = insetsCompat.displayCutout?.safeInsetTop ?: 0
        val bottomInsetRaw = insetsCompat.displayCutout?.safeInsetBottom ?: 0

        val topInsetDp = topInsetRaw / density
        val bottomInsetDp = bottomInsetRaw / density

        // Apply to WebView
        webView.evaluateJavascript(
            "document.documentElement.style.setProperty('--safe-top','${topInsetDp}px');" +
                "document.documentElement.style.setProperty('--safe-bottom','${bottomInsetDp}px');",
            null
        )
    }

    /**
     * STOP_SERVICE listener. It only sends the STOP action when the permission check passes and
     * the service is running. Exceptions are reported as a JS_ERROR event instead of being thrown,
     * and it always returns true.
     */
    fun stopAudioService(
        evenData: Any?
    ) : Boolean {
        try {
            if (JsNativeBridge.instance.hasServiceRelatedPermission() && VoiceroomService.isRunning()) {
                println("voice room service stopped from voice room activity")
                val stopIntent = Intent(this, VoiceroomService::class.java)
                stopIntent.action = VoiceroomService.Actions.STOP.toString()
                // Start the service with the stop action
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.d("Voice room" ,"stopAudioService called before start service")
                    startForegroundService(stopIntent)
                } else {
                    Log.d("Voice room" ,"stopAudioService called before start service")
                    startService(stopIntent)
                }
            } 
        } catch (e: Exception) {
            EventManager.instance.TriggerEvent(EventTypes.JS_ERROR, "voicerooms stop service exception : ${e.message}")
        }
        return true;
    }
    /**
     * START_SERVICE listener. It checks background restriction first (API 28+), then whether the
     * process is at least STARTED, then the permission and running state. Each blocking case
     * reports a JS_ERROR event and still returns true.
     */
    fun startAudioService(evenData: Any?) : Boolean {

        Log.d("Voice room","startAudioService called before permission check")
        Log.d("Voice room","startAudioService called after permission check")
        try {
            val activityManager = getSystemService(ACTIVITY_SERVICE) as android.app.ActivityManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                activityManager.isBackgroundRestricted
            ) {
                EventManager.instance.TriggerEvent(EventTypes.JS_ERROR,
                    "voicerooms start service background restriction is on for this user"
                )
                return true
            }

            // Android restricts starting foreground services while the app is in the background,
            // so the start is refused unless the process lifecycle is at least STARTED.
            if (!ProcessLifecycleOwner.get().lifecycle.currentState
                    .isAtLeast(Lifecycle.State.STARTED)
            ) {
                EventManager.instance.TriggerEvent(EventTypes.JS_ERROR,
                    "voicerooms start service, can not start because app in background"
                )
                return true
            }

            // Skips the start when the service is already running, so repeated START events do not
            // send another START intent.
            if (JsNativeBridge.instance.hasServiceRelatedPermission() && !VoiceroomService.isRunning()) {
                val serviceIntent = Intent(this, VoiceroomService::class.java)
                serviceIntent.action = VoiceroomService.Actions.START.toString()
                Log.d("Voice room" ,"startAudioService called inside intent")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.d("Voice room" ,"startAudioService called before start service")
                    startForegroundService(serviceIntent)
                } else {
                    Log.d("Voice room" ,"startAudioService called before start service")
                    startService(serviceIntent)
                }
            }
        } catch (e: Exception) {
            EventManager.instance.TriggerEvent(EventTypes.JS_ERROR, "voicerooms start service exception : ${e.message}")
        }
        return true;
    }
}
