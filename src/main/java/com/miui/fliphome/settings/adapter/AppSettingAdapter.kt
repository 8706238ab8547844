/*
 * Shows app shortcut entries in a RecyclerView grid, grouped under header rows and ended by one
 * footer row, and lets the user move each entry between the added and not-added groups. The item
 * list is loaded by refresh, and the adapter's own click handlers then edit that same list through
 * the header strategies and AppSettingHelper. Binding works out each cell's height and margins
 * from where it sits between two headers, treating the groups as rows of three. Each animated icon
 * gets an onResume call when it becomes visible and an onPause call when it scrolls away or the
 * activity pauses, and resumeMallSet records which icons are resumed so the two calls stay paired.
 * Search mode drops the footer and the extra last-row height.
 */
package com.miui.fliphome.settings.adapter

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.miui.creation.logger.FLLog
import com.miui.fliphome.FlipApplication
import com.miui.fliphome.R
import com.miui.fliphome.analytics.TrackController
import com.miui.fliphome.icons.MamlHelper
import com.miui.fliphome.model.DefaultLauncherApps
import com.miui.fliphome.settings.adapter.header.HeaderStrategyFactory
import com.miui.fliphome.settings.bean.ShortcutInfoWrap
import com.miui.fliphome.settings.listener.DebouncingOnClickListener
import com.miui.fliphome.shortcut.ComponentKey
import com.miui.fliphome.utils.CommonUtils
import com.miui.fliphome.utils.Executors

import kotlin.math.min

class AppSettingAdapter(val rv: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list of headers and entries, without the footer. Positions here match adapter
     * positions, and the footer's adapter position is itemList.size.
     */
    private var itemList: MutableList<ShortcutInfoWrap> = mutableListOf()
    private val TAG = "AppSettingAdapter"


    /**
     * One placeholder drawable instance, shared by every item holder while the real icon is not
     * yet set.
     */
    val placeholderDrawable =
        rv.context.getDrawable(R.drawable.app_setting_item_icon_drawable_place_holder)

    var mHeaderHorizontalMarginActual: Int = 0
    var isDataChanged = false
    private var isSearchMode = false
    /**
     * Component keys whose icons have had onResume without a matching onPause, so neither call is
     * repeated for the same icon.
     */
    private val resumeMallSet = mutableSetOf<ComponentKey>()
    val mParentActivityName: String = rv.context::class.java.simpleName
    /**
     * Label sent with every add or remove tracking event. It is chosen by comparing the hosting
     * context's simple class name with "AppSettingActivity".
     */
    private val mOperateWay: String =
        if (mParentActivityName == "AppSettingActivity") {
            "设置页"
        } else {
            "外屏编辑"
        }

    init {
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Once scrolling settles, re-sync resume and pause for the visible range. It is
                // posted so it runs after the current layout pass, and it pairs with the
                // scroll-state check in bindItemViewHolder.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 惯性滑动结束，手也离开屏幕
                    rv.post {
                        (this@AppSettingAdapter).onActivityResume()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    var resources: Resources = rv.resources
    private val mFooterMarginTop =
        resources.getDimensionPixelSize(R.dimen.app_setting_item_footer_view_margin_top)
    private val mHeaderMarginTop =
        resources.getDimensionPixelSize(R.dimen.app_setting_item_header_view_margin_top)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 0: header, 1: item, other: footer
        return when (viewType) {
            0 -> HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_app_setting_header, parent, false
                )
            )
            1 -> ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_app_setting, parent, false
                )
            )
            else -> FooterViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_app_setting_footer, parent, false
                )
            )
        }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder, position, mutableListOf())
    }

    /**
     * Returns [previous header, next header] around position, or -1 where none is found. It walks
     * the group headers and the footer in list order. Example: headers at 0, 5 and 12 with the
     * footer at 20 and position 7 give [5, 12]. A position that is itself a header gets the header
     * before it as the first value and itself as the second, so 5 gives [0, 5].
     */
    private fun getPreAndNextHeaderPos(position: Int): IntArray {
        itemList.apply {
            if (itemList.isNullOrEmpty()) return intArrayOf(-1, -1)
            val addedPos = AppSettingHelper.getAddedHeaderPosition(this)
            val shortCutPos = AppSettingHelper.getShortcutHeaderPosition(this)
            val cloudPos = AppSettingHelper.getCouldAddHeaderPosition(this)
            val footerPos = AppSettingHelper.getFooterPosition(this)
            val headerPos = intArrayOf(addedPos, shortCutPos, cloudPos, footerPos)
            var first = -1
            var end = -1
            for (value in headerPos) {
                if (value != -1) {
                    if (position > value) first = value
                    if (first != -1 && value > first) {
                        end = value
                        break
                    }
                }
            }
            return intArrayOf(first, end)
        }
    }


    /**
     * Extra height for cells in the last grid row of a group, so the gap before the next header or
     * the footer sits inside the cell. Example: headers at 5 and 12 hold 6 entries, mod is 0 and
     * lastRow is 9, so positions 9 to 11 get the margin. With the next header at 13 there are 7
     * entries, mod is 1 and only position 12 gets it. Search mode and positions without both
     * neighbouring headers get 0.
     */
    private fun getCurChangeHeight(position: Int): Int {
        itemList.apply {
            if (itemList.isNullOrEmpty() || isSearchMode) return 0
            val headerPos = getPreAndNextHeaderPos(position)
            if (headerPos.contains(-1)) return 0
            val firstPos = headerPos.first()
            val endPos = headerPos[1]
            val footPos = AppSettingHelper.getFooterPosition(this)
            val mod = (endPos - firstPos - 1) % 3
            val lastRow = endPos - if (mod == 0) 3 else mod
            return if (position >= lastRow) {
                if (endPos == footPos) {
                    mFooterMarginTop
                } else {
                    mHeaderMarginTop
                }
            } else 0
        }
    }


    /**
     * Header positions are read from itemList when this is called, so the list is expected to
     * already hold the moved order. Both the target group and the source group are rebound because
     * either group's last row can change.
     */
    fun refreshItemMoved(fromPos: Int, toPos: Int) {
        notifyItemMoved(fromPos, toPos)
        refreshItemsByAdd(toPos)
        refreshItemsByRemove(fromPos)
    }

    private fun refreshItemsByAdd(toPos: Int) {
        val prePos = getPreAndNextHeaderPos(toPos)
        if (prePos.contains(-1)) return
        val firHeaderPos = prePos[0]
        val secondHeaderPos = prePos[1]
        // Counts the entries plus one header. A remainder of 1 means the added entry opened a new
        // row, so the row above it stops being the last row. Example: headers at 5 and 13 give 7
        // entries, so positions 12, 11, 10 and 9 are rebound. Otherwise only the moved cell is
        // rebound.
        val itemCount = secondHeaderPos - firHeaderPos
        if ((itemCount - 1) % 3 == 1 && itemCount >= 5) {
            (1..4).forEach { pos ->
                val refreshPos = secondHeaderPos - pos
                // Position 0 and positions past the list are skipped, so only cells inside the
                // list are notified.
                if (refreshPos in 1 until itemList.size) notifyItemChanged(refreshPos)
            }
        } else {
            notifyItemChanged(toPos)
        }
    }

    private fun refreshItemsByRemove(fromPos: Int) {
        // When fromPos now holds a header, the next position is used so that the lookup finds the
        // group that lost the entry.
        val prePos = getPreAndNextHeaderPos(
            if (getItemViewType(fromPos) == 0) {
                fromPos + 1
            } else fromPos
        )
        if (prePos.contains(-1)) return
        val firHeaderPos = prePos[0]           // 上一个HeaderPos
        val secondHeaderPos = prePos[1]        // 下一个HeaderPos
        val itemCount = secondHeaderPos - firHeaderPos - 1
        // A whole row disappeared, so the new last three cells need the extra last-row height.
        // Example: headers at 5 and 12 give 6 entries, and positions 11, 10 and 9 are rebound.
        if (itemCount % 3 == 0 && itemCount >= 3) {
            (1..3).forEach { pos ->
                val refreshPos = secondHeaderPos - pos
                if (refreshPos in 1 until itemList.size) notifyItemChanged(refreshPos)
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        bindViewHolder(holder, position, payloads)
    }

    private fun bindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        when (holder) {
            is HeaderViewHolder -> bindHeaderViewHolder(holder, position)
            is ViewHolder -> bindItemViewHolder(holder, position, payloads)
            is FooterViewHolder -> bindFooterViewHolder(holder)
        }
    }

    private fun bindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        when {
            // The added group's header shows its subtitle and uses the top-corner card background.
            // A header at position 0 uses the same background with no subtitle and no bottom
            // margin. Every other header uses the group-title background. Each case picks its dark
            // or light drawable from night mode.
            itemList[position].titleRes == R.string.app_setting_item_title_added -> {
                holder.subTitleTv.visibility = View.VISIBLE
                holder.marginLayoutParams!!.bottomMargin =
                    resources.getDimensionPixelSize(R.dimen.app_setting_item_header_view_marginBottom)
                holder.divider.background =
                    FlipApplication.getInstance().getDrawable(if (CommonUtils.isNightMode()) R.drawable.miuix_card_top_corner_dark else R.drawable.miuix_card_top_corner_light)
            }
            position == 0 -> {
                holder.subTitleTv.visibility = View.GONE
                holder.marginLayoutParams!!.bottomMargin = 0
                holder.divider.background =
                    FlipApplication.getInstance().getDrawable(if (CommonUtils.isNightMode()) R.drawable.miuix_card_top_corner_dark else R.drawable.miuix_card_top_corner_light)
            }
            else -> {
                holder.subTitleTv.visibility = View.GONE
                holder.marginLayoutParams!!.bottomMargin =
                    resources.getDimensionPixelSize(R.dimen.app_setting_item_header_view_margin_bottom_available)
                holder.divider.background =
                    FlipApplication.getInstance().getDrawable(if (CommonUtils.isNightMode()) R.drawable.miuix_group_title_app_setting_dark else R.drawable.miuix_group_title_app_setting_light)
            }
        }
        holder.titleTv.text =
            FlipApplication.getInstance().resources.getString(itemList[position].titleRes)
    }

    private fun bindItemViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val item = itemList[position]
        holder.shortcutInfo = item

        // A partial bind, such as one from a payload notification, only switches the add or remove
        // icon and leaves the other views as they are.
        if (payloads.isNotEmpty()) {
            holder.operationImage.setImageResource(getOperaIconRes(item))
            return
        }

        if (placeHolderBasedOnDataValidity(holder, item)) return

        holder.run {
            titleTv.text = item.info?.title
            titleTv.contentDescription = item.info?.getSpecialTitleWithPrefix()
            iconImage.setImageDrawable(item.info?.iconDrawable)

            operationImage.setImageResource(getOperaIconRes(item))
            itemView.contentDescription = item.info?.getSpecialTitleWithPrefix()
            operationImage.contentDescription = (if (item.type == 10) R.string.app_setting_content_description_remove_operation else R.string.app_setting_content_description_add_operation).getResString()

            setItemClickListener(this, item)

            // Resumes an animated icon only while the list is idle, and only once per component
            // key. Icons bound mid-scroll are resumed later by onActivityResume.
            if (rv.scrollState == RecyclerView.SCROLL_STATE_IDLE && resumeMallSet.contains(item.info?.componentKey).not()) {
                // 防止频繁触发Maml的onResume和onPause
                if (item.info?.iconDrawable != null) {
                    // onResume和onPause配对使用防嵌套调用
                    MamlHelper.onResume(item.info!!.iconDrawable)
                    resumeMallSet.add(item.info!!.componentKey)
                }
            }

            // Only type 10 entries, which isItemAdded treats as added, get the long-click
            // listener, and its onLongClick does not consume the event.
            if (item.type == 10) {
                this.itemView.setOnLongClickListener(this)
            }

            (itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                if (!isNeedAddMarginTop(position)) 0 else defaultTopMargin

            // Height is the base cell size plus any last-row extra from getCurChangeHeight, so
            // heights change when group sizes change.
            itemView.layoutParams.height =
                resources.getDimensionPixelSize(R.dimen.app_setting_item_view_size) + getCurChangeHeight(
                    position
                )
        }

    }

    /**
     * Every holder first gets the placeholder icon. A type 11 entry with no icon drawable has its
     * title and operation button hidden and skips the rest of the bind. Otherwise the caller goes
     * on and replaces the placeholder.
     */
    private fun placeHolderBasedOnDataValidity(holder: ViewHolder, item: ShortcutInfoWrap): Boolean {
        val hide = item.type == 11 && item.info?.iconDrawable == null
        holder.titleTv.visibility = if (hide) View.INVISIBLE else View.VISIBLE
        holder.operationImage.visibility = if (hide) View.INVISIBLE else View.VISIBLE
        holder.iconImage.setImageDrawable(placeholderDrawable)
        if (hide && item.info?.iconDrawable == null) return true
        return false
    }

    private fun bindFooterViewHolder(holder: FooterViewHolder) {
        holder.footerTv.text = R.string.app_setting_item_footer_tips.getResString()
        // Without root insets, which can happen before the view is attached, the footer keeps its
        // current padding. Otherwise its bottom padding matches the system-bar and cutout inset so
        // the tip text stays above them.
        val insetsCompat = ViewCompat.getRootWindowInsets(rv) ?: return
        val insets =
            insetsCompat.getInsetsIgnoringVisibility(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        (holder.itemView).setPadding(
            holder.itemView.paddingLeft,
            holder.itemView.paddingTop,
            holder.itemView.paddingRight,
            insets.bottom
        )
    }

    /**
     * The icon and the operation button share one debounced listener, which is rebuilt on every
     * full bind for the entry now in the holder.
     */
    private fun setItemClickListener(holder: ViewHolder, item: ShortcutInfoWrap) {
        val debounceOnClickListener = obtainDebounceItemClick(holder, item)
        holder.iconImage.setOnClickListener(debounceOnClickListener)
        holder.operationImage.setOnClickListener(debounceOnClickListener)
    }

    private fun obtainDebounceItemClick(
        holder: ViewHolder, item: ShortcutInfoWrap
    ): DebouncingOnClickListener {
        return object : DebouncingOnClickListener() {
            override fun onDebouncingClick(v: View) {
                // A negative position means the holder is no longer tied to an adapter position,
                // so the click is logged and dropped.
                if (holder.absoluteAdapterPosition < 0) {
                    FLLog.e(TAG, "onDebouncingClick() holder is illegal")
                    return
                }
                isDataChanged = true
                // Search mode is checked first, so in search results every click toggles the
                // entry's group whatever its type.
                when {
                    inSearchMode() -> handleSearchItemClick(holder)
                    item.type == 10 -> handleAddedItemClick(holder)
                    else -> handleNotAddedItemClick(holder)
                }
            }
        }
    }

    private fun handleSearchItemClick(holder: ViewHolder) {
        AppSettingHelper.toggleItemGroup(itemList[holder.adapterPosition], holder.adapterPosition, this)
    }

    /**
     * Adds the entry's group header if the strategy needs one, moves the entry to that group's
     * insert index as type 10, then refreshes the button from the item now at the holder's
     * position. Last, it lets the strategy remove a header that is no longer needed. The launcher
     * icon list is updated on UI_HELPER_EXECUTOR, away from the click handler.
     */
    private fun handleNotAddedItemClick(holder: ViewHolder) {
        TrackController.trackOperation("添加", mOperateWay)
        val item = itemList[holder.absoluteAdapterPosition]
        val strategyType = HeaderStrategyFactory.getStrategyType(item)
        HeaderStrategyFactory.getStrategy(strategyType).addHeader(itemList, this)
        val insertIndex = HeaderStrategyFactory.getStrategy(strategyType).getInsertIndex(itemList)
        AppSettingHelper.removeAndAddItem(
            itemList, holder.absoluteAdapterPosition, insertIndex, 10, this
        )
        val newItem = itemList[holder.absoluteAdapterPosition]
        holder.operationImage.setImageResource(getOperaIconRes(newItem))
        holder.operationImage.contentDescription =
            (if (newItem.type == 10) R.string.app_setting_content_description_remove_operation else R.string.app_setting_content_description_add_operation).getResString()

        HeaderStrategyFactory.getStrategy(strategyType).removeHeader(itemList, this)
        newItem.info?.let {
            Executors.UI_HELPER_EXECUTOR.execute {
                DefaultLauncherApps.updateFlipLauncherIconList(listOf(it))
            }
        }

    }

    /**
     * Mirror of handleNotAddedItemClick that moves an entry back to type 11 at the strategy's
     * insert index. The entry's shortcutType selects which header to add, and because of the !!,
     * an entry whose info is null throws here.
     */
    private fun handleAddedItemClick(holder: ViewHolder) {
        TrackController.trackOperation("删除", mOperateWay)
        val removeItem = itemList[holder.absoluteAdapterPosition]
        val strategyType = HeaderStrategyFactory.getStrategyType(removeItem)
        HeaderStrategyFactory.getStrategy(strategyType)
            .addHeader(itemList, this, shortcutType = removeItem.info!!.shortcutType)

        val insertIndex = HeaderStrategyFactory.getStrategy(strategyType)
            .getInsertIndex(itemList, removeItem)
        AppSettingHelper.removeAndAddItem(
            itemList, holder.absoluteAdapterPosition, insertIndex, 11, this
        )
        val item = itemList[holder.adapterPosition]
        holder.operationImage.setImageResource(getOperaIconRes(item))
        holder.operationImage.contentDescription =
            (if (item.type == 10) R.string.app_setting_content_description_remove_operation else R.string.app_setting_content_description_add_operation).getResString()

        HeaderStrategyFactory.getStrategy(strategyType).removeHeader(itemList, this)

    }

    private fun getOperaIconRes(item: ShortcutInfoWrap): Int {
        return if (item.type == 10) R.drawable.widget_del_icon else R.drawable.widget_add_icon
    }

    override fun getItemCount(): Int {
        return itemList.size + getFooterCount()
    }

    private fun getFooterCount(): Int {
        // No footer is shown for an empty list or in search mode, so getItemCount equals
        // itemList.size in those cases.
        return if (itemList.size == 0 || inSearchMode()) 0 else 1
    }

    override fun getItemViewType(position: Int): Int {
        // 0: header, 1: item, 2: footer
        return when {
            // Outside search mode the last adapter position is the footer. Every other position
            // takes header (0) or item (1) from the entry's type.
            inSearchMode() || (position != itemCount - 1) ->
                if (itemList[position].type == 0) 0 else 1
            else -> 2
        }
    }

    private fun isNeedAddMarginTop(position: Int): Boolean {
        // Returns false only when the device reports folded, search mode is on and the position is
        // in the first three, so only the first row of folded search results loses its top margin.
        return !FlipApplication.getInstance().broadcastManager.isFolded || isSearchMode == false || position >= 3
    }

    fun refresh(appInfoList: MutableList<ShortcutInfoWrap>, needRefresh: Boolean = true) {
        // Stores a new list, so later adds and removes on the caller's list do not reach the
        // adapter. The entries themselves are shared.
        itemList = appInfoList.toMutableList()
        if (needRefresh) notifyDataSetChanged()
    }

    /**
     * Returns the live list, so changes made through it bypass notifications until the caller
     * notifies.
     */
    fun getItems() = itemList

    // 列表中position位置item是否已添加
    fun isItemAdded(position: Int): Boolean {
        if (position >= itemList.size) return false
        return itemList[position].type == 10
    }

    fun setSearchMode(mode: Boolean) {
        isSearchMode = mode
    }

    fun inSearchMode(): Boolean {
        return isSearchMode
    }

    /**
     * Resumes icons in the visible range and pauses tracked icons outside it. Positions of -1, or
     * any position at or past the item count, abort the sync. Types 0 and 2 are skipped.
     */
    fun onActivityResume() {
        val firstVisibleItemPosition = getFirstVisibleItemPosition()
        val lastVisibleItemPosition = getLastVisibleItemPosition()
        if (isItemPositionInvalid(firstVisibleItemPosition, lastVisibleItemPosition)) {
            FLLog.v(TAG, "onActivityResume invalid ${firstVisibleItemPosition} - ${lastVisibleItemPosition} - ${itemList.size}")
            return
        }
        // The footer position can be included in the range, but the loop only covers list indices,
        // so it is never read.
        val endRange = min(lastVisibleItemPosition, itemList.size)
        (0 until itemList.size).forEach { index ->
            val item = itemList[index]
            when {
                item.type == 0 || item.type == 2 -> {
                    // do nothing
                }
                index in firstVisibleItemPosition..endRange -> {
                    if (resumeMallSet.contains(item.info?.componentKey).not() && item.info?.iconDrawable != null) {
                        MamlHelper.onResume(item.info?.iconDrawable)
                        resumeMallSet.add(item.info!!.componentKey)
                    }
                }
                resumeMallSet.contains(item.info?.componentKey) && item.info?.iconDrawable != null -> {
                    // onResume和onPause配对使用防嵌套调用
                    MamlHelper.onPause(item.info?.iconDrawable)
                    resumeMallSet.remove(item.info!!.componentKey)
                }
                else -> {
                    // do nothing
                }
            }
        }
    }

    /**
     * Pauses every resumed icon and clears its key, so the next resume calls onResume again.
     */
    fun onActivityPause() {
        (0 until itemList.size).forEach { index ->
            val item = itemList[index]
            when {
                item.type == 0 || item.type == 2 -> {
                    // do nothing
                }
                resumeMallSet.contains(item.info?.componentKey) && item.info?.iconDrawable != null -> {
                    // onResume和onPause配对使用防嵌套调用
                    MamlHelper.onPause(item.info?.iconDrawable)
                    resumeMallSet.remove(item.info!!.componentKey)
                }
                else -> {
                    // do nothing
                }
            }
        }
    }

    fun notifyFancyIconPresent() {
        val firstVisibleItemPosition = getFirstVisibleItemPosition()
        val lastItemLiteralPosition = getLastVisibleItemPosition()
        if (isItemPositionInvalid(firstVisibleItemPosition, lastItemLiteralPosition)) {
            FLLog.v(TAG, "notifyFancyIconPresent invalid ${firstVisibleItemPosition} - ${lastItemLiteralPosition} - ${itemList.size}")
            return
        }
        // Clamped to the last list index so that the footer position is never used as an index.
        val endRange = min(lastItemLiteralPosition, itemList.size - 1)
        for (index in firstVisibleItemPosition..endRange) {
            val item = itemList[index]
            when {
                item.type == 0 || item.type == 2 -> {
                    // do nothing
                }
                item.info?.iconDrawable != null -> {
                    MamlHelper.onPresent(item.info?.iconDrawable)
                }
                else -> {
                    // do nothing
                }
            }
        }
    }

    /**
     * Valid positions fall within 0 until getItemCount. A missing GridLayoutManager gives -1 and
     * fails the check.
     */
    private fun isItemPositionInvalid(vararg positions: Int): Boolean {
        return positions.any { it < 0 || it >= itemList.size + getFooterCount() }
    }

    private fun getFirstVisibleItemPosition(): Int {
        return (rv.layoutManager as? GridLayoutManager)?.findFirstVisibleItemPosition() ?: -1
    }

    private fun getLastVisibleItemPosition(): Int {
        return (rv.layoutManager as? GridLayoutManager)?.findLastVisibleItemPosition() ?: -1
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnLongClickListener {
        var shortcutInfo: ShortcutInfoWrap? = null
        val titleTv: TextView = itemView.findViewById(R.id.tv_title)
        val iconImage: ImageView = itemView.findViewById(R.id.iv_icon)
        val operationImage: ImageView = itemView.findViewById(R.id.iv_operation)
        /**
         * Captured from the inflated layout before any bind, because binding may set topMargin to
         * 0 and needs this value to restore it.
         */
        val defaultTopMargin: Int = (itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin


        override fun onLongClick(v: View?): Boolean {
            return false
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTv: TextView = itemView.findViewById(R.id.tv_title)
        val subTitleTv: TextView = itemView.findViewById(R.id.tv_sub_title)
        val divider: View = itemView.findViewById(R.id.header_divider)
        /**
         * Bound headers change bottomMargin through this reference, which is the same object as
         * itemView.layoutParams.
         */
        var marginLayoutParams: ViewGroup.MarginLayoutParams?

        init {
            val padding = itemView.resources.getDimensionPixelSize(R.dimen.app_setting_rv_padding)
            marginLayoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            // Negative start and end margins equal to the RecyclerView's padding let the header
            // span the full width beyond that padding.
            marginLayoutParams!!.marginStart = -padding
            marginLayoutParams!!.marginEnd = -padding
            itemView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }

    class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val footerTv: TextView = itemView.findViewById(R.id.tv_footer_title)

        init {
            // Same full-width negative margins and hardware layer as HeaderViewHolder.
            val padding = itemView.resources.getDimensionPixelSize(R.dimen.app_setting_rv_padding)
            val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginStart = -padding
            layoutParams.marginEnd = -padding
            itemView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
    }
}
