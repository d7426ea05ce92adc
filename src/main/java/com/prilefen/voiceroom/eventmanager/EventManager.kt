package com.prilefen.voiceroom.eventmanager

/**
 * Passes events between the bridge and the controllers: TriggerEvent calls each listener
 * registered for the type, in the order they were registered, with the event data.
 */
class EventManager private constructor() {
    private val listeners = mutableMapOf<EventTypes, MutableList<(Any?) -> Boolean>>()

    fun RegisterListener(type: EventTypes, listener: (Any?) -> Boolean) {
        listeners.getOrPut(type) { mutableListOf() }.add(listener)
    }

    fun UnregisterListener(type: EventTypes, listener: (Any?) -> Boolean) {
        listeners[type]?.remove(listener)
    }

    fun TriggerEvent(type: EventTypes, data: Any? = null) {
        // A copy, since a listener may unregister while the event runs.
        val current = listeners[type]?.toList() ?: return
        for (listener in current) {
            listener(data)
        }
    }

    companion object {
        val instance: EventManager by lazy {
            EventManager()
        }
    }
}
