/*
 * The event kinds that EventManager keys its listener lists by.
 */
package com.prilefen.voiceroom.eventmanager

enum class EventTypes {
    PROCESS_PAYMENT,
    GO_BACK_TO_GAME,
    JS_ERROR,
    SHARE_INVITE,
    START_SERVICE,
    STOP_SERVICE
}
