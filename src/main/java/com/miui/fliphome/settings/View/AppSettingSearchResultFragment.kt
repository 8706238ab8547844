/*
 * Shows app-setting search results in a three-column grid and keeps the loaded app list in sync
 * with the presenter. Queries from onInputUpdate or onActionSearch go through startSearch, which
 * stores the latest text and runs DefaultAppSearchAlgorithm against mAppInfoList once
 * onShowAppList has loaded the list. Results come back through onSearchResult, which refreshes the
 * adapter and switches between the grid and the empty view. onShowAppList replays any query stored
 * before loading finished. On pause, changed adapter data is sent back through syncData along with
 * the data version last received.
 */
package com.miui.fliphome.settings.View

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.core.view.doOnAttach
import androidx.core.view.doOnDetach
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miui.creation.logger.FLLog
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.R
import com.miui.fliphome.model.SettingsData
import com.miui.fliphome.settings.adapter.AppSettingAdapter
import com.miui.fliphome.settings.adapter.AppSettingHelper
import com.miui.fliphome.settings.bean.ShortcutInfoWrap
import com.miui.fliphome.settings.presenter.AppSettingsPresenter
import com.miui.fliphome.settings.presenter.IAppSettingsPresenter
import com.miui.fliphome.settings.search.DefaultAppSearchAlgorithm
import com.miui.fliphome.settings.search.SearchCallback
import miuix.animation.Folme
import miuix.search.ResultFragment

/**
 * 桌面设置-应用设置 搜索列表页面
 */
class AppSettingSearchResultFragment: ResultFragment(), SearchCallback<ShortcutInfoWrap>, IAppSettingsView {
    private val TAG = "AppSettingSearchResultFragment"
    private lateinit var mAdapter: AppSettingAdapter
    private var mAppPresenter: IAppSettingsPresenter? = null
    /**
     * Version taken from the last SettingsData shown, passed back with the list in syncData.
     */
    private var mSettingDataVersion: Long = 0
    private lateinit var mRootView:  View
    private val mDefaultSearchAlgorithm = DefaultAppSearchAlgorithm()
    /**
     * The list that searches run against; onShowAppList replaces it with the adapter's items.
     */
    private var mAppInfoList = mutableListOf<ShortcutInfoWrap>()
    /**
     * Latest query text, stored even before the list loads so that onShowAppList can replay it;
     * the empty value means there is nothing to replay.
     */
    private var mPreCharSequence: CharSequence = ""
    /**
     * Gates startSearch: false until onShowAppList runs, and reset to false in onDestroyView.
     */
    private var mAppListLoaded = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_app_setting_outside_search_result, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Three spans: items of view type 1 take one cell and all other types fill the whole row
        // (see setSpanSizeLookup).
        val gridLayoutManager = GridLayoutManager(context, 3)
        setSpanSizeLookup(gridLayoutManager)
        requireView().findViewById<RecyclerView>(R.id.app_setting_recycler_view)
            .layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.app_setting_recycler_view).let { recyclerView ->
            mAdapter = AppSettingAdapter(recyclerView)
        }
        // Search mode makes onShowAppList pass false as the helper's last argument, and makes
        // syncData send mAppInfoList instead of the adapter's items.
        mAdapter.setSearchMode(true)
        requireView().findViewById<RecyclerView>(R.id.app_setting_recycler_view)
            .adapter = mAdapter
        mPreCharSequence = ""
        mAppPresenter = AppSettingsPresenter(this)
        // The grid stays hidden until onShowEmptyLayout shows it for a non-empty result.
        requireView().findViewById<RecyclerView>(R.id.app_setting_recycler_view).visibility = View.GONE
        requireView().findViewById<AppSettingLoadingView>(R.id.layout_loading_view).hideLoading()

        // The listener stays on the window only while the page's view is on it.
        mRootView.doOnAttach { root ->
            root.viewTreeObserver.addOnGlobalLayoutListener(mKeyboardListener)
            root.doOnDetach { it.viewTreeObserver.removeOnGlobalLayoutListener(mKeyboardListener) }
        }
    }

    /** Shifts the empty view with the keyboard; it lives as long as the page's view. */
    private val mKeyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
        // Keyboard height is the root height minus the visible frame height. For example, a 2400
        // px root with a 1400 px frame gives 1000 px, which is above a quarter (600 px), so the
        // keyboard counts as shown.
        val r = Rect()
        mRootView.getWindowVisibleDisplayFrame(r)

        val screenHeight = mRootView.rootView.height
        val keyboardHeight = screenHeight - r.height()
        val emptyView = requireView().findViewById<View>(R.id.layout_empty_view)
        emptyView?.let {
            if (keyboardHeight > screenHeight * 0.25) {
                // 键盘显示时，空View不做偏移
                onKeyboardShown(emptyView)
            } else {
                // 键盘隐藏时，空View按尺寸资源偏移
                onKeyboardHidden(emptyView)
            }
        }
    }

    private fun onKeyboardShown(view: View) {
        view.translationY = 0f
    }

    private fun onKeyboardHidden(view: View) {
        view.translationY = resources.getDimension(R.dimen.app_setting_search_empty_layout_translationY_on_keyboard_hidden)
    }

    override fun onResume() {
        super.onResume()
        mAdapter.onActivityResume()
        FlipApplication.getInstance().appSettingActivityOpen = true
    }

    override fun onPause() {
        super.onPause()
        // An empty adapter means no list has been shown yet, so sync is skipped even when the
        // changed flag is set.
        val isNotInit = isDataNotInitialized()
        FLLog.d(TAG, "onPause mAdapter:$mAdapter isNotInit:$isNotInit isDataChanged:${mAdapter.isDataChanged}")
        mAdapter.onActivityPause()
        if (!isNotInit && mAdapter.isDataChanged) {
            FLLog.d(TAG, "App Setting update ShortCutInfo")
            syncData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<AppSettingLoadingView>(R.id.layout_loading_view).delayShowLoading()
        // The resets make the next view defer its queries again until its list loads.
        mPreCharSequence = ""
        mAppListLoaded = false
        val emptyView = requireView().findViewById<View>(R.id.layout_empty_view)
        // Puts the empty view back at its keyboard-hidden offset.
        onKeyboardHidden(emptyView)
    }

    private fun setSpanSizeLookup(gridLayoutManager: GridLayoutManager) {
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With 3 spans, a type-1 item returns 1 and three of them share a row; any other
                // type returns 3 and takes the row alone.
                return if (mAdapter.getItemViewType(position) == 1) {
                    1
                } else {
                    3
                }
            }
        }
    }

    override fun onInputUpdate(charSequence: CharSequence?, fromHistory: Boolean) {
        // 在焦点或输入发生变化时会回调，fromHistory: 是否来至历史项的点击
        FLLog.i(TAG, "onInputUpdate:$charSequence fromHistory:$fromHistory")
        // Null input is ignored and leaves the previous query in place.
        charSequence?.let { startSearch(it) }
    }

    override fun onActionSearch(charSequence: CharSequence?) {
        charSequence?.let { startSearch(it) }
    }

    private fun startSearch(text: CharSequence) {
        // 应用列表加载前只记录最新文本，待应用列表加载后再搜索
        mPreCharSequence = text
        if (!mAppListLoaded) {
            return
        }
        mDefaultSearchAlgorithm.doSearch(text.toString(), mAppInfoList, this)
        // Fades the root view in through Folme each time a search runs.
        Folme.useAt(mRootView).visible().setHide().show()
    }

    override fun onSearchResult(query: String?, items: ArrayList<ShortcutInfoWrap>?) {
        FLLog.d(TAG, "searchResultCallback searchText: $query searchResult: $items")
        // Scrolls back to the top before the new results are applied.
        requireView().findViewById<RecyclerView>(R.id.app_setting_recycler_view).smoothScrollToPosition(0)
        // A null list leaves both views unchanged. An empty list keeps the old adapter items but
        // hides the grid behind the empty view.
        if (items != null) {
            if (items.isNotEmpty()) {
                // 刷新搜索结果
                mAdapter.refresh(items.toMutableList())
            }
            onShowEmptyLayout(items.isEmpty())
        }
        Folme.useAt(mRootView).visible().setHide().show()
    }

    private fun onShowEmptyLayout(isShow: Boolean) {
        FLLog.d(TAG, "onShowEmptyLayout")
        requireView().findViewById<View>(R.id.layout_empty_view).visibility = if(isShow) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.app_setting_recycler_view).visibility = if(isShow) View.GONE else View.VISIBLE
    }

    /**
     * Only logs; the adapter and stored query are left untouched.
     */
    override fun clearSearchResult() {
        FLLog.d(TAG, "clearSearchResult")
    }

    override fun onShowAppList(settingsData: SettingsData?) {
        // A null SettingsData throws here.
        val showingData = settingsData!!
        FLLog.d(TAG, "onShowAppList showingData size(${showingData.mShowingAppList.size}) :${showingData.mShowingAppList} preData:${showingData.mPrepAppList}")
        mSettingDataVersion = showingData.version

        // The last argument is false here because search mode is set in onViewCreated.
        AppSettingHelper.onShowAppList(showingData,mAppInfoList , mAdapter, !mAdapter.inSearchMode())
        // From here the adapter's items are the list that later searches and syncs use.
        mAppInfoList = mAdapter.getItems()
        mAppListLoaded = true
        // Replays the latest stored query against the freshly loaded list. It stays empty if no
        // input has arrived yet.
        if (mPreCharSequence != "") {
            mDefaultSearchAlgorithm.doSearch(mPreCharSequence.toString(), mAppInfoList, this)
        }
    }

    /**
     * 检查当前页面数据是否没有初始化
     */
    private fun isDataNotInitialized(): Boolean {
        return mAdapter.itemCount == 0
    }

    /**
     * Unlike onPause, this syncs without checking isDataChanged or whether any data has loaded.
     */
    override fun syncAppSettingsData() {
        syncData()
    }

    override fun getLifecycleOwner(): LifecycleOwner {
        return this
    }

    private fun syncData() {
        FLLog.d(TAG, "sync data start")
        // In search mode the full mAppInfoList goes through getAddedShortCutInfoList, not only the
        // filtered results held in the adapter.
        mAppPresenter?.updateAllAppList( mSettingDataVersion, AppSettingHelper.getAddedShortCutInfoList((if (mAdapter.inSearchMode()) mAppInfoList else mAdapter.getItems())))
        // Cleared after the update, so the next onPause skips syncing unless data changes again.
        mAdapter.isDataChanged = false
        FLLog.d(TAG, "sync data end")
    }
}
