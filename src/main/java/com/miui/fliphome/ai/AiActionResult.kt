/*
 * Outcome of an AI action: status 0 means success, and -1 an unknown error.
 */
package com.miui.fliphome.ai

data class AiActionResult(val status: Int,val errorReason: String?) {

    val isSuccess: Boolean
        get() = status == 0

    val isUnknownError: Boolean
        get() = status == -1
}
