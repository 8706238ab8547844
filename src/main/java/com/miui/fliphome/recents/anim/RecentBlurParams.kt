/*
 * Describes a target state for the recents background: blur radius and dimming, plus the spring
 * damping ratio and response used to animate there. The companion builds one preset per launcher
 * state. The recents radius presets drop to 0 when three-layer blur is unsupported, while dimming
 * stays. The drag and app-move presets scale both values linearly with progress.
 */
package com.miui.fliphome.recents.anim

import com.miui.fliphome.utils.BlurUtilities

data class RecentBlurParams(
    val blurRadius : Float,
    val dimming : Float,
    val dampingRatio: Float = 0.9f,
    val response: Float = 0.3f
) {
    companion object{
        /**
         * Clears both blur and dimming, using a slower 0.45 response.
         */
        fun getHomeStateParams(): RecentBlurParams {

            return RecentBlurParams(
                HOME_BLUR, HOME_DIMMING,
                0.95f, 0.45f
            )
        }

        private const val HOME_BLUR = 0f
        private const val HOME_DIMMING = 0f

        /**
         * Full dimming, with a stiffer 0.95 damping ratio than the defaults.
         */
        fun getAppStateParams(): RecentBlurParams{
            return RecentBlurParams(
                getRecentBlurRadius(), 1f, 0.95f, 0.3f
            )
        }

        private const val APP_BLUR = 120f
        private const val APP_DIMMING = 1f

        fun getRecentStateParams() : RecentBlurParams{
            return RecentBlurParams(getRecentBlurRadius(), RECENT_DIMMING)
        }

        private const val RECENT_BLUR = 120f
        private const val RECENT_DIMMING = 1f

        /**
         * percent is per/0.1 clamped to 0..1; per 0.05 gives 0.5, so radius 120*0.75=90 and
         * dimming 0.6, and any per of 0.1 or more gives 60 and 0.2. Returns null without
         * three-layer blur.
         */
        fun getRecentDragParams(per: Float) : RecentBlurParams?{
            if(BlurUtilities.isThreeLayerBlurSupported()){
                val percent = 1f.coerceAtMost(per / 0.1f).coerceAtLeast(0f)
                return RecentBlurParams(
                    getRecentBlurRadius() * (1 - 0.5f * percent),
                    1f - 0.8f * percent
                )
            }
            return null
        }

        /**
         * Same curve, but it saturates at per 0.5; per 0.25 gives percent 0.5, so radius 90 (or 0
         * without three-layer blur) and dimming 0.6.
         */
        fun getAppMoveStateParams(per: Float) : RecentBlurParams {
            val percent = 1f.coerceAtMost(per / 0.5f).coerceAtLeast(0f)
            return RecentBlurParams(getRecentBlurRadius() * (1 - 0.5f * percent), 1f - 0.8f * percent)
        }

        /**
         * Uses the fixed APP_BLUR of 120, whether or not three-layer blur is supported.
         */
        fun getHomeHoldParams() : RecentBlurParams {
            return RecentBlurParams(APP_BLUR, APP_DIMMING)
        }

        fun getRecentHoldParams() : RecentBlurParams {
            return RecentBlurParams(0f, 0f)
        }

        fun getHomeExitHoldParams() : RecentBlurParams {
            return RecentBlurParams(0f, 0f)
        }

        private fun getRecentBlurRadius(): Float =
            if (BlurUtilities.isThreeLayerBlurSupported()) RECENT_BLUR else 0f
    }
}
