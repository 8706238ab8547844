/*
 * Extras key under which getIntent stores the launch user's handle.
 */
package com.miui.fliphome.shortcut

internal const val EXTRA_PROFILE = "profile"
