package com.miui.fliphome.model

/**
 * Distinct type codes for hidden apps; each constant needs a unique value.
 */
const val HIDE_APP_TYPE_SECURITY = 0

const val HIDE_APP_TYPE_MIUI = 1
