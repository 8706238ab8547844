/*
 * Counts how often the home fragment has been opened and exposes that count, starting at zero, as
 * read-only LiveData.
 */
package com.miui.fliphome.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class AppSettingOpenedViewModel : ViewModel() {
    private val fragmentOpenedEvent = MutableLiveData<Int>()

    init {
        fragmentOpenedEvent.value = 0
    }

    fun notifyHomeFragmentOpened() {
        // Uses setValue, so this must be called on the main thread.
        fragmentOpenedEvent.value = (fragmentOpenedEvent.value ?: 0) + 1
    }

    fun getHomeFragmentOpenedEvent(): LiveData<Int> {
        return fragmentOpenedEvent
    }
}
