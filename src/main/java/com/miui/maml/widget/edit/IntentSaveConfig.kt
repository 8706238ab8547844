/*
 * A named setting's saved intent return values, stored as strings or numbers.
 */
package com.miui.maml.widget.edit

data class IntentSaveConfig(
    val name: String,
    val returnValueString: MutableMap<String, String>,
    val returnValueNumber: MutableMap<String, Double>
)
