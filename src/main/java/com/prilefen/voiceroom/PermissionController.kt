/*
 * Asks for the microphone permission on behalf of the web view and reports the outcome.
 * CheckAndRequestMicPermissions records which mic the web view wants and starts the system request
 * if needed. The activity's permission result must then be passed to
 * HandleRequestPermissionsResult. That method either sends AudioPermissionGranted with the
 * recorded mic id or shows a dialog that leads to the app's settings page.
 */
package com.prilefen.voiceroom

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.prilefen.voiceroom.jsnativedbridge.JsNativeBridge
import com.prilefen.voiceroom.jsnativedbridge.MicData

class PermissionController() {

    /**
     * The value "-1" means no mic has been requested yet. It is never reset, so a later grant
     * reuses the last recorded id.
     */
    private var RequestedMicID : String = "-1"
    /**
     * Request code passed to requestPermissions and matched in the result; results carrying any
     * other code are ignored.
     */
    private var RECORD_AUDIO_REQUEST_CODE = 0
    init {
        instance = this
    }
    fun CheckAndRequestMicPermissions(activity: Activity , micId: String) {
        var permissions = arrayOf(RECORD_AUDIO_PERMISSION)
        // When the permission is already held, no request is made, so nothing is sent to the web
        // view along this path.
        if (!HasPermission(RECORD_AUDIO_PERMISSION,activity)) {
            RequestPermissions(permissions ,activity)
        }
        // Stored after the request starts; the result comes back later through the activity, by
        // which time the id is in place.
        RequestedMicID = micId
    }

    fun HandleRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray , context : Context) {
        if (requestCode == RECORD_AUDIO_REQUEST_CODE) {
            // Only the first entry is checked because a single permission is requested. An empty
            // array, as for a cancelled request, counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (RequestedMicID != "-1"){
                    var data : MicData  = MicData(RequestedMicID)
                    JsNativeBridge.instance.SendMessageToWebView("AudioPermissionGranted", data)
                }
            } else {
                ShowMicPermissionAlert(context)
            }
        }
    }

    fun HasPermission(permission: String,context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun RequestPermissions(permissions : Array<String>,activity: Activity) {
        ActivityCompat.requestPermissions(activity, permissions, RECORD_AUDIO_REQUEST_CODE)
    }

    /**
     * appContext must be able to host a dialog, such as an Activity.
     */
    fun ShowMicPermissionAlert(appContext: Context) {
        val builder = AlertDialog.Builder(appContext)
        builder.apply {
            setTitle("Microphone Permission Required")
            setMessage("This app requires access to the microphone. Please enable it in the app settings.")
            setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // Builds a package:<app package> URI so the settings screen opens on this app's
                // details page.
                val uri = Uri.fromParts("package", appContext.packageName, null)
                intent.data = uri
                ContextCompat.startActivity(appContext, intent, null)
            }
            setNegativeButton("Cancel") { dialog, _ ->
                dialog.dismiss()
            }
        }
        val dialog = builder.create()
        dialog.show()
    }

    companion object {
        private var instance: PermissionController? = null
        const val RECORD_AUDIO_PERMISSION = Manifest.permission.RECORD_AUDIO
    }
}
