/*
 * Pairs a player's vid with a speaking level, using -1 for muted.
 */
package com.prilefen.voiceroom.voicechatmodule

data class PlayerAudioStateV2(val vid: Int, var speakingState: Int)
