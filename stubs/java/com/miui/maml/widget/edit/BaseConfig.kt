/*
 * Stand-in for the animation-markup library's BaseConfig: the common part of a widget's edit
 * options (name, title and the title per locale), extended by the carried *Config classes.
 */
package com.miui.maml.widget.edit

open class BaseConfig(
    val name: String,
    val title: String?,
    val localeMap: Map<String?, String?>?
)
