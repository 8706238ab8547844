/*
 * A saved date choice for a named setting, with its repeat value.
 */
package com.miui.maml.widget.edit

data class DateSetSaveConfig(
    val name: String,
    var date: Long,
    val repeatName: String?,
    var repeatValue: Int = 0
)
