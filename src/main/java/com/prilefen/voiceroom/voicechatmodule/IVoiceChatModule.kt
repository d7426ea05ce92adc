package com.prilefen.voiceroom.voicechatmodule

interface IVoiceChatModule: IChannelCallbacks {
    /**
     * Join channel
     * */
    fun JoinChannel(channelProfile: ChannelProfile)

    /**
     * Mute a Player
     * */
    fun Mute(pid: Int)

    /**
     * UnMute a Player
     * */
    fun Unmute(pid: Int)

    /**
     * Leave channel
     * */
    fun LeaveChannel()

    /**
     * Destroy engine and clear memory
     * */
    fun DestroyEngine(async: Boolean)

    /**
     * check if the engine is available
     * */
    fun IsInitialized() : Boolean

    /**
     * A value of 1 sets the broadcaster role. Any other value sets the audience role.
     */
    fun ChangeClientRole(role:Int)

    /**
     * Get the provider type `Agora` in case of RTCEngine
     */
    fun GetProviderType() : VoiceChatProviderType

    /**
     * Call back from [IChannelCallbacks] interface
     * called on player activity
     */
    override fun OnPlayerActivity(pid: Int, newSpeakingState: Int)

    /**
     * When state is true, all remote audio is muted. When it is false, remote audio is unmuted.
     */
    fun MuteAllRemoteStream(state: Boolean)
}
