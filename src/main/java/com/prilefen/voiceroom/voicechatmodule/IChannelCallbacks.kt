/*
 * Receives speaking-state changes: -1 for muted, 0 for silent and 1 to 4 for volume level.
 */
package com.prilefen.voiceroom.voicechatmodule

interface IChannelCallbacks {
    fun OnPlayerActivity(pid: Int, newSpeakingState: Int)
}
