/*
 * Wraps the Agora RTC engine as an IVoiceChatModule and turns its callbacks into per-player
 * speaking states. JoinChannel stores the ChannelProfile and the local vid. The engine then calls
 * onAudioVolumeIndication and onUserMuteAudio: volumes become levels 0 to 4, and mutes become -1.
 * checkSpeakingStateChanges compares each result with speakingStateMap and forwards only changes
 * through OnPlayerActivity. Mute and Unmute write the map and fire directly.
 */
package com.prilefen.voiceroom.voicechatmodule

import android.content.Context
import android.util.Log
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.ceil

class AgoraVoiceChatModule(appId: String, context: Context) : IRtcEngineEventHandler(), IVoiceChatModule {

    private lateinit var agoraEngine: RtcEngine
    // Written from the bridge's thread (Mute, Unmute) and the engine's callback thread.
    private val speakingStateMap: MutableMap<Int, PlayerAudioStateV2> = ConcurrentHashMap()
    /**
     * Holds the local player's vid from the last JoinChannel, and is 0 before any join. Mute and
     * Unmute compare against it to choose local or remote stream calls, and volume reports with
     * uid 0 are filed under it.
     */
    private var playerId = 0
    private val minVoiceThreshold = 10
    /**
     * Supplies the listener for OnPlayerActivity. It is null before joining and after
     * LeaveChannel, so events at those times reach no listener.
     */
    private var channelProfile: ChannelProfile? = null

    /**
     * Registers this object as the engine's event handler, so the overrides below receive its
     * callbacks. Any exception during setup is rethrown as a RuntimeException.
     */
    init {
        try {
            val config = RtcEngineConfig()
            config.mContext = context
            config.mAppId = appId
            config.mEventHandler = this
            agoraEngine = RtcEngine.create(config)
            agoraEngine.setAudioProfile(4)
            agoraEngine.setAudioScenario(3)
            agoraEngine.adjustPlaybackSignalVolume(255)
            agoraEngine.adjustRecordingSignalVolume(100)
        } catch (e: Exception) {
            throw RuntimeException("Unable to create agora engine " + e.message)
        }
    }

    override fun ChangeClientRole(role: Int) {
        // Only 1 selects broadcaster; every other value, including 0 or negatives, falls to
        // audience.
        if(role == 1) {
            agoraEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
            println("VC# Role changed to broadcaster")
        } else {
            agoraEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
            println("VC# Role changed to audience")
        }
    }

    /**
     * Maps an engine volume to a level from 0 to 4 in four equal steps of (255 - 10) / 4 = 61.25
     * above the threshold. For example, 100 gives ceil(90 / 61.25) = ceil(1.47) = 2, 11 gives 1
     * and 255 gives exactly 4. Anything at or below 10 gives 0, and min caps anything above 255 at
     * 4.
     */
    private fun calculateVolumeLevel(volume: Double): Int {
        if(volume <= minVoiceThreshold) return 0

        return kotlin.math.min(
            ceil((volume - minVoiceThreshold) / ((255 - minVoiceThreshold) / 4.0)).toInt(),
            4
        )
    }

    /**
     * Fires OnPlayerActivity only when a player's state differs from the stored one. An unseen
     * player starts at 0, so a first silent report raises nothing, and a muted player (-1) stays
     * muted through silent reports.
     */
    private fun checkSpeakingStateChanges(vid: Int, newSpeakingState: Int) {
        if (speakingStateMap.containsKey(vid).not()) {
            speakingStateMap[vid] = PlayerAudioStateV2(vid, 0)
        }

        // The !! holds because the entry was inserted just above if absent, and nothing in this
        // class removes entries.
        val player = speakingStateMap[vid]!!

        if (newSpeakingState != player.speakingState && !(player.speakingState == -1 && newSpeakingState == 0)) {
            //Speaking changes
            player.speakingState = newSpeakingState
            OnPlayerActivity(vid, newSpeakingState)
            speakingStateMap[vid] = player
        }
    }

    override fun DestroyEngine(async: Boolean) {
        println("VC# Destroying engine")
        // Leaves the channel before destroying, which also clears channelProfile so no further
        // activity is forwarded.
        LeaveChannel()
        if (async) {
            Thread {
                RtcEngine.destroy()
            }.start()
        } else {
            RtcEngine.destroy()
        }
    }

    override fun GetProviderType(): VoiceChatProviderType {
        return VoiceChatProviderType.Agora
    }

    override fun IsInitialized(): Boolean {
        return ::agoraEngine.isInitialized
    }

    /**
     * Always joins as audience in live-broadcasting mode, so ChangeClientRole(1) is needed to
     * become a broadcaster.
     */
    override fun JoinChannel(channelProfile: ChannelProfile) {
        this.channelProfile = channelProfile
        val options = ChannelMediaOptions()
        options.autoSubscribeAudio = channelProfile.audioEnabled
        options.clientRoleType = Constants.CLIENT_ROLE_AUDIENCE
        options.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
        options.token = channelProfile.token
        agoraEngine.enableAudioVolumeIndication(800, 3, true)
        Log.d("Voiceroom", "Join channel idea : ${channelProfile.vid}")
        playerId = channelProfile.vid
        agoraEngine.joinChannel(channelProfile.token, channelProfile.channelName, channelProfile.vid, options)
    }

    override fun LeaveChannel() {
        agoraEngine?.leaveChannel()
        channelProfile = null
    }

    override fun Mute(pid: Int) {
        if(pid == playerId) {
            agoraEngine.muteLocalAudioStream(true)
        } else {
            agoraEngine.muteRemoteAudioStream(pid, true)
        }

        println("VC# Mute $pid")
        // Fires -1 unconditionally, so the listener sees the mute even when the stored state is
        // already -1.
        OnPlayerActivity(pid, -1)
        speakingStateMap[pid] = PlayerAudioStateV2(pid, -1)
    }

    override fun MuteAllRemoteStream(state: Boolean) {
        agoraEngine.muteAllRemoteAudioStreams(state)
    }

    override fun OnPlayerActivity(pid: Int, newSpeakingState: Int) {
        println("VC# speaking state changes for $pid  $newSpeakingState")
        channelProfile?.channelCallbacks?.OnPlayerActivity(pid, newSpeakingState)
    }

    private fun disableAndEnableAudioCapture() {
        agoraEngine?.enableLocalAudio(false)
        agoraEngine?.enableLocalAudio(true)
    }

    override fun Unmute(pid: Int) {
        if(pid == playerId) {
            disableAndEnableAudioCapture()
            agoraEngine.muteLocalAudioStream(false)
        } else {
            agoraEngine.muteRemoteAudioStream(pid, false)
        }

        println("VC# UnMute $pid")
        // Stores 0 so that the next volume report above the threshold counts as a change and
        // fires.
        OnPlayerActivity(pid, 0)
        speakingStateMap[pid] = PlayerAudioStateV2(pid, 0)
    }

    override fun onAudioVolumeIndication(speakers: Array<out IRtcEngineEventHandler.AudioVolumeInfo?>?, totalVolume: Int) {
        // Null entries are skipped, and the rest go through the change check, so steady volumes
        // fire nothing.
        speakers?.forEach speaker@{
            if(it == null) return@speaker

            var voiceId = it.uid
            if (voiceId == 0) {
                //Integer zero is for current player seen by agora somehow
                //So it is replaced with actual ID
                voiceId = playerId
            }

            val speakingAmount = it.volume.toDouble()
            val newSpeakingState = calculateVolumeLevel(speakingAmount)

            println("VC# following player speaks $voiceId $speakingAmount  $newSpeakingState")
            checkSpeakingStateChanges(voiceId, newSpeakingState)
        }
    }

    override fun onConnectionLost() {
        // Unlike LeaveChannel, this keeps channelProfile, so later engine callbacks still reach
        // the listener.
        agoraEngine?.leaveChannel()
        println("VC# connection lost leave channel")
    }

    override fun onError(err: Int) {
        println("VC# onError code $err")
        super.onError(err)
    }

    override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
        println("VC# player joined $channel $uid")
    }

    override fun onRejoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
        super.onRejoinChannelSuccess(channel, uid, elapsed)
        println("VC# player re-joined $channel $uid")
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        println("VC# user joined $uid")
    }

    override fun onUserMuteAudio(vid: Int, muted: Boolean) {
        println("VC# remote player $vid mute status changed to $muted")
        // A mute maps to -1 and an unmute to 0, both through the change check. That check ignores
        // a move from -1 to 0, so an unmute report leaves the stored -1 and fires nothing. The
        // player leaves -1 only when a volume report above 10 arrives; for example, level 2 fires
        // 2.
        checkSpeakingStateChanges(vid, if (muted) -1 else 0)
        super.onUserMuteAudio(vid, muted)
    }
}
