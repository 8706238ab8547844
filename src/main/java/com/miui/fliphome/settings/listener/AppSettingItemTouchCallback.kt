package com.miui.fliphome.settings.listener

/**
 * Exchanges two elements in place; an out-of-range index throws.
 */
fun <T> MutableList<T>.swap(from: Int, to: Int) {
    val temp = this[from]
    this[from] = this[to]
    this[to] = temp
}
