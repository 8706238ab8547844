package com.miui.maml.widget.edit

/**
 * 选色器选项
 */
class ColorConfig(
    n: String, t: String?,
    localeMap: Map<String?, String?>? = null,
    val values: List<String>
) : BaseConfig(n, t, localeMap)
