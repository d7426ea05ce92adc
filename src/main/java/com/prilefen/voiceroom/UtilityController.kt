/*
 * Sends the user from the SDK's screens back to the host activity. Construction subscribes
 * GoBackToGame to GO_BACK_TO_GAME. VoiceRoomController supplies the activity through setActivity
 * and the host's lifecycle callback through SetLifeCycleCallbacks, and both must be set before the
 * event arrives, or the lateinit access throws.
 */
package com.prilefen.voiceroom

import android.app.Activity
import android.content.Intent

import com.prilefen.voiceroom.eventmanager.EventManager
import com.prilefen.voiceroom.eventmanager.EventTypes

import java.lang.ref.WeakReference

class UtilityController {

    companion object {
        private var instance: UtilityController? = null
    }

    private lateinit var lifecycleCallbacks : SDKBridgeLifecycleCallbacks
    /**
     * Held weakly, so the SDK does not keep the host activity alive; once it is collected, the !!
     * dereferences throw.
     */
    private lateinit var rootActivity: WeakReference<Activity>

    init {
        instance = this
        EventManager.instance.RegisterListener(EventTypes.GO_BACK_TO_GAME, this::GoBackToGame)
    }

    /**
     * Notifies the host first, then relaunches the stored activity's own class by name;
     * REORDER_TO_FRONT brings the running instance forward instead of creating a new one.
     */
    fun GoBackToGame(eventData: Any?): Boolean {
        lifecycleCallbacks.CloseCallback(true)
        val intent = Intent()
        intent.setClassName(rootActivity.get()!!.applicationContext.packageName, rootActivity.get()!!.javaClass.name)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        rootActivity.get()!!.startActivity(intent)
        return true
    }

    fun GoBackToGameWOAnim(eventData: Any?): Boolean {
        lifecycleCallbacks.CloseCallback(false)
        val intent = Intent()
        intent.setClassName(rootActivity.get()!!.applicationContext.packageName, rootActivity.get()!!.javaClass.name)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        rootActivity.get()!!.startActivity(intent)
        // Placed directly after startActivity so the return happens with no transition.
        rootActivity.get()!!.overridePendingTransition(0, 0);
        return true
    }

    fun SetLifeCycleCallbacks(lifecycleCallbacks: SDKBridgeLifecycleCallbacks) {
        this.lifecycleCallbacks = lifecycleCallbacks
    }

    fun setActivity(activity: Activity) {
        rootActivity = WeakReference(activity)
    }

}
