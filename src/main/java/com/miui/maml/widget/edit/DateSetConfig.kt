package com.miui.maml.widget.edit

/**
 * 日期
 */
class DateSetConfig(
    name: String, title: String?,
    localeMap: Map<String?, String?>? = null,
    /**
     * 默认值
     */
    val defaultValue: Long,
    /**
     * 可选循环多久
     */
    val repeatName: String? = null,
    /**
     * 默认循环多久
     */
    var repeat: Int = 0
) : BaseConfig(name, title, localeMap)
