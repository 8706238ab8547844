/*
 * Wraps an adaptive icon so that its background, each foreground child and an optional badge
 * become separate Layer objects, each of which can be shifted by its own pair of springs. The
 * constructor sorts drawables into Layer subclasses through createLayer. onBoundsChange scales the
 * shared mask path and passes the container bounds and an icon scale to every layer. While any
 * background or foreground layer reports isAnimating, draw paints those layers itself, each
 * filling the mask path; otherwise it falls back to AdaptiveIconDrawable's own drawing. The badge
 * is painted last in both cases. Back-to-home hooks let AnimatingLayer and FancyLayer switch the
 * drawable they show.
 */
package com.miui.fliphome.icons;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.miui.creation.logger.FLLog;
import com.miui.fliphome.utils.CommonUtils;
import com.miui.fliphome.utils.Executors;
import com.miui.fliphome.utils.MamlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Layers keep a reference to this container, read its bounds and mask, and post repaints through
 * it, so each layer belongs to exactly one container.
 */
public class LayerAdaptiveIconDrawable extends AdaptiveIconDrawable {

    /**
     * Set to true, so every createLayer call writes a debug log line naming the chosen layer type.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "Launcher.Layer";

    /**
     * Built from the raw drawables passed to the constructor and returned by getConstantState;
     * copies are rebuilt from it.
     */
    private final LayerState mLayerState;

    private final ComponentName mComponentName;
    private final int mIconSize;

    /**
     * Stays null when no background is given or createLayer returns null for it.
     */
    private Layer mBackgroundLayer;

    /**
     * Non-null whenever a foreground is given, but it may be empty if every child was null or
     * createLayer rejected it.
     */
    private List<Layer> mForegroundLayers;

    private BadgeLayer mBadgeLayer;

    private ColorFilter mColorFilter;

    /**
     * Holds the mask captured at construction; it is never changed, so rescaling always starts
     * from the same path and repeated bounds changes do not compound.
     */
    private final Path mMask;
    /**
     * Receives the mask scaled to the current bounds but not moved; StaticLayer shifts the canvas
     * to the bounds' top-left corner before filling it.
     */
    private final Path mMaskScaleOnly;
    private final Matrix mMaskMatrix;

    public LayerAdaptiveIconDrawable(AdaptiveIconDrawable iconDrawable, Drawable badge,
                                     ComponentName componentName, int iconSize) {
        // Splits an existing adaptive icon into its two drawables and delegates to the main
        // constructor.
        this(iconDrawable.getBackground(), iconDrawable.getForeground(), badge, componentName, iconSize);
    }

    public LayerAdaptiveIconDrawable(Drawable background, Drawable foreground, Drawable badge,
                                     ComponentName componentName, int iconSize) {
        super(background, foreground);
        this.mComponentName = componentName;
        this.mIconSize = iconSize;
        if (background != null) {
            // The background always gets animation index 0.
            Layer layer = createLayer(background, 0);
            if (layer != null) {
                this.mBackgroundLayer = layer;
            }
        }

        if (foreground != null) {
            this.mForegroundLayers = new ArrayList<>();
            if (foreground instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) foreground;
                // Each non-null child becomes its own layer, so the children can move separately.
                int numberOfLayers = layerDrawable.getNumberOfLayers();
                for (int i = 0; i < numberOfLayers; ++i) {
                    Drawable drawable = layerDrawable.getDrawable(i);
                    if (drawable != null) {
                        // when foreground is LayerDrawable ,
                        // the layer of foreground should add 1 to avoid conflicts with background
                        Layer layer = createLayer(drawable, i + 1);
                        if (layer != null) {
                            mForegroundLayers.add(layer);
                        }
                    }
                }
            } else {
                // when foreground is not LayerDrawable ,
                // the layer of foreground is fixed at 1
                Layer layer = createLayer(foreground, 1);
                if (layer != null) {
                    mForegroundLayers.add(layer);
                }
            }
        }

        if (badge != null) {
            // The badge bypasses createLayer and is always a BadgeLayer with index 0, so it is
            // drawn as a plain drawable without the mask.
            this.mBadgeLayer = new BadgeLayer(this, badge, 0);
        }

        mLayerState = new LayerState(background, foreground, badge, componentName, mIconSize);

        // Both paths start from the same mask; mMaskScaleOnly is overwritten on the first bounds
        // change.
        mMask = new Path(getIconMask());
        mMaskScaleOnly = new Path(getIconMask());
        mMaskMatrix = new Matrix();
    }

    /**
     * Picks a Layer subclass from the drawable's type and returns null only when an animating
     * drawable has no BitmapDrawable quiet state; callers skip null results. Every layer gets the
     * mutated drawable so filter and alpha changes are not shared with other users of the same
     * drawable.
     */
    private Layer createLayer(Drawable drawable, int animationIndex) {
        if (AnimatingDrawableCompat.isInstance(drawable)) {
            Drawable quietDrawable = AnimatingDrawableCompat.getQuietDrawable(drawable);
            if (quietDrawable instanceof BitmapDrawable) {

                // The position-based index is handed to getAnimationIndex, and its result, not the
                // position, is stored on the layer.
                int animationIndexInLayerDrawable = AnimatingDrawableCompat.getAnimationIndex(drawable, animationIndex);

                boolean onlyFancy = AnimatingDrawableCompat.isOnlyFancyWork(drawable);
                boolean onlyQuiet = AnimatingDrawableCompat.isOnlyQuietWork(drawable);
                // If the drawable reports both only-fancy and only-quiet, the only-fancy branch
                // wins because it is tested first.
                if (onlyFancy) {
                    Drawable fancyWorkDrawable = AnimatingDrawableCompat.getFancyDrawable(drawable);
                    if (FancyDrawableCompat.isInstance(fancyWorkDrawable)) {
                        if (DEBUG) {
                            FLLog.d(TAG, "create FancyLayer, component:" + mComponentName);
                        }
                        // The wrapper drawable and its fancy drawable are both kept: the wrapper
                        // provides the bounds and the callback, and the fancy drawable does the
                        // drawing.
                        return new FancyLayer(this, drawable.mutate(), fancyWorkDrawable, animationIndexInLayerDrawable);
                    } else {
                        if (DEBUG) {
                            FLLog.d(TAG, "can not get fancy drawable:" + animationIndex + ", component:" + mComponentName);
                        }
                        // Without a usable fancy drawable the layer falls back to the quiet
                        // bitmap, so the icon still draws.
                        return new AnimatingLayer(this, drawable.mutate(), ((BitmapDrawable) quietDrawable).getBitmap(),
                                animationIndexInLayerDrawable);
                    }
                } else if (onlyQuiet) {
                    if (DEBUG) {
                        FLLog.d(TAG, "create StaticBitmapLayer, component:" + mComponentName);
                    }
                    return new StaticBitmapLayer(this, drawable.mutate(),
                            ((BitmapDrawable) quietDrawable).getBitmap(), animationIndexInLayerDrawable);
                } else {
                    if (DEBUG) {
                        FLLog.d(TAG, "create AnimatingLayer, component:" + mComponentName);
                    }
                    // Neither flag is set, so the layer shows the quiet bitmap and can switch to
                    // other drawables during back-to-home animations.
                    return new AnimatingLayer(this, drawable.mutate(), ((BitmapDrawable) quietDrawable).getBitmap(),
                            animationIndexInLayerDrawable);
                }
            } else {
                // This branch falls through to return null, so the drawable gets no layer.
                if (DEBUG) {
                    FLLog.d(TAG, "can not get quiet drawable:" + animationIndex + ", component:" + mComponentName);
                }
            }
        } else if (drawable instanceof BitmapDrawable) {
            if (DEBUG) {
                FLLog.d(TAG, "create StaticBitmapLayer, component:" + mComponentName);
            }
            return new StaticBitmapLayer(this, drawable.mutate(), ((BitmapDrawable) drawable).getBitmap(), animationIndex);
        } else if (drawable instanceof ColorDrawable) {
            if (DEBUG) {
                FLLog.d(TAG, "create StaticColorLayer, component:" + mComponentName);
            }
            // The layer reads the color once, at construction.
            return new StaticColorLayer(this, (ColorDrawable) drawable.mutate(), animationIndex);
        } else {
            if (DEBUG) {
                FLLog.d(TAG, "create StaticGeneralLayer, component:" + mComponentName + ", drawable:" + drawable);
            }
            // Any other drawable type is rendered into an offscreen bitmap by StaticGeneralLayer.
            return new StaticGeneralLayer(this, drawable.mutate(), animationIndex);
        }

        return null;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Treats the stored mask as a 100 by 100 path; for bounds of 200 by 150 the scale is 2 by
        // 1.5.
        mMaskMatrix.setScale(bounds.width() * 1.0f / 100, bounds.height() * 1.0f / 100);
        // Writes into mMaskScaleOnly and leaves mMask untouched, so the next call scales the
        // original again.
        mMask.transform(mMaskMatrix, mMaskScaleOnly);

        // compute the scale relative to the icon size
        float scaleX = mIconSize * 1.0f / getIntrinsicWidth();
        // Relates the requested icon size to the intrinsic size; for example, an icon size of 144
        // over an intrinsic width of 108 gives a scale of 1.333. Layer.draw divides translations
        // by this value.
        float scaleY = mIconSize * 1.0f / getIntrinsicHeight();

        // Layers run after super.onBoundsChange, so any bounds the parent assigns to the child
        // drawables are already in place when a layer reads them.
        if (mBackgroundLayer != null) {
            mBackgroundLayer.onBoundsChange(bounds, scaleX, scaleY);
        }

        if (mForegroundLayers != null) {
            for (Layer layer : mForegroundLayers) {
                layer.onBoundsChange(bounds, scaleX, scaleY);
            }
        }

        if (mBadgeLayer != null) {
            mBadgeLayer.onBoundsChange(bounds, scaleX, scaleY);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The layer path is used only while some layer is moving or has swapped its drawable; a
        // resting icon is drawn by the platform code.
        if (drawLayer()) {
            if (mBackgroundLayer != null) {
                mBackgroundLayer.draw(canvas, mMaskScaleOnly);
            }
            if (mForegroundLayers != null) {
                for (Layer layer : mForegroundLayers) {
                    layer.draw(canvas, mMaskScaleOnly);
                }
            }
        } else {
            super.draw(canvas);
        }

        // The badge is drawn after either path, so it always sits on top of the icon.
        if (mBadgeLayer != null) {
            mBadgeLayer.draw(canvas, mMaskScaleOnly);
        }
    }

    /**
     * Returns true as soon as one background or foreground layer is animating. The badge is not
     * checked, so a moving badge alone does not switch to layer drawing.
     */
    private boolean drawLayer() {
        if (mBackgroundLayer != null) {
            if (mBackgroundLayer.isAnimating()) {
                return true;
            }
        }

        if (mForegroundLayers != null) {
            for (Layer layer : mForegroundLayers) {
                if (layer.isAnimating()) {
                    return true;
                }
            }
        }

        return false;
    }

    public Layer getBackgroundLayer() {
        return mBackgroundLayer;
    }

    /**
     * Returns a copy, so callers can iterate or change the list without touching the container's
     * own list; the Layer objects themselves are shared.
     */
    public List<Layer> getForegroundLayers() {
        if (mForegroundLayers != null) {
            return new ArrayList<>(mForegroundLayers);
        } else {
            return Collections.emptyList();
        }
    }

    @Override
    public void invalidateSelf() {
        Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    /**
     * Gives access to the parent's invalidateSelf; setColorFilter uses it when the filter changes.
     */
    public void superInvalidateSelf() {
        super.invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        boolean invalidate = false;
        // Compares by reference, so passing the same filter object again forwards it to the layers
        // but triggers no repaint.
        if (mColorFilter != colorFilter) {
            mColorFilter = colorFilter;
            invalidate = true;
        }
        super.setColorFilter(colorFilter);

        if (mBackgroundLayer != null) {
            mBackgroundLayer.setColorFilter(colorFilter);
        }

        if (mForegroundLayers != null) {
            for (Layer layer : mForegroundLayers) {
                layer.setColorFilter(colorFilter);
            }
        }

        if (mBadgeLayer != null) {
            mBadgeLayer.setColorFilter(colorFilter);
        }

        if (invalidate) {
            superInvalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha goes to the parent and to the badge only; this method does not pass it to the
        // background or foreground layers.
        super.setAlpha(alpha);
        if (mBadgeLayer != null) {
            mBadgeLayer.setAlpha(alpha);
        }
    }

    @Override
    public ConstantState getConstantState() {
        return mLayerState;
    }

    static class LayerState extends ConstantState {

        private final Drawable mBackground;
        private final Drawable mForeground;
        private final Drawable mBadge;
        private final ComponentName mComponentName;
        private final int mIconSize;

        private LayerState(Drawable mBackground, Drawable mForeground, Drawable mBadge,
                           ComponentName componentName, int iconSize) {
            this.mBackground = mBackground;
            this.mForeground = mForeground;
            this.mBadge = mBadge;
            this.mComponentName = componentName;
            this.mIconSize = iconSize;
        }

        @Override
        public Drawable newDrawable() {
            // Copies are built from the drawables' own constant states, so the new icon gets fresh
            // layers with zero translation and no running springs.
            return new LayerAdaptiveIconDrawable(newChildDrawable(mBackground), newChildDrawable(mForeground),
                    newChildDrawable(mBadge), mComponentName, mIconSize);
        }

        private Drawable newChildDrawable(Drawable drawable) {
            // A child without a constant state becomes null, so that part is left out of the copy
            // (for example, no badge).
            if (drawable == null || drawable.getConstantState() == null) {
                return null;
            }
            return drawable.getConstantState().newDrawable();
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    }

    /**
     * Holds one drawable, a translation offset driven by two springs, and the scale used to map
     * that offset into canvas units. Subclasses provide onDraw and may replace the drawable shown.
     */
    public abstract static class Layer {

        private final LayerAdaptiveIconDrawable mContainer;
        private final Drawable mDrawable;

        /**
         * Set once at construction; the container only stores it and exposes it through
         * getAnimationIndex.
         */
        private final int mAnimationIndex;

        private final SpringAnimation mSpringAnimationX;

        private final SpringAnimation mSpringAnimationY;

        private float mTranslationX;

        private float mTranslationY;

        /**
         * Start at 1 so that translating before the first bounds change does not divide by zero.
         */
        private float mScaleX = 1f;
        private float mScaleY = 1f;

        private Layer(LayerAdaptiveIconDrawable container, Drawable drawable, int animationIndex) {
            this.mContainer = container;
            this.mDrawable = drawable;
            this.mAnimationIndex = animationIndex;
            // Both springs rest at 0, so once released they bring the layer back to its home
            // position.
            this.mSpringAnimationX = new SpringAnimation(this, TRANSLATION_X, 0);
            this.mSpringAnimationY = new SpringAnimation(this, TRANSLATION_Y, 0);
        }

        void onBoundsChange(Rect bounds, float scaleX, float scaleY) {
            mScaleX = scaleX;
            mScaleY = scaleY;
        }

        final void draw(Canvas canvas, Path mask) {
            canvas.save();
            // The offset is divided by the icon scale; with a scale of 1.333, a translation of 20
            // moves the canvas by 15. save and restore keep the shift from reaching the next
            // layer.
            canvas.translate(mTranslationX / mScaleX, mTranslationY / mScaleY);
            onDraw(canvas, mask);
            canvas.restore();
        }

        public SpringAnimation getSpringAnimationX() {
            return mSpringAnimationX;
        }

        public SpringAnimation getSpringAnimationY() {
            return mSpringAnimationY;
        }

        boolean isAnimating() {
            // A layer counts as animating until its offset is exactly zero again, not only while a
            // spring runs, so a layer left at an offset keeps the container on layer drawing.
            return mTranslationX != 0 || mTranslationY != 0
                    || mSpringAnimationX.isRunning() || mSpringAnimationY.isRunning();
        }

        void cancelAnimating() {
            mSpringAnimationX.cancel();
            mSpringAnimationY.cancel();

            // Writes the fields directly rather than through the setters, so no repaint is posted
            // here.
            mTranslationX = mTranslationY = 0;
        }

        void invalidate() {
            // The repaint is posted to the main executor rather than run inline, so it happens
            // later, on that executor.
            Executors.MAIN_EXECUTOR.execute(() -> mContainer.invalidateSelf());
        }

        abstract void onDraw(Canvas canvas, Path mask);

        Rect getParentBounds() {
            return mContainer.getBounds();
        }

        Rect getDrawableBounds() {
            return mDrawable.getBounds();
        }

        public int getAnimationIndex() {
            return mAnimationIndex;
        }

        public float getTranslationX() {
            return mTranslationX;
        }

        public float getTranslationY() {
            return mTranslationY;
        }

        public void setTranslationX(float translationX) {
            mTranslationX = translationX;
            invalidate();
        }

        public void setTranslationY(float translationY) {
            mTranslationY = translationY;
            invalidate();
        }

        public Drawable getDrawable() {
            return mDrawable;
        }

        public Drawable getCurrentShowDrawable() {
            return mDrawable;
        }

        Path getIconMask() {
            return mContainer.getIconMask();
        }

        public void onResume() {
            // Goes through getCurrentShowDrawable, so subclasses that swap drawables send
            // lifecycle commands to the one on screen.
            MamlUtils.onResume(getCurrentShowDrawable());
        }

        public void onPause() {
            // Springs are stopped and the offset is cleared before the drawable is paused.
            cancelAnimating();
            MamlUtils.onPause(getCurrentShowDrawable());
        }

        public void onPresent() {
            MamlUtils.onCommand(getCurrentShowDrawable(), "present");
        }

        /**
         * The three back-animation hooks do nothing here; AnimatingLayer and FancyLayer override
         * them.
         */
        void updateBackAnim(String command, float progress) {

        }

        public void prepareBackAnim() {

        }

        public void resetBackAnim() {

        }

        public void setColorFilter(ColorFilter colorFilter) {
            if (mDrawable != null) {
                mDrawable.setColorFilter(colorFilter);
            }
        }

        public void setAlpha(int alpha) {
            if (mDrawable != null) {
                mDrawable.setAlpha(alpha);
            }
        }

        /**
         * Spring bindings that read and write the offset through the public accessors, so each
         * spring frame also posts a repaint.
         */
        static final FloatPropertyCompat<Layer> TRANSLATION_X =
                new FloatPropertyCompat<Layer>("translationX") {

                    @Override
                    public float getValue(Layer layer) {
                        return layer.getTranslationX();
                    }

                    @Override
                    public void setValue(Layer layer, float value) {
                        layer.setTranslationX(value);
                    }
                };

        static final FloatPropertyCompat<Layer> TRANSLATION_Y =
                new FloatPropertyCompat<Layer>("translationY") {

                    @Override
                    public float getValue(Layer layer) {
                        return layer.getTranslationY();
                    }

                    @Override
                    public void setValue(Layer layer, float value) {
                        layer.setTranslationY(value);
                    }
                };
    }

    /**
     * Draws its drawable over the full container bounds and ignores the mask, so the badge is not
     * clipped to the icon shape.
     */
    static class BadgeLayer extends Layer {

        private BadgeLayer(LayerAdaptiveIconDrawable container, Drawable drawable, int animationIndex) {
            super(container, drawable, animationIndex);
        }

        @Override
        void onBoundsChange(Rect bounds, float scaleX, float scaleY) {
            super.onBoundsChange(bounds, scaleX, scaleY);
            // The badge drawable is stretched to the container bounds on every bounds change.
            getDrawable().setBounds(bounds);
        }

        @Override
        void onDraw(Canvas canvas, Path mask) {
            getDrawable().draw(canvas);
        }
    }

    /**
     * Fills the mask path with a shader supplied by the subclass, so the content appears only
     * inside the icon shape.
     */
    abstract static class StaticLayer extends Layer {

        private final Paint mPaint;

        private StaticLayer(LayerAdaptiveIconDrawable container, Drawable drawable, int animationIndex) {
            super(container, drawable, animationIndex);
            // One paint per layer, with anti-aliasing, bitmap filtering and dithering enabled, so
            // the mask edge and scaled bitmaps draw smoothly.
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG|Paint.DITHER_FLAG);
        }

        @Override
        void onDraw(Canvas canvas, Path mask) {
            Shader shader = getShader();
            // A null shader means there is nothing to draw yet, for example before
            // StaticGeneralLayer has a bitmap.
            if (shader == null) {
                return;
            }

            // Only assigns the shader when it is a different object, so StaticGeneralLayer's
            // rebuilt shader is picked up.
            if (mPaint.getShader() != shader) {
                mPaint.setShader(shader);
            }

            // With a null mask, nothing is drawn at all.
            if (mask != null) {
                Rect rect = getParentBounds();
                // The mask is only scaled, so the canvas is moved to the bounds' corner for the
                // fill and then moved back by the same amount.
                canvas.translate(rect.left, rect.top);
                canvas.drawPath(mask, mPaint);
                canvas.translate(-rect.left, -rect.top);
            }
        }

        abstract Shader getShader();
    }

    static class StaticBitmapLayer extends StaticLayer {

        /**
         * Kept so its width and height can be used when the shader is mapped onto the drawable's
         * bounds.
         */
        private final Bitmap mBitmap;
        private final BitmapShader mLayerShader;

        private StaticBitmapLayer(LayerAdaptiveIconDrawable container, Drawable drawable, Bitmap bitmap, int animationIndex) {
            super(container, drawable, animationIndex);
            this.mBitmap = bitmap;
            this.mLayerShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }

        @Override
        void onBoundsChange(Rect bounds, float scaleX, float scaleY) {
            super.onBoundsChange(bounds, scaleX, scaleY);

            // Maps the bitmap onto the child drawable's bounds, not the container bounds; for
            // example, a 216 px wide bitmap placed into bounds 108 wide at left 0 is scaled by 0.5
            // and not moved.
            Matrix matrix = new Matrix();
            matrix.preScale((float) getDrawableBounds().width() * 1f / mBitmap.getWidth(),
                    (float) getDrawableBounds().height() * 1f / mBitmap.getHeight());
            matrix.postTranslate(getDrawableBounds().left, getDrawableBounds().top);
            mLayerShader.setLocalMatrix(matrix);
        }

        @Override
        Shader getShader() {
            return mLayerShader;
        }
    }

    static class StaticColorLayer extends StaticLayer {

        private final LinearGradient mLayerShader;

        private StaticColorLayer(LayerAdaptiveIconDrawable container, ColorDrawable drawable, int animationIndex) {
            super(container, drawable, animationIndex);
            final int color = drawable.getColor();
            // A zero-length gradient with the same color at both ends gives a flat fill of that
            // color. The color is read once, so later changes to the drawable's color are not
            // shown.
            this.mLayerShader = new LinearGradient(0, 0, 0, 0, color, color, Shader.TileMode.CLAMP);
        }

        @Override
        Shader getShader() {
            return mLayerShader;
        }
    }

    static class StaticGeneralLayer extends StaticLayer {

        /**
         * Reused for each render into mLayerBitmap, so no new Canvas is created per rebuild.
         */
        private final Canvas mCanvas = new Canvas();

        private Bitmap mLayerBitmap;

        private BitmapShader mLayerShader;

        private StaticGeneralLayer(LayerAdaptiveIconDrawable container, Drawable drawable, int animationIndex) {
            super(container, drawable, animationIndex);
        }

        @Override
        void onBoundsChange(Rect bounds, float scaleX, float scaleY) {
            super.onBoundsChange(bounds, scaleX, scaleY);

            // A new bitmap is allocated only when the size changes. With an empty width or height
            // the old bitmap, or null, is kept.
            if (mLayerBitmap == null
                    || mLayerBitmap.getWidth() != bounds.width()
                    || mLayerBitmap.getHeight() != bounds.height()) {
                if (bounds.width() > 0 && bounds.height() > 0) {
                    mLayerBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
                }
            }

            // The shader is cleared on every bounds change, so the next getShader call renders the
            // drawable again at its new bounds.
            mLayerShader = null;
        }

        @Override
        Shader getShader() {
            // Until a non-empty bounds change has produced a bitmap, this returns null and
            // StaticLayer draws nothing.
            if (mLayerBitmap == null || getDrawable() == null) {
                return null;
            }

            // The drawable is rendered once per bounds change, not per frame; changes inside the
            // drawable after that are not seen until bounds change again.
            if (mLayerShader == null) {
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mCanvas.setBitmap(mLayerBitmap);
                getDrawable().draw(mCanvas);

                mLayerShader = new BitmapShader(mLayerBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }

            return mLayerShader;
        }
    }

    /**
     * Normally draws the quiet bitmap like its parent. During a back-to-home animation it switches
     * to a start or fancy drawable and reports itself animating for as long as that swap lasts.
     */
    static class AnimatingLayer extends StaticBitmapLayer {

        /**
         * Set by prepareBackAnim and cleared in the task that resetBackAnim posts. updateBackAnim
         * does nothing while it is false.
         */
        private boolean mIsAnimating = false;

        /**
         * Starts as the layer's own drawable; any other value means a swap is in progress.
         */
        private Drawable mCurrentDrawDrawable;

        private AnimatingLayer(LayerAdaptiveIconDrawable container, Drawable drawable, Bitmap bitmap, int animationIndex) {
            super(container, drawable, bitmap, animationIndex);
            mCurrentDrawDrawable = drawable;
        }

        @Override
        void onBoundsChange(Rect bounds, float scaleX, float scaleY) {
            super.onBoundsChange(bounds, scaleX, scaleY);
            // Keeps whichever drawable is currently shown at the same bounds as the layer's
            // drawable.
            mCurrentDrawDrawable.setBounds(getDrawableBounds());
        }

        @Override
        void onDraw(Canvas canvas, Path mask) {
            // A fancy drawable draws itself through the mask; anything else falls back to the
            // quiet bitmap shader.
            if (FancyDrawableCompat.isInstance(mCurrentDrawDrawable)) {
                if (mask != null) {
                    FancyDrawableCompat.draw(mCurrentDrawDrawable, canvas, getParentBounds(), mask);
                }
            } else {
                super.onDraw(canvas, mask);
            }
        }

        @Override
        boolean isAnimating() {
            // While another drawable is swapped in, the container stays on layer drawing even with
            // no offset.
            return super.isAnimating() || mCurrentDrawDrawable != getDrawable();
        }

        @Override
        void cancelAnimating() {
            super.cancelAnimating();
            // The restore step only runs if a back animation was prepared; it is posted, so the
            // swap ends later, not at once.
            if (mIsAnimating) {
                resetBackAnim();
            }
        }

        @Override
        public void prepareBackAnim() {
            mIsAnimating = true;
            super.prepareBackAnim();

            // If no start drawable is available, the layer keeps showing its current drawable.
            Drawable drawable = AnimatingDrawableCompat.getStartDrawable(getDrawable());
            if (drawable != null) {
                mCurrentDrawDrawable = drawable;
            }
        }

        @Override
        void updateBackAnim(String command, float progress) {
            super.updateBackAnim(command, progress);
            // The fancy drawable is fetched again on each update rather than cached.
            Drawable drawable = AnimatingDrawableCompat.getFancyDrawable(getDrawable());
            if (mIsAnimating) {
                if (FancyDrawableCompat.isInstance(drawable)) {
                    // The fancy drawable borrows the wrapper's callback and bounds, so its own
                    // repaints and its placement follow the wrapper.
                    drawable.setCallback(getDrawable().getCallback());
                    drawable.setBounds(getDrawableBounds());

                    // Progress is clamped to the range -1 to 1; 1.4 becomes 1 and -2 becomes -1.
                    FancyDrawableCompat.updateRatio(drawable, Math.min(1f, Math.max(-1f, progress)));

                    mCurrentDrawDrawable = drawable;
                }
                // Sent even when no fancy drawable was found, in which case the start drawable or
                // the original drawable receives the command.
                MamlUtils.notifyBackHome(mCurrentDrawDrawable, command);
                invalidate();
            }
        }

        @Override
        public void resetBackAnim() {
            // Runs on the main executor; until the task runs, mIsAnimating stays true and
            // updateBackAnim calls still take effect.
            Executors.MAIN_EXECUTOR.execute(() -> {
                mIsAnimating = false;
                super.resetBackAnim();
                // The drawable is cleared before it becomes the shown drawable again.
                MamlUtils.clearDrawable(getDrawable());
                mCurrentDrawDrawable = getDrawable();
                invalidate();
            });
        }

        @Override
        public Drawable getCurrentShowDrawable() {
            return mCurrentDrawDrawable;
        }
    }

    /**
     * Always draws its fancy drawable through the mask and never uses a bitmap shader. Because
     * isAnimating is always true, a container holding one of these never uses the parent's
     * drawing.
     */
    static class FancyLayer extends Layer {

        private final Drawable mFancyDrawable;

        private FancyLayer(LayerAdaptiveIconDrawable container, Drawable drawable, Drawable fancyDrawable, int animationIndex) {
            super(container, drawable, animationIndex);
            this.mFancyDrawable = fancyDrawable;
            // The callback is copied once, at construction, from the wrapper.
            fancyDrawable.setCallback(drawable.getCallback());
        }

        @Override
        void onBoundsChange(Rect bounds, float scaleX, float scaleY) {
            super.onBoundsChange(bounds, scaleX, scaleY);
            // The fancy drawable follows the wrapper's bounds, which the container's
            // super.onBoundsChange has already updated.
            mFancyDrawable.setBounds(getDrawableBounds());
        }

        @Override
        void onDraw(Canvas canvas, Path mask) {
            // With a null mask this layer draws nothing.
            if (mask != null) {
                FancyDrawableCompat.draw(mFancyDrawable, canvas, getParentBounds(), mask);
            }
        }

        @Override
        boolean isAnimating() {
            return true;
        }

        @Override
        void updateBackAnim(String command, float progress) {
            super.updateBackAnim(command, progress);
            // Unlike AnimatingLayer there is no prepare flag, so every update is applied; progress
            // is passed to boundToRange with limits -1 and 1.
            FancyDrawableCompat.updateRatio(mFancyDrawable, CommonUtils.boundToRange(progress, -1f, 1f));
            MamlUtils.notifyBackHome(mFancyDrawable, command);

            invalidate();
        }

        @Override
        public Drawable getCurrentShowDrawable() {
            // Lifecycle commands from Layer go to the fancy drawable, not to the wrapper.
            return mFancyDrawable;
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // The filter goes to the wrapper through the base method and also to the fancy
            // drawable, since that is the one actually drawn.
            super.setColorFilter(colorFilter);
            mFancyDrawable.setColorFilter(colorFilter);
        }
    }
}
