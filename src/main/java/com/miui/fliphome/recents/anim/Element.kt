/*
 * Contract for animated targets: setTo jumps to a state, and animTo moves toward it over time.
 */
package com.miui.fliphome.recents.anim

interface  Element<T> {
    fun setTo(t : T)
    fun animTo(t : T)
}
