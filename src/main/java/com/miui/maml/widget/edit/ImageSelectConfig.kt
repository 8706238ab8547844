package com.miui.maml.widget.edit

/**
 * 选择图片
 */
class ImageSelectConfig(
    name: String, title: String?,
    localeMap: Map<String?, String?>? = null,
    /**
     * 可选值
     */
    val values: List<String>,
    /**
     * 副标题
     */
    val subtitleList: List<String>?,
    /**
     * 宽高比
     */
    val width: Int,
    val height: Int,
    val uiType: Int
) : BaseConfig(name, title, localeMap)
