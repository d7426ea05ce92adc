/*
 * Pairs a player's vid with a true or false speaking flag.
 */
package com.prilefen.voiceroom.voicechatmodule

data class PlayerAudioState(val vid: Int, var isSpeaking: Boolean)
