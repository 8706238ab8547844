/*
 * Stand-in for the animation-markup library's Mamlutil file (Java name MamlutilKt): finds the
 * widget of one size in a widget package, laid out as ParseMamlResource describes.
 */
package com.miui.maml.widget.edit

import android.content.Context
import java.io.File

/**
 * dir is either the package folder itself or the folder that holds packages, in which case the
 * package folder is dir/fileName. Returns null when no widget of size x by y is there.
 */
fun findExactMamlInfo(context: Context, dir: String, fileName: String, x: Int, y: Int): MamlWidget? {
    val inner = File(dir, fileName)
    val packageDir = if (inner.isDirectory) inner else File(dir)
    return ParseMamlResource.generateMamlWidget(packageDir).firstOrNull { it.xy.first == x && it.xy.second == y }
}
