/*
 * Entry kinds, each paired with a stored integer code.
 */
package com.miui.fliphome.shortcut

enum class ShortcutType(val shortcutType: Int) {
    HEAD(-1),
    APP(0),
    APP_SHORTCUT(1),
    EDIT(2);

    companion object {
        /**
         * Throws NoSuchElementException for a code with no matching entry.
         */
        fun fromInt(value: Int) = values().first { it.shortcutType == value }
    }
}
