/*
 * Carries the settings and listener that JoinChannel needs for one channel.
 */
package com.prilefen.voiceroom.voicechatmodule

class ChannelProfile {
    var channelName: String? = null
    var audioEnabled: Boolean = true
    var token: String? = null
    var vid: Int = 0
    var channelCallbacks: IChannelCallbacks? = null
}
