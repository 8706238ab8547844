/*
 * Pops a menu up beside a pressed launcher item and fades and scales it in and out, with an
 * optional blurred glass background. The constructor reads two spacing dimensions and sets up the
 * blur helper. onFinishInflate finds the icon and title and builds the show and hide animators.
 * showMenu checks the pressed holder, keeps it and its shortcut, and posts layout plus the show
 * animation. hideMenu clears that state and starts the hide animation, whose end or cancel makes
 * the view GONE. The menu is only reopened from GONE.
 */
package com.miui.fliphome.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.R;
import com.miui.fliphome.adapter.FlipLauncherAdapter;
import com.miui.fliphome.shortcut.ShortcutInfo;
import com.miui.fliphome.utils.BlurColorUtil;
import com.miui.fliphome.utils.BlurUtilities;
import com.miui.fliphome.utils.Ease;

import miuix.core.util.HyperMaterialUtils;
import miuix.core.util.MaterialConfig;
import miuix.core.util.MaterialDayNightConfig;
import miuix.core.util.MiuiBlurUtils;
import miuix.internal.util.AttributeResolver;
import miuix.theme.token.BloomStrokeToken;
import miuix.theme.token.ColorBlendToken;
import miuix.theme.token.MaterialDayNightToken;
import miuix.theme.token.MaterialToken;
import miuix.view.BlurableWidget;
import miuix.view.MiuiBlurUiHelper;

public class ShortcutMenu extends LinearLayout implements BlurableWidget {

    private static final String TAG = "ShortcutMenu";

    /**
     * Both animators share one update listener, built in onFinishInflate, so they must not be
     * started before inflation finishes.
     */
    private ValueAnimator mShowValueAnimator;
    private ValueAnimator mHideValueAnimator;
    private static final long SHOW_MENU_DURATION = 200;
    /**
     * Pixel offset read from a resource at construction and added to the item's Y in
     * updateViewLayout.
     */
    int mRecylerviewMarginTop = 0;
    int mShortcutDistanceWithIcon = 0;
    private ShortcutInfo mShortcutInfo;
    private ImageView mMenuItemIcon;
    private TextView mMenuItemTitle;
    private FlipLauncherAdapter.FlipLauncherViewHolder mViewHolder;
    /**
     * True from the start of the hide animation until it ends or is cancelled. This lets
     * isShortcutMenuShow report false while the view is still VISIBLE and fading.
     */
    private boolean isInHidenAnimation = false;

    public ShortcutMenu(Context context) {
        this(context, null);
    }

    public ShortcutMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortcutMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRecylerviewMarginTop = context.getResources().getDimensionPixelOffset(R.dimen.launcher_springback_layout_margin_bottom);
        mShortcutDistanceWithIcon = context.getResources().getDimensionPixelOffset(R.dimen.shortcut_menu_distance_with_icon);
        initBlur();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mMenuItemIcon = findViewById(R.id.menu_item_icon);
        mMenuItemTitle = findViewById(R.id.menu_item_title);

        mShowValueAnimator = new ValueAnimator();
        mHideValueAnimator = new ValueAnimator();
        mShowValueAnimator.setDuration(SHOW_MENU_DURATION);
        mHideValueAnimator.setDuration(SHOW_MENU_DURATION);
        // One value drives alpha and both scales together, so the menu grows from or shrinks
        // toward the pivot set by updateViewLayout.
        ValueAnimator.AnimatorUpdateListener animUpdater = (ValueAnimator animation) -> {
            float value = (float) animation.getAnimatedValue();
            setAlpha(value);
            setScaleX(value);
            setScaleY(value);
        };

        mShowValueAnimator.addUpdateListener(animUpdater);
        mHideValueAnimator.addUpdateListener(animUpdater);

        mShowValueAnimator.setInterpolator(Ease.Cubic.easeOut);
        mShowValueAnimator.setFloatValues(0, 1);
        mHideValueAnimator.setInterpolator(Ease.Cubic.easeIn);
        mHideValueAnimator.setFloatValues(1, 0);

        mShowValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // Announces the menu to accessibility services only once it is fully shown.
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        });

        mHideValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isInHidenAnimation = true;
                super.onAnimationStart(animation);
            }
            @Override
            public void onAnimationEnd(final Animator animation) {
                isInHidenAnimation = false;
                // End and cancel both hide the view, so a cancelled hide never leaves a half-faded
                // menu visible.
                setVisibilityGone();
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                isInHidenAnimation = false;
                setVisibilityGone();
            }
        });
    }

    /**
     * Blur is cleared only when the device reports blur support.
     */
    private void setVisibilityGone() {
        setVisibility(GONE);
        if (BlurColorUtil.isSupportBlur(mContext)) {
            BlurUtilities.clearAllBlur(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reapplies the background on every attach so it matches the current theme and blur
        // support. This needs the child views found in onFinishInflate.
        setBackground();
    }

    private boolean checkView(FlipLauncherAdapter.FlipLauncherViewHolder viewHolder) {
        LauncherAppItem view = viewHolder.mLauncherAppItemView;
        // Opens only while the item is still pressed and its translation stays below 30 px in either
        // direction on both axes.
        FLLog.i(TAG, "isPressed=" + view.isPressed() + ", Translation X=" + view.getTranslationX() + ", Y=" + view.getTranslationY());
        return view.isPressed() && Math.abs(view.getTranslationX()) < 30.0f && Math.abs(view.getTranslationY()) < 30.0f;
    }

    public void showMenu(FlipLauncherAdapter.FlipLauncherViewHolder viewHolder, int rootHeight) {
        FLLog.i(TAG, "showMenu");
        // A menu that is VISIBLE, fading out, or INVISIBLE and waiting for its posted task is left
        // alone. A press that has ended or has moved the item is also ignored.
        if (getVisibility() != GONE || !checkView(viewHolder)) {
            return;
        }
        mViewHolder = viewHolder;
        mShortcutInfo = viewHolder.mShortcutInfo;
        // INVISIBLE keeps the view in layout so it gets a size without being drawn. The posted
        // task can then read getWidth and getHeight before placing and showing it.
        setVisibility(INVISIBLE);

        setBackground();

        // The posted task reads mViewHolder rather than the parameter. hideMenu ignores an
        // INVISIBLE menu, so the holder is still set when this runs.
        post(() -> {
            updateViewLayout(mViewHolder, rootHeight);
            mShowValueAnimator.start();
            setVisibility(VISIBLE);
        });
    }

    /**
     * Places the menu next to the holder's icon and sets the pivot the animation grows from. X is
     * aligned by column and Y is flipped above the icon when space below is short. Example:
     * containerWidth 300 and icon X 400 give round(1.33) = 1, the middle column. Subtracting half
     * the menu width and adding half the icon width centres the menu on the icon.
     */
    public void updateViewLayout(FlipLauncherAdapter.FlipLauncherViewHolder viewHolder,
                                 int rootHeight) {
        // 1.get raw X and Y position
        float containerWidth = viewHolder.mLauncherAppItemView.getWidth();
        float itemXOffset = viewHolder.mLauncherAppItemView.mAppIcon.getWidth() / 2;
        float itemYOffset = (float) viewHolder.mLauncherAppItemView.mAppIcon.getHeight();
        float itemX = viewHolder.mLauncherAppItemView.getX() + viewHolder.mLauncherAppItemView.mAppIcon.getX();
        float itemY = viewHolder.mLauncherAppItemView.getY() + viewHolder.mLauncherAppItemView.mAppIcon.getY() + mRecylerviewMarginTop;
        FLLog.i(TAG, "updateViewLayout raw item x=" + itemX + ", y=" + itemY);

        // 2.check if menu's bottom is out of screen
        float menuXOffset = this.getWidth() / 2;
        float menuYOffset = (float) this.getHeight();
        // column index of the item, clamped to 0..2
        int verticalAlign = Math.round(itemX / containerWidth);
        FLLog.i(TAG, "updateViewLayout raw verticalAlign=" + verticalAlign);
        verticalAlign = Math.min(2, Math.max(0, verticalAlign));

        FLLog.i(TAG, "updateViewLayout real verticalAlign=" + verticalAlign);
        // Column 0 aligns the menu's left edge with the icon's left edge, with pivot X 0. Column 2
        // subtracts the full menu width and adds the full icon width, which aligns the right
        // edges, with pivot X at the menu's right edge.
        itemX = itemX - (menuXOffset * verticalAlign) + (itemXOffset * verticalAlign);
        // Flips above when less than 2.5 menu heights remain below the icon's top. Example:
        // rootHeight 1000, itemY 800 and a menu 100 high leave 200 < 250. The menu top then goes
        // to 800 - 100 - the gap, and the pivot goes to its bottom.
        boolean isOut = rootHeight - itemY < menuYOffset * 2.5;
        if (isOut) {
            itemY -= menuYOffset;
            itemY -= mShortcutDistanceWithIcon;
        } else {
            // Below the icon: the menu starts one icon height plus the gap under the icon's top,
            // and the pivot stays at its top edge.
            itemY += itemYOffset;
            itemY += mShortcutDistanceWithIcon;
        }
        FLLog.i(TAG, "updateViewLayout real x=" + itemX + ", y=" + itemY);
        setX(itemX);
        setY(itemY);
        setPivotX(menuXOffset * verticalAlign);
        setPivotY(isOut ? menuYOffset : 0);
    }

    public boolean isShortcutMenuShow() {
        return !isInHidenAnimation && getVisibility() == VISIBLE;
    }

    /**
     * Opaque fallback drawable with a small elevation, used when the blur path is unavailable.
     */
    public void setNormalBackground() {
        FLLog.i(TAG, "setNormalBackground");
        setBackground(getResources().getDrawable(R.drawable.shortcut_menu_background_normal,
                mContext.getTheme()));
        setElevation(1.f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BlurUtilities.clearAllBlur(this);
    }

    /**
     * Only a VISIBLE menu is hidden. The shortcut and holder are cleared before the animation, so
     * getCurrentShortcut returns null and getHolderPosition returns -1 while it fades.
     */
    public void hideMenu() {
        if (getVisibility() != VISIBLE)
            return;
        mShortcutInfo = null;
        mViewHolder = null;
        mHideValueAnimator.start();
    }

    public ShortcutInfo getCurrentShortcut() {
        return mShortcutInfo;
    }

    public int getHolderPosition() {
        // -1 when no menu item is held.
        return null != mViewHolder ? mViewHolder.getAdapterPosition() : -1;
    }

    private MiuiBlurUiHelper mBlurUiHelper;

    // material
    private MaterialDayNightConfig mMaterial;
    /**
     * Public, static and non-final, so one set of tokens is shared by every instance. Pured_Thin
     * pairs this light token with the dark thick one below.
     */
    public static MaterialToken Pured_Thin_Light = new MaterialToken.Builder(30, "glass-pured-thin", "light")
            .setColorBlend(ColorBlendToken.Pured_Thin_Light).setBlur(1, 0, 0, 70)
            .setBloomStroke(BloomStrokeToken.Glass_Stroke_Big_Light)
            .build();
    public static MaterialToken Pured_Thick_Dark = new MaterialToken.Builder(30, "glass-pured-thick", "dark")
            .setColorBlend(ColorBlendToken.Pured_Thick_Dark).setBlur(0, 1, 0, 70)
            .setBloomStroke(BloomStrokeToken.Glass_Stroke_Big_Dark)
            .build();
    public static MaterialDayNightToken Pured_Thin = new MaterialDayNightToken(Pured_Thin_Light, Pured_Thick_Dark);

    /**
     * Runs from the constructor, before any material is set. Without HyperMaterial the helper
     * stays null, and every BlurableWidget method becomes a no-op or returns false.
     */
    private void initBlur() {
        if (HyperMaterialUtils.isEnable()) {
            mBlurUiHelper = new MiuiBlurUiHelper(getContext(), this, false, false, new MiuiBlurUiHelper.BlurStateCallback() {
                @Override
                public void onBlurApplyStateChanged(boolean apply) {
                    Drawable bgDrawable = getBackground();
                    if (bgDrawable != null) {
                        // While blur is applied the background drawable is made fully transparent
                        // so the blur shows through. It is restored to opaque when blur is
                        // removed.
                        if (apply) {
                            bgDrawable.setAlpha(0);
                        } else {
                            bgDrawable.setAlpha(255);
                        }
                    }
                }

                @Override
                public void onBlurEnableStateChanged(boolean newState) {
                    // Do nothing yet
                }

                @Override
                public boolean isLightTheme() {
                    return AttributeResolver.resolveBoolean(getContext(),
                        miuix.search.R.attr.isLightTheme, true);
                }

                @Override
                public MaterialConfig.BlurConfig getBlurConfig(boolean light) {
                    // Returns null until setMaterial has run, so the first applyBlur call here has
                    // no config. setBackground later supplies Pured_Thin and refreshes the blur.
                    return mMaterial == null ? null : mMaterial.getBlurConfig(light);
                }
            });
            mBlurUiHelper.setSupportBlur(true);
            mBlurUiHelper.setEnableBlur(true);
            applyBlur(true);
        } else {
            mBlurUiHelper = null;
        }
    }

    private void setBackground() {
        // The glass path needs both HyperMaterial enabled and device blur support. Otherwise the
        // normal background is used and pass-through window blur is turned off.
        if (HyperMaterialUtils.isEnable() && BlurColorUtil.isSupportBlur(mContext)) {
            setElevation(0);
            MiuiBlurUtils.setPassWindowBlurEnabled(this, true);
            setBackground(getResources().getDrawable(R.drawable.shortcut_menu_background_blur, mContext.getTheme()));
            setMaterial(Pured_Thin);
        } else {
            setNormalBackground();
            MiuiBlurUtils.setPassWindowBlurEnabled(this, false);
        }
        // The icon and text colour are reloaded from the current theme on each call, whichever
        // background was chosen.
        mMenuItemIcon.setImageDrawable(
            getResources().getDrawable(R.drawable.shortcut_menu_remove_icon, mContext.getTheme()));
        mMenuItemTitle.setTextColor(getResources()
            .getColor(R.color.shortcut_menu_text_color, mContext.getTheme()));
    }

    /**
     * Each setMaterial overload wraps its argument and ends in the MaterialDayNightConfig version.
     */
    public void setMaterial(MaterialToken materialToken) {
        setMaterial(MaterialDayNightConfig.create(new MaterialDayNightToken(materialToken)));
    }

    public void setMaterial(MaterialDayNightToken materialToken) {
        setMaterial(MaterialDayNightConfig.create(materialToken));
    }


    @Override
    public void setMaterial(MaterialConfig material) {
        setMaterial(new MaterialDayNightConfig(material));
    }

    @Override
    public void setMaterial(MaterialDayNightConfig material) {
        // Stores the config before resetting and refreshing the helper, so that getBlurConfig
        // returns the new value when the helper asks.
        mMaterial = material;
        if (mBlurUiHelper != null) {
            mBlurUiHelper.resetBlurParams();
            mBlurUiHelper.refreshBlur();
        }
    }

    @Override
    public MaterialDayNightConfig getMaterial() {
        return mMaterial;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes so the helper can re-evaluate the day or night blur
        // config.
        if (mBlurUiHelper != null) {
            mBlurUiHelper.onConfigChanged();
        }
    }

    @Override
    public void setSupportBlur(boolean support) {
        if (mBlurUiHelper != null) {
            mBlurUiHelper.setSupportBlur(support);
        }
    }

    @Override
    public boolean isSupportBlur() {
        return mBlurUiHelper == null ? false : mBlurUiHelper.isSupportBlur();
    }

    @Override
    public void setEnableBlur(boolean enable) {
        if (mBlurUiHelper != null) {
            mBlurUiHelper.setEnableBlur(enable);
        }
    }

    @Override
    public boolean isEnableBlur() {
        return mBlurUiHelper == null ? false : mBlurUiHelper.isEnableBlur();
    }

    @Override
    public void applyBlur(boolean apply) {
        if (mBlurUiHelper != null) {
            mBlurUiHelper.applyBlur(apply);
        }
    }

    @Override
    public boolean isApplyBlur() {
        return mBlurUiHelper == null ? false : mBlurUiHelper.isApplyBlur();
    }
}
