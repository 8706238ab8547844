/*
 * Picks a HeaderStrategy for a list item. It maps the item to a type string, then to a newly built
 * strategy instance on each call.
 */
package com.miui.fliphome.settings.adapter.header

import com.miui.fliphome.settings.bean.ShortcutInfoWrap
import com.miui.fliphome.shortcut.ShortcutType

class HeaderStrategyFactory {
    companion object {
        private const val STRATEGY_TYPE_NOTADDED = "notAdded"
        private const val STRATEGY_TYPE_ADDED = "added"
        private const val STRATEGY_TYPE_SHORTCUT = "shortcut"
        private const val STRATEGY_TYPE_UNKNOW = "unknow"
        private const val STRATEGY_TYPE_UNKNOW_TYPE = "unknown"
        private const val STRATEGY_TYPE_ADDED_CODE = 10


        /*
         *
         * 策略工厂类
         */
        fun getStrategy(infoWrap: ShortcutInfoWrap): HeaderStrategy = when (val strategyType = getStrategyType(infoWrap)) {
            STRATEGY_TYPE_NOTADDED -> NotAddedHeaderStrategy()
            STRATEGY_TYPE_ADDED -> AddedHeaderStrategy()
            STRATEGY_TYPE_SHORTCUT -> AppShortcutInfoStrategy()
            else -> throw IllegalArgumentException("Unknown strategy type: $strategyType")
        }

     /*
     * over load fun
     */
        fun getStrategy(strategyType: String): HeaderStrategy = when(strategyType) {
            STRATEGY_TYPE_NOTADDED -> NotAddedHeaderStrategy()
            STRATEGY_TYPE_ADDED -> AddedHeaderStrategy()
            STRATEGY_TYPE_SHORTCUT -> AppShortcutInfoStrategy()
            else -> throw IllegalArgumentException("Unknown strategy type: $strategyType")
        }

        /**
         * Type 10 is checked first, so such an item maps to "added" even when its info is null.
         * Otherwise, APP maps to "notAdded" and APP_SHORTCUT maps to "shortcut".
         */
        fun getStrategyType(infoWrap: ShortcutInfoWrap): String = when {
            infoWrap.type == STRATEGY_TYPE_ADDED_CODE -> STRATEGY_TYPE_ADDED
            infoWrap.info == null -> STRATEGY_TYPE_UNKNOW
            else -> when (infoWrap.info!!.shortcutType) {
                ShortcutType.APP -> STRATEGY_TYPE_NOTADDED
                ShortcutType.APP_SHORTCUT -> STRATEGY_TYPE_SHORTCUT
                else -> STRATEGY_TYPE_UNKNOW_TYPE
            }
        }
    }
}
