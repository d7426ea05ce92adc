package com.prilefen.voiceroom.jsnativedbridge

/**
 * Holds functions until executeAll runs each of them once, in the order they were queued.
 */
class FunctionQueue {
    private val functions = mutableListOf<() -> Unit>()

    fun enqueueFunction(func: () -> Unit) {
        functions.add(func)
    }

    fun executeAll() {
        val queued = functions.toList()
        functions.clear()
        for (func in queued) {
            func()
        }
    }
}
