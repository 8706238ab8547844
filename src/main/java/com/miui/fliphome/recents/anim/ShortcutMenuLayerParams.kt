/*
 * Supplies the target alpha and scale, plus the damping ratio and response, that
 * ShortcutMenuLayerElement springs the shortcut menu layer toward, with one factory per launcher
 * state or gesture phase. The fixed states (app, home, recents) come from getters that build a new
 * object on each read. Gesture phases take a progress value per and shrink the scale through an
 * eased friction curve. Most choices branch on three-layer blur support, and the fixed states also
 * branch on IS_RECENTS_WINDOW. Three-argument objects take their damping and response from
 * defaultDampingResponse, while the blurred gesture objects use a fixed 0.86 and 0.15.
 */
package com.miui.fliphome.recents.anim

import com.miui.fliphome.FlipLauncher
import com.miui.fliphome.recents.util.Utilities
import com.miui.fliphome.utils.BlurUtilities

/**
 * 负责存储快捷菜单层动画参数的一些值
 */
data class ShortcutMenuLayerParams(
    val alpha: Float,
    val scaleX: Float,
    val scaleY: Float,
    val dampingRation: Float = 1.2f,
    val response: Float = 0.5f
) {

    /**
     * Kotlin picks this constructor for any three-argument call, because it needs no default
     * arguments. The primary constructor's 1.2 and 0.5 defaults therefore apply only when a caller
     * passes more than three arguments. The getter below is read twice per construction.
     */
    constructor(alpha: Float, scaleX: Float, scaleY: Float) : this(
        alpha,
        scaleX,
        scaleY,
        defaultDampingResponse[0],
        response = defaultDampingResponse[1]
    )

    companion object {
        private const val APP_ALPHA = 0f
        private const val HOME_ALPHA = 1f
        private const val HOME_ALPHA_WITH_BLUR = 1f
        private const val RECENT_ALPHA = 0f
        private const val APP_SCALE = 0.85f
        private const val HOME_SCALE = 1f
        private const val RECENT_SCALE = 0.95f

        // Recomputed on every read. With blur, the response follows the gesture speed, so a speed
        // of 0.8 gives [1, 0.4]; without blur it is always [1, 0.25].
        val defaultDampingResponse: Array<Float>
            get() {
                val speed = Utilities.getGestureAnimMagicSpeed()
                return if (BlurUtilities.isThreeLayerBlurSupported()) {
                    arrayOf(
                        1f,
                        speed * 0.5f
                    )
                } else {
                    arrayOf(
                        1f,
                        0.25f
                    )
                }
            }

        // With blur or a recents window, the layer keeps half alpha at 0.85 scale; otherwise its
        // alpha goes to 0 at the same scale.
        val appStateParams: ShortcutMenuLayerParams
            get() {
                return if (FlipLauncher.IS_RECENTS_WINDOW || BlurUtilities.isThreeLayerBlurSupported()) {
                    ShortcutMenuLayerParams(
                        appAlphaWithBlur,
                        APP_SCALE,
                        APP_SCALE
                    )
                } else {
                    ShortcutMenuLayerParams(
                        APP_ALPHA,
                        APP_SCALE,
                        APP_SCALE
                    )
                }
            }

        // Both branches give full alpha at scale 1.
        val homeStateParams: ShortcutMenuLayerParams
            get() {
                return if (FlipLauncher.IS_RECENTS_WINDOW || BlurUtilities.isThreeLayerBlurSupported()) {
                    ShortcutMenuLayerParams(
                        HOME_ALPHA,
                        HOME_SCALE,
                        HOME_SCALE
                    )
                } else {
                    ShortcutMenuLayerParams(
                        HOME_ALPHA,
                        HOME_SCALE,
                        HOME_SCALE
                    )
                }
            }


        // Same pattern as the app state, at 0.95 scale: half alpha with blur or a recents window,
        // otherwise 0.
        val recentStateParams: ShortcutMenuLayerParams
            get() {
                return if (FlipLauncher.IS_RECENTS_WINDOW || BlurUtilities.isThreeLayerBlurSupported()) {
                    ShortcutMenuLayerParams(
                        recentAlphaWithBlur,
                        RECENT_SCALE,
                        RECENT_SCALE
                    )
                } else {
                    ShortcutMenuLayerParams(
                        RECENT_ALPHA,
                        RECENT_SCALE,
                        RECENT_SCALE
                    )
                }
            }

        // With blur, the scale shrinks from 0.95 at per 0 to 0.855 at per 1, on the quick
        // 0.86/0.15 spring. Without blur, per is ignored and the fixed recents values are
        // returned.
        fun getRecentDragStateParams(per: Float): ShortcutMenuLayerParams {
            return if (BlurUtilities.isThreeLayerBlurSupported()) {
                ShortcutMenuLayerParams(
                    recentAlphaWithBlur,
                    RECENT_SCALE * getScalePer(per),
                    RECENT_SCALE * getScalePer(per),
                    0.86f,
                    0.15f
                )
            } else {
                ShortcutMenuLayerParams(RECENT_ALPHA, RECENT_SCALE, RECENT_SCALE)
            }
        }


        // Like the drag params but fully opaque. Without blur, per is ignored.
        fun getRecentEnterHoldStateParams(per: Float): ShortcutMenuLayerParams {
            return if (BlurUtilities.isThreeLayerBlurSupported()) {
                ShortcutMenuLayerParams(
                    1f,
                    RECENT_SCALE * getScalePer(per),
                    RECENT_SCALE * getScalePer(per),
                    0.86f,
                    0.15f
                )
            } else {
                ShortcutMenuLayerParams(1f, RECENT_SCALE, RECENT_SCALE)
            }
        }

        fun getRecentExitHoldStateParams(per: Float): ShortcutMenuLayerParams {
            return getRecentDragStateParams(per)
        }

        // Applies regardless of blur: full alpha, with the scale going from 1 down to 0.9 as per
        // goes from 0 to 1.
        fun getHomeDragStateParams(per: Float): ShortcutMenuLayerParams {
            return ShortcutMenuLayerParams(
                1f,
                HOME_SCALE * getScalePer(per),
                HOME_SCALE * getScalePer(per),
                0.86f,
                0.15f
            )
        }

        // Without blur, the layer goes to alpha 0 at the recents scale instead of following per.
        fun getHomeEnterHoldStateParams(per: Float): ShortcutMenuLayerParams {
            return if (BlurUtilities.isThreeLayerBlurSupported()) {
                ShortcutMenuLayerParams(
                    recentAlphaWithBlur,
                    HOME_SCALE * getScalePer(per),
                    HOME_SCALE * getScalePer(per),
                    0.86f,
                    0.15f
                )
            } else {
                ShortcutMenuLayerParams(
                    0f,
                    RECENT_SCALE,
                    RECENT_SCALE
                )
            }
        }

        fun getHomeExitHoldStateParams(per: Float): ShortcutMenuLayerParams {
            return getHomeDragStateParams(per)
        }

        // Returns null without blur, so callers must handle having no hold target.
        fun getHomeHoldStateParams(per: Float): ShortcutMenuLayerParams? {
            return if (BlurUtilities.isThreeLayerBlurSupported()) {
                ShortcutMenuLayerParams(
                    recentAlphaWithBlur,
                    HOME_SCALE * getScalePer(per),
                    HOME_SCALE * getScalePer(per),
                    0.86f,
                    0.15f
                )
            } else {
                null
            }
        }

        // Half alpha, used in place of APP_ALPHA when blur or a recents window applies.
        private val appAlphaWithBlur: Float
            private get() {
                return 0.5f
            }

        // Half alpha, also reused by the blurred home enter and home hold params.
        private val recentAlphaWithBlur: Float
            private get() {
                return 0.5f
            }


        // Caps abs(diff)/limit at 1 as p and maps it through p³/3 − p² + p, then scales by limit
        // and restores the sign of diff. The slope (1−p)² falls to 0 at p=1, so growth eases off
        // and stops at limit/3. For diff 0.5 and limit 1: 0.0417 − 0.25 + 0.5 ≈ 0.2917.
        private fun afterFrictionValue(diff: Float, limit: Float = 1f): Float {
            val per = if (diff >= 0) 1f else -1.0f
            var position: Float = 1f.coerceAtMost(Math.abs(diff) / limit)
            position =
                (position * position * position / 3 - position * position + position) * limit
            return position * per
        }

        // Clamps per to 0..1, so the result stays between 1 and 0.9. For example, per 0.5 gives 1
        // − 0.3·0.2917 ≈ 0.9125, and per 1 gives 1 − 0.3·(1/3) = 0.9.
        private fun getScalePer(per: Float): Float {
            val realPer = 0f.coerceAtLeast(1f.coerceAtMost(per))
            val offset = 0.3f * afterFrictionValue(realPer)
            return 1 - offset
        }
    }
}
