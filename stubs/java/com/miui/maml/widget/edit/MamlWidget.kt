/*
 * Stand-in for the animation-markup library's MamlWidget: one size of a widget package, with its
 * resource folder, its light and dark previews and its size in cells (x, y).
 */
package com.miui.maml.widget.edit

import android.util.Pair

data class MamlWidget(
    val info: MamlResource,
    val resPath: String,
    val xy: Pair<Int, Int>,
    val previewPath: String,
    val darkPreviewPath: String
)
