/*
 * Holds at most one IVoiceChatModule and forwards calls to it, printing a log line for some of
 * them. Initialize must come first. Reset destroys the module and clears it, and Initialize calls
 * Reset itself when a module already exists, so the old engine is destroyed before a new one is
 * created.
 */
package com.prilefen.voiceroom.voicechatmodule

import android.content.Context

/**
 * Facade over one voice module. Methods that use !! throw if Initialize has not been called
 * since the last Reset.
 */
class VoiceChatController {

    private var voiceChatModule: IVoiceChatModule? = null

    companion object {
        /**
         * Points at the most recently constructed controller, and each construction overwrites it.
         */
        private var instance: VoiceChatController? = null
    }

    init {
        instance = this
    }

    fun ChangeClientRole(role:Int){
        voiceChatModule!!.ChangeClientRole(role)
    }

    fun Initialize(provider: VoiceChatProviderType, voiceAppId: String, context: Context) {
        if(voiceChatModule != null) Reset(false)

        voiceChatModule = AgoraVoiceChatModule(voiceAppId, context)
    }

    fun IsInitialized() : Boolean {
        // False again after Reset, which drops the destroyed module.
        return voiceChatModule != null
    }

    /**
     * Audio is always enabled for channels joined through this method.
     */
    fun JoinChannel(vid: Int, channelId: String, token: String, channelCallbacks: IChannelCallbacks) {
        val channelProfile = ChannelProfile()
        channelProfile.channelName = channelId
        channelProfile.audioEnabled = true
        channelProfile.token = token
        channelProfile.channelCallbacks = channelCallbacks
        channelProfile.vid = vid
        voiceChatModule!!.JoinChannel(channelProfile)
    }

    /**
     * Leave the channel which it already joined
     */
    fun LeaveChannel(){
        // Does nothing when not initialized, unlike the methods that use !!.
        voiceChatModule?.LeaveChannel()
        println("Leaving voice chat channel...")
    }

    fun Mute(pid: Int){
        voiceChatModule!!.Mute(pid)
        println("Muting participant with PID=$pid")
    }

    fun MuteAllRemoteStream(state: Boolean) {
        voiceChatModule!!.MuteAllRemoteStream(state)
    }

    fun Reset(async: Boolean){
        voiceChatModule?.DestroyEngine(async)
        voiceChatModule = null
        println("Resetting VoiceChatController --- ")
    }

    fun Unmute(pid: Int){
        voiceChatModule!!.Unmute(pid)
        println("Unmuting participant with PID=$pid")
    }
}
