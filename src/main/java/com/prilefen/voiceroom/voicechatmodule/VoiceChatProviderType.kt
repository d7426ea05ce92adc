/*
 * Names the voice chat backends that a controller can be asked to use.
 */
package com.prilefen.voiceroom.voicechatmodule

enum class VoiceChatProviderType {
    Agora,
    Vivox
}
