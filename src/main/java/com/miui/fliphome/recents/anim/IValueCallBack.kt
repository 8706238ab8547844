/*
 * Single-method source of float values looked up by key, with a default supplied by the caller.
 */
package com.miui.fliphome.recents.anim

interface IValueCallBack {
    fun getValue(key :String, defaultValue: Float): Float
}
