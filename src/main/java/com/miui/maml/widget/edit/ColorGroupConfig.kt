package com.miui.maml.widget.edit

/**
 * 选色器
 */
class ColorGroupConfig(
    n: String, t: String?,
    localeMap: Map<String?, String?>? = null,
    val uiType: Int,

    val colors: List<ColorConfig?>
) : BaseConfig(n, t, localeMap)
