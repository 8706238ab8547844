package com.miui.maml.widget.edit

/**
 * 调整位置
 */
class AlignStyleConfig(
    n: String, t: String?,
    localeMap: Map<String?, String?>? = null,
    val def: Int = 0,
    /**
     * 最小值
     */
    val from: Int = 0,
    /**
     * 最大值
     */
    val to: Int = 5
) : BaseConfig(n, t, localeMap)
