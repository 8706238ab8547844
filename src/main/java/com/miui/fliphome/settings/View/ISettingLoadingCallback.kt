/*
 * Callback signalled when setting data starts loading.
 */
package com.miui.fliphome.settings.View

interface ISettingLoadingCallback {

    // 设置数据加载中
    fun settingLoadingStart()
}
