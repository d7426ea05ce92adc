/*
 * A started, never-bound service whose intent action chooses what it does. "START" builds an
 * ongoing notification, creating a low-importance channel from Android 8. It then moves the
 * service to the foreground, declared as the microphone type from Android 10. "STOP" removes the
 * notification and stops the service, and any other action or a null intent does nothing. The
 * companion's running flag is set after startForeground succeeds and cleared in onDestroy;
 * isRunning exposes it to the rest of the process.
 */
package com.prilefen.voiceroom

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

/**
 * Keeps the voice chat going while the voice room is open: Actions.START runs it in the
 * foreground (microphone type) with a notification, Actions.STOP ends it.
 */
class VoiceroomService : Service() {

    enum class Actions {
        START,
        STOP
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Returns null so binding is refused; only start intents drive this service.
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // An enum's toString is its name, so the expected actions are the strings "START" and
            // "STOP".
            Actions.START.toString() -> start()
            Actions.STOP.toString() -> {
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        // After the system kills the process the service is not recreated, so START has to be sent
        // again.
        return START_NOT_STICKY
    }

    private fun start() {
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from Android 8. Creating one again under the same id does not
            // add a second channel.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Voice room", NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, CHANNEL_ID)
        } else {
            Notification.Builder(this)
        }
        val notification = builder
            .setSmallIcon(android.R.drawable.ic_btn_speak_now)
            .setContentTitle("Voice room")
            .setContentText("Voice chat is on")
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // Set only after startForeground returns, so if that call throws, isRunning stays false.
        running = true
    }

    override fun onDestroy() {
        running = false
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "voiceroom"
        private const val NOTIFICATION_ID = 7001
        private var running = false

        fun isRunning(): Boolean {
            return running
        }
    }
}
