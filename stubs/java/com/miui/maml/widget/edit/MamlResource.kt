/*
 * Stand-in for the animation-markup library's MamlResource: what a widget package's manifest says
 * about it. typeTag has the form "tagId:packageName".
 */
package com.miui.maml.widget.edit

data class MamlResource(
    val title: String,
    val titleMap: Map<String, String>?,
    val versionCode: Int,
    val widgetCategory: String?,
    val typeTag: String?
)
