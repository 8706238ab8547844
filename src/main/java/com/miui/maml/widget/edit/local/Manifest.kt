/*
 * Holds widget manifest metadata as mutable fields; scalars default to null, zero or false, and
 * the four string maps start empty, keeping insertion order.
 */
package com.miui.maml.widget.edit.local

/**
 * As a data class, copy() is shallow, so a copy shares these same map instances with the original.
 */
data class Manifest(
    var version: String? = null,
    var platform: Int = 0,
    var typeTag: String? = null,
    var editable: Boolean = false,
    var customEdit: Boolean = false,
    val authors: MutableMap<String, String> = LinkedHashMap(),
    val designers: MutableMap<String, String> = LinkedHashMap(),
    val titles: MutableMap<String, String> = LinkedHashMap(),
    val descriptions: MutableMap<String, String> = LinkedHashMap(),
    var widgetCategory: String? = null,
    var autoTheme: Boolean = false,
    var bindApp: String? = null,
    var bindAction: String? = null,
    var bindAppPermission: String? = null
)
