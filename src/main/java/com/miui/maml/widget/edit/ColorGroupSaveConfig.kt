/*
 * A saved colour group choice: the selected colours per key, with an index.
 */
package com.miui.maml.widget.edit

data class ColorGroupSaveConfig(
    val name: String,
    val selectColors: MutableMap<String, String>,
    val index: Int
)
