package com.miui.maml.widget.edit

/**
 * 文本编辑
 */
class EditTextConfig(
    n: String, t: String?,
    localeMap: Map<String?, String?>? = null,
    /**
     * 特定输入为特定值
     */
    val valueList: List<String>,
    /**
     * 是否可编辑
     */
    val editable: Boolean,
    /**
     * 最小值
     */
    val minLength: Int = 0,
    /**
     * 最大值
     */
    val maxLength: Int = 0
) : BaseConfig(n, t, localeMap)
