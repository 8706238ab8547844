package com.miui.fliphome.ai

/**
 * LiveData payload that is meant to be handled once: getContentIfNotHandled gives the content
 * the first time only, peekContent always.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    fun peekContent(): T = content
}
