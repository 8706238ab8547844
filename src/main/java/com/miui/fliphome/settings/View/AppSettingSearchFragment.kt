package com.miui.fliphome.settings.View

import androidx.fragment.app.Fragment
import miuix.search.ResultFragment
import miuix.search.SearchFragment

/**
 * 桌面设置-应用设置 搜索页面: the search bar over the search results. An empty query shows
 * nothing.
 */
class AppSettingSearchFragment : SearchFragment() {

    override fun onCreateRecommendationView(): Fragment {
        return Fragment()
    }

    override fun onCreateResultView(): ResultFragment {
        return AppSettingSearchResultFragment()
    }
}
