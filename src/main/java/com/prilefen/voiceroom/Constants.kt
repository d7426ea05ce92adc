package com.prilefen.voiceroom

object Constants {
    /**
     * The first page version that reads the graded speaking state (PlayerAudioStateV2).
     */
    const val MIC_STATE_DATA_MIN_VERSION = 2

    /**
     * Debug builds always get the graded state; older page versions get a speaking flag.
     */
    fun CanSendMicStateData(version: Int, isDebug: Boolean): Boolean {
        return isDebug || version >= MIC_STATE_DATA_MIN_VERSION
    }
}
