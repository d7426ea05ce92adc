package com.prilefen.voiceroom.jsnativedbridge

/**
 * Voice chat calls that the page makes through the bridge; Reset is the native side's.
 */
interface IVoiceChatBridge {
    fun Reset()
    fun JoinChannel(uId: Int, channelId: String, token: String, state: String)
    fun ChangeClientRole(role: Int)
    fun LeaveChannel()
    fun StartService()
    fun StopService()
    fun Mute(uId: Int)
    fun Unmute(uId: Int)
    fun MuteAllRemoteStream(muted: Boolean)
}
