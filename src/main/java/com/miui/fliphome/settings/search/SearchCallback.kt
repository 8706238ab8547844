package com.miui.fliphome.settings.search

/**
 * Receives the result of a search: the matching items, or a clear when the query is blank.
 */
interface SearchCallback<T> {
    fun onSearchResult(query: String?, items: ArrayList<T>?)

    fun clearSearchResult()
}
