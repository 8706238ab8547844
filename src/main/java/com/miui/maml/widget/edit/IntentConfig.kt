package com.miui.maml.widget.edit

/**
 * 意图
 */
class IntentConfig(
    name: String, title: String?,
    localeMap: Map<String?, String?>? = null,
    val action: String?,
    val packageName: String?,
    val className: String?,
    val uri: String?,
    val flags: Int,
    val returnValue: List<String>?,
    val valueType: List<String>?,
    val defaultValue: List<String>?
) : BaseConfig(name, title, localeMap)
