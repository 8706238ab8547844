/*
 * Draws one recent task's snapshot inside a task card as a rounded rectangle, filling it through a
 * BitmapShader whose local matrix scales, rotates and shifts the bitmap into the card area below
 * the header. bindToTask stores the task and its card slot. setThumbnail installs the bitmap and
 * its TaskThumbnailInfo, and onTaskViewSizeChanged records the card size; both then call
 * updateThumbnailDrawInfo. That method recomputes the bottom inset, runs rotation, scale and
 * offset in that order into the shared BitmapShaderDrawInfo, and writes the result to the shader.
 * onDraw reads that draw info, the inset and the parent TaskView's fullscreen progress, paints a
 * background where the bitmap falls short, and lays a cover layer over cover tasks.
 */
package com.miui.fliphome.recents.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewDebug;
import android.view.WindowManager;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.TaskThumbnailInfo;
import com.android.systemui.shared.recents.system.ViewWrapper;
import com.android.wm.shell.util.StagedSplitBounds;
import com.miui.fliphome.R;
import com.miui.fliphome.recents.util.SpringAnimationImpl;
import com.miui.fliphome.recents.util.SpringAnimationUtils;
import com.miui.fliphome.recents.util.Utilities;
import com.miui.fliphome.recents.util.WindowCornerRadiusUtil;
import com.miui.fliphome.utils.DeviceConfig;

public class TaskViewThumbnail extends View {
    public static final String TAG = "FlipHome_TaskViewThumbnail";
    /**
     * Background fill colors, read from resources at construction and again on bind or dark mode
     * change; updateBgColor picks which one mBgFillPaint uses.
     */
    private int mBgColor;
    private int mBgColorForSmallWindow;
    /**
     * Card area below the header, in view coordinates: top is the header height and bottom the
     * full view height, so its height excludes the header.
     */
    @ViewDebug.ExportedProperty(category = "recents")
    private Rect mTaskViewWithoutHeaderRect;
    /**
     * Area used instead of the card rect when the task uses multiple thumbnails, both for sizing
     * in onDraw and as the target rect of the layout pass.
     */
    private Rect mSoscTaskViewRect;
    private Task mTask;
    @ViewDebug.ExportedProperty(category = "recents")
    private TaskThumbnailInfo mThumbnailInfo;
    /**
     * Part of the bitmap that is laid out, anchored at the origin; setThumbnail trims the scaled
     * bottom inset off its height.
     */
    @ViewDebug.ExportedProperty(category = "recents")
    private Rect mThumbnailBitmapRect;
    /**
     * Scale the bitmap was captured at, taken from TaskThumbnailInfo and 0.6 until a thumbnail
     * arrives; it converts the recorded bottom inset into bitmap pixels.
     */
    @ViewDebug.ExportedProperty(category = "recents")
    private float mFullscreenThumbnailScale;
    @ViewDebug.ExportedProperty(category = "recents")
    private float mDimAlpha;
    private BitmapShader mBitmapShader;
    private Paint mDrawPaint;
    private Paint mBgFillPaint;
    private Paint mCoverPaint;
    public SpringAnimationImpl mSpringAnimationImpl;

    /**
     * Reused for every layout pass: it is reset before each rebuild and then handed to the shader
     * as its local matrix.
     */
    private Matrix mScaleMatrix;


    /**
     * Only bottom is set: the extra height the card would need to show the full device aspect,
     * which onDraw reveals in proportion to the fullscreen progress.
     */
    private Rect mScaledInsets;
    private Rect mRealInsets;


    /**
     * Where the bitmap is drawn, in header-translated coordinates; the cover layer reuses it, so
     * after the fallback branch it spans the whole background.
     */
    private RectF mThumbnailDrawingRect;
    private int mCornerRadius;
    private StagedSplitBounds mSplitBounds;

    /**
     * Fraction of the card height, 0 to 1, given to the thumbnail when the task has a single
     * thumbnail.
     */
    private float mTaskRatio;

    /**
     * Written by the layout pass and read by onDraw and postTranslateToMatrix; any field a pass
     * skips keeps its value from an earlier pass.
     */
    private final BitmapShaderDrawInfo mBitmapShaderDrawInfo;

    /**
     * Card slot from bindToTask; slot 0 makes a multiple-thumbnail bitmap shift right by its
     * leftover width.
     */
    private int mPosition;
    private Display mDisplay;

    public TaskViewThumbnail(Context context) {
        this(context, null);
    }

    public TaskViewThumbnail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskViewThumbnail(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Shader, task and thumbnail info start null, so onDraw paints only the background until
     * setThumbnail runs. The default display is captured once for the rotation check in
     * updateRotation.
     */
    public TaskViewThumbnail(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mTaskViewWithoutHeaderRect = new Rect();
        this.mSoscTaskViewRect = new Rect();
        this.mThumbnailBitmapRect = new Rect();
        this.mScaleMatrix = new Matrix();
        this.mDrawPaint = new Paint();
        this.mBgFillPaint = new Paint();
        this.mCoverPaint = new Paint();
        this.mScaledInsets = new Rect();
        this.mRealInsets = new Rect();
        this.mThumbnailDrawingRect = new RectF();
        this.mTaskRatio = 1.0f;
        this.mBitmapShaderDrawInfo = new BitmapShaderDrawInfo();
        this.mPosition = 0;

        // Filtering and anti-aliasing smooth the scaled and rotated bitmap and the rounded edges.
        this.mDrawPaint.setFilterBitmap(true);
        this.mDrawPaint.setAntiAlias(true);
        this.mBgColor = getResources().getColor(R.color.recent_task_bg_color);
        this.mBgColorForSmallWindow = getResources().getColor(R.color.recent_task_bg_color_small_window);
        this.mBgFillPaint.setAntiAlias(true);
        this.mCoverPaint.setColor(getResources().getColor(R.color.recent_thumbnail_cover_color));
        this.mCoverPaint.setAntiAlias(true);
        this.mFullscreenThumbnailScale = 0.6f;
        this.mDisplay = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        this.mSpringAnimationImpl = new SpringAnimationImpl(this);
    }

    /**
     * Clamps to 0..1, so 1.3 becomes 1.0 and -0.2 becomes 0.0. It skips the redraw when the
     * clamped value equals the stored one; reset uses this to restore 1.0.
     */
    public void setTaskRatio(float taskRatio) {
        float clampedRatio = Math.max(0.0f, Math.min(1.0f, taskRatio));
        if (clampedRatio != this.mTaskRatio) {
            this.mTaskRatio = clampedRatio;
            invalidate();
        }
    }

    public float getTaskRatio() {
        return this.mTaskRatio;
    }

    /**
     * Width and bottom are compared because bottom is set to the height passed in, so a repeat
     * call with the same size skips both the layout and the rebuild of the draw info.
     */
    public void onTaskViewSizeChanged(int width, int height) {
        if (this.mTaskViewWithoutHeaderRect.width() == width && this.mTaskViewWithoutHeaderRect.bottom == height) {
            return;
        }
        this.mTaskViewWithoutHeaderRect.set(0, getTaskViewHeaderHeight(), width, height);
        ViewWrapper.set(this, 0, 0, width, height);
        updateThumbnailDrawInfo();
    }


    /**
     * Shares the resource color reload with bindToTask, so a theme change picks up new background
     * colors; the shader matrix is not rebuilt.
     */
    public void onDarkModeChanged() {
        updateDrawingPropertiesAndRequestDraw();
    }

    /**
     * When isNeedRotate reports false, the device's short side is matched to the card width;
     * otherwise the long side is. The inset is the height the card would reach at that device
     * aspect minus its current height: a 1080 by 2400 device and a 540 by 1000 card give 2400 ×
     * 0.5 − 1000 = 200.
     */
    private void calculateInsets(boolean landscape) {
        int deviceSize;
        int maxDeviceSize;
        if (!Utilities.isNeedRotate(landscape)) {
            deviceSize = Math.min(DeviceConfig.INSTANCE.getDeviceWidth(), DeviceConfig.INSTANCE.getDeviceHeight());
            maxDeviceSize = Math.max(DeviceConfig.INSTANCE.getDeviceWidth(), DeviceConfig.INSTANCE.getDeviceHeight());
        } else {
            deviceSize = Math.max(DeviceConfig.INSTANCE.getDeviceWidth(), DeviceConfig.INSTANCE.getDeviceHeight());
            maxDeviceSize = Math.min(DeviceConfig.INSTANCE.getDeviceWidth(), DeviceConfig.INSTANCE.getDeviceHeight());
        }
        this.mScaledInsets = new Rect(0, 0, 0, (int) (maxDeviceSize * ((this.mTaskViewWithoutHeaderRect.width() * 1.0f) / deviceSize) - this.mTaskViewWithoutHeaderRect.height()));
    }

    /**
     * Derives the same inset from given bounds: the bounds height divided by scaledRatio, minus
     * the card height. Bounds 1200 high at ratio 0.5 give 2400 minus the card height.
     */
    public void calculateInsets(float scaledRatio, RectF boundsRectF) {
        this.mScaledInsets = new Rect(0, 0, 0, (int) ((boundsRectF.height() / scaledRatio) - this.mTaskViewWithoutHeaderRect.height()));
    }


    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Read from resources on every call; the card rect's top and the translate in onDraw both
     * depend on this value.
     */
    public int getTaskViewHeaderHeight() {
        return getContext().getResources().getDimensionPixelOffset(R.dimen.recents_task_view_header_height);
    }

    @Override
    protected void onAttachedToWindow() {
        // The radius is refreshed on every attach, replacing any value set through setCornerRadius
        // before that.
        super.onAttachedToWindow();
        this.mCornerRadius = WindowCornerRadiusUtil.getTaskViewCornerRadius();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent must be a TaskView; any other parent makes this cast throw
        // ClassCastException.
        TaskView taskView = (TaskView) getParent();
        float fullscreenProgress = taskView.getFullscreenProgress();
        canvas.save();
        // The clip height grows with the fullscreen progress: an inset of 200 at progress 0.5 lets
        // 100 extra pixels below the view show.
        canvas.clipRect(0.0f, 0.0f, getWidth(), (this.mScaledInsets.bottom * fullscreenProgress) + getHeight());
        // Later drawing moves into card coordinates, where the card rect's top maps to 0; this is
        // why updateOffset subtracts that top.
        canvas.translate(0.0f, getTaskViewHeaderHeight());
        Task task = this.mTask;
        boolean useMultipleThumbnail = task != null && task.useMultipleThumbnail();
        int width = (useMultipleThumbnail ? this.mSoscTaskViewRect : this.mTaskViewWithoutHeaderRect).width();
        // With a single thumbnail, the available height is the card height times the task ratio; a
        // ratio of 0.5 on a 1000 pixel card gives 500.
        int height = useMultipleThumbnail ? this.mSoscTaskViewRect.height() : (int) (this.mTaskViewWithoutHeaderRect.height() * this.mTaskRatio);
        // The bitmap is never drawn larger than the area, so overflow from the cover-style scale
        // is cropped here.
        int thumbnailWidth = Math.min(width, this.mBitmapShaderDrawInfo.mWidthAfterRotationAndScale);
        int thumbnailHeight = Math.min(height, this.mBitmapShaderDrawInfo.mHeightAfterRotationAndScale);
        // splitVerticallyInRecents returns its argument, so a multiple-thumbnail task enters only
        // when the container is landscape. Outside multi-window mode both the area and the
        // thumbnail grow by the revealed inset; useCenterLayoutForThumbnail returns false, so the
        // thumbnail always grows with the area.
        if (!DeviceConfig.isInMultiWindowMode() && (!useMultipleThumbnail || !splitVerticallyInRecents(!this.mBitmapShaderDrawInfo.isRecentContainerLandscape))) {
            height = (int) (height + (this.mScaledInsets.bottom * fullscreenProgress));
            if (!useCenterLayoutForThumbnail()) {
                thumbnailHeight = (int) (thumbnailHeight + (this.mScaledInsets.bottom * fullscreenProgress));
            }
        }
        this.mThumbnailDrawingRect.set(this.mBitmapShaderDrawInfo.mOffsetLeft, this.mBitmapShaderDrawInfo.mOffsetTop, this.mBitmapShaderDrawInfo.mOffsetLeft + thumbnailWidth, this.mBitmapShaderDrawInfo.mOffsetTop + thumbnailHeight);
        // Without a shader, or with an empty size, only the background is drawn over the whole
        // area. The drawing rect is widened to match, so a cover layer covers it all.
        if (this.mBitmapShader == null || thumbnailWidth <= 0 || thumbnailHeight <= 0) {
            canvas.drawRoundRect(0.0f, 0.0f, width, height, this.mCornerRadius, this.mCornerRadius, this.mBgFillPaint);
            this.mThumbnailDrawingRect.set(0.0f, 0.0f, width, height);
        } else {
            int widthDiff = width - thumbnailWidth;
            int heightDiff = height - thumbnailHeight;
            // Differences of up to 2 pixels snap the area to the thumbnail size, so 540 against
            // 539 becomes 539 and no thin background edge is painted.
            if (Math.abs(widthDiff) <= 2) {
                width = thumbnailWidth;
            }
            if (Math.abs(heightDiff) <= 2) {
                height = thumbnailHeight;
            }
            // The background shows only for single-thumbnail tasks whose bitmap falls more than 2
            // pixels short, filling the gap the bitmap leaves.
            if (this.mTask != null && !this.mTask.useMultipleThumbnail() && (widthDiff > 2 || heightDiff > 2)) {
                canvas.drawRoundRect(0.0f, 0.0f, width, height, this.mCornerRadius, this.mCornerRadius, this.mBgFillPaint);
            }
            // A failure while drawing through the shader is logged and the frame goes on, so the
            // cover layer and the restore still run.
            try {
                canvas.drawRoundRect(this.mThumbnailDrawingRect, this.mCornerRadius, this.mCornerRadius, this.mDrawPaint);
            } catch (Exception e) {
                Log.d(TAG, "ondraw", e);
            }
        }
        // The cover paint is laid over whichever rect was drawn, the bitmap or the fallback
        // background.
        if (this.mTask != null && this.mTask.isCoverThumbnail()) {
            canvas.drawRoundRect(this.mThumbnailDrawingRect, this.mCornerRadius, this.mCornerRadius, this.mCoverPaint);
        }
        // Balances the save above so the clip and the header translate do not leak into later
        // drawing.
        canvas.restore();
    }

    /**
     * Applies to both the bitmap and the background shapes on the next draw; attach and reset
     * overwrite it with the shared task radius.
     */
    public void setCornerRadius(int radius) {
        this.mCornerRadius = radius;
        invalidate();
    }

    /**
     * Returns the field object itself, not a copy; calculateInsets swaps in a new Rect on every
     * pass, so a held reference stops tracking later changes.
     */
    public Rect getInsets() {
        return this.mScaledInsets;
    }

    public Rect getRealInset(Rect rect) {
        return this.mRealInsets != null ? this.mRealInsets : rect;
    }

    /**
     * A null bitmap or null info clears the thumbnail and returns before any rebuild or
     * invalidate. The bitmap rect drops the bottom inset converted by the capture scale: height
     * 1200, inset 100 and scale 0.5 give 1150. Split bounds change only when a non-null value
     * arrives; otherwise the old value stays until clearThumbnail.
     */
    void setThumbnail(Bitmap bitmap, TaskThumbnailInfo thumbnailData, StagedSplitBounds splitBounds) {
        if (bitmap == null || thumbnailData == null) {
            clearThumbnail();
            return;
        }

        this.mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        this.mDrawPaint.setShader(this.mBitmapShader);
        this.mThumbnailInfo = thumbnailData;
        this.mFullscreenThumbnailScale = this.mThumbnailInfo.scale;
        if (this.mThumbnailInfo.insets != null) {
            this.mThumbnailBitmapRect.set(0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() - (this.mThumbnailInfo.insets.bottom * this.mFullscreenThumbnailScale)));
        } else {
            this.mThumbnailBitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        Log.d(TAG, "setThumbnail, t=" + this.mTask + ", mThumbnailInfo=" + this.mThumbnailInfo + ", mThumbnailBitmapRect=" + this.mThumbnailBitmapRect);
        if (splitBounds != null) {
            this.mSplitBounds = splitBounds;
        }
        updateThumbnailDrawInfo();
    }

    /**
     * Leaves the draw info and insets as they were; onDraw then takes the background path because
     * the shader is null. No invalidate is requested here.
     */
    public void clearThumbnail() {
        this.mBitmapShader = null;
        this.mSplitBounds = null;
        this.mDrawPaint.setShader(null);
        this.mThumbnailBitmapRect.setEmpty();
        this.mThumbnailInfo = null;
    }

    void updateThumbnailPaintFilter() {
        invalidate();
    }


    /**
     * Rotation must run first because scale reads the rotated width and height, and offset reads
     * the scaled sizes that scale writes. The matrix then applies the scale, then the rotation
     * about the pivot, then the translation, each post call acting on the result of the one before
     * it.
     */
    private void updateThumbnailDrawInfoImpl(Rect rect, BitmapShaderDrawInfo drawInfo, Matrix matrix, BitmapShader shader, TaskThumbnailInfo thumbnailData, Rect thumbnailBitmapRect, boolean landscape) {
        drawInfo.isRecentContainerLandscape = landscape;
        updateRotation(drawInfo, rect, thumbnailData, thumbnailBitmapRect, landscape, thumbnailData.screenOrientation == Configuration.ORIENTATION_LANDSCAPE);
        updateScale(drawInfo, rect, thumbnailData, thumbnailBitmapRect, landscape, thumbnailData.screenOrientation == Configuration.ORIENTATION_LANDSCAPE);
        updateOffset(drawInfo, rect);
        matrix.reset();
        if (this.mThumbnailInfo != null && this.mThumbnailInfo.insets != null) {
            matrix.setTranslate(0.0f, 0.0f);
        }
        matrix.postScale(drawInfo.mScale, drawInfo.mScale);
        matrix.postRotate(drawInfo.mRotateDegree, drawInfo.mPivotX, drawInfo.mPivotY);
        // ORIENTATION_LANDSCAPE is also the value isRecentsContainerLandscape treats as landscape.
        postTranslateToMatrix(thumbnailData.screenOrientation == Configuration.ORIENTATION_LANDSCAPE, matrix, drawInfo);
        if (shader != null) {
            try {
                shader.setLocalMatrix(matrix);
            } catch (Exception e) {
                Log.w(TAG, "updateThumbnailDrawInfo mBitmapShader.setLocalMatrix error", e);
            }
        }
    }


    /**
     * Insets are recomputed on every call, even with no thumbnail. Rotation, scale, offset and the
     * matrix are rebuilt only when task, shader and thumbnail info are all set. The split rect is
     * the target only when split bounds exist and the task uses multiple thumbnails; otherwise the
     * card rect is used. The view is invalidated either way.
     */
    public void updateThumbnailDrawInfo() {
        boolean recentsContainerLandscape = isRecentsContainerLandscape();
        calculateInsets(recentsContainerLandscape);
        mapSplitBoundsToTaskViewRect(!recentsContainerLandscape);
        if (this.mTask != null && this.mBitmapShader != null && this.mThumbnailInfo != null) {
            updateThumbnailDrawInfoImpl(this.mSplitBounds == null || !this.mTask.useMultipleThumbnail() ? this.mTaskViewWithoutHeaderRect : this.mSoscTaskViewRect, this.mBitmapShaderDrawInfo, this.mScaleMatrix, this.mBitmapShader, this.mThumbnailInfo, this.mThumbnailBitmapRect, recentsContainerLandscape);
            updateBgColor();
        }
        invalidate();
    }

    /**
     * Reads the app configuration rather than the display; updateRotation checks the display
     * rotation separately.
     */
    private boolean isRecentsContainerLandscape() {
        return Utilities.getAppConfiguration(getContext()).orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    void mapSplitBoundsToTaskViewRect(boolean recentContainerIsLandscape) {
    }

    /**
     * Returns its argument unchanged, so callers passing "not landscape" get true exactly for a
     * portrait container.
     */
    private boolean splitVerticallyInRecents(boolean recentsContainerPortrait) {
        return recentsContainerPortrait;
    }

    private boolean useCenterClipForThumbnail() {
        return false;
    }

    private boolean useCenterLayoutForThumbnail() {
        return false;
    }

    /**
     * Both layout checks return false, so both signs stay 1 and the base shift is just the draw
     * info offset. For a multiple-thumbnail task in slot 0, the bitmap moves right by the split
     * width minus its scaled width, which lines up the right edges.
     */
    private void postTranslateToMatrix(boolean isBitmapLandscape, Matrix mScaleMatrix, BitmapShaderDrawInfo bitmapShaderDrawInfo) {

        int signX;
        int signY;
        boolean useNewWindowLayout = useCenterClipForThumbnail();
        boolean useCenterLayoutForThumbnail = useCenterLayoutForThumbnail();
        if (useNewWindowLayout || useCenterLayoutForThumbnail) {
            if (bitmapShaderDrawInfo.mRotateDegree == 90) {
                signX = -1;
            } else {
                signX = 1;
            }
            if (bitmapShaderDrawInfo.mRotateDegree == -90) {
                signY = -1;
            } else {
                signY = 1;
            }
        } else {
            signX = 1;
            signY = 1;
        }
        int transX = bitmapShaderDrawInfo.mOffsetLeft * signX;
        int transY = bitmapShaderDrawInfo.mOffsetTop * signY;
        if (this.mTask != null && this.mTask.useMultipleThumbnail() && this.mPosition == 0) {
            transX += this.mSoscTaskViewRect.width() - bitmapShaderDrawInfo.mWidthAfterRotationAndScale;
        }
        // With a landscape bitmap in a single-thumbnail card, an axis that overflows is centred: a
        // 600 pixel wide bitmap in a 540 pixel card gives (540 − 600) / 2 = −30.
        if (useNewWindowLayout || (isBitmapLandscape && !(this.mTask != null && this.mTask.useMultipleThumbnail()))) {
            if (bitmapShaderDrawInfo.mWidthAfterRotationAndScale > this.mTaskViewWithoutHeaderRect.width()) {
                transX = ((this.mTaskViewWithoutHeaderRect.width() - bitmapShaderDrawInfo.mWidthAfterRotationAndScale) * signX) / 2;
            }
            if (bitmapShaderDrawInfo.mHeightAfterRotationAndScale > this.mTaskViewWithoutHeaderRect.height()) {
                transY = ((this.mTaskViewWithoutHeaderRect.height() - bitmapShaderDrawInfo.mHeightAfterRotationAndScale) * signY) / 2;
            }
        }
        // For each of the four Surface rotations, transX is replaced outright, depending on
        // whether the cutout is on the left at rotation 0; only other rotation values keep the
        // shift computed above, and transY is never touched. With a 600 pixel scaled width in a
        // 540 card, the nonzero cases give −60 for rotations 0, 180 and 270 and +60 for rotation
        // 90.
        boolean isCutoutLeftForRotation_0 = DeviceConfig.INSTANCE.isCutoutLeftForRotation0();
        if (this.mThumbnailInfo.rotation == Surface.ROTATION_0) {
            if (!isCutoutLeftForRotation_0) {
                transX = 0;
            } else {
                transX = (bitmapShaderDrawInfo.mWidthAfterRotationAndScale - this.mTaskViewWithoutHeaderRect.width()) * -1;
            }
        } else if (this.mThumbnailInfo.rotation == Surface.ROTATION_90) {
            if (isCutoutLeftForRotation_0) {
                transX = 0;
            } else {
                transX = bitmapShaderDrawInfo.mWidthAfterRotationAndScale - this.mTaskViewWithoutHeaderRect.width();
            }
        } else if (this.mThumbnailInfo.rotation == Surface.ROTATION_180) {
            if (isCutoutLeftForRotation_0) {
                transX = 0;
            } else {
                transX = (bitmapShaderDrawInfo.mWidthAfterRotationAndScale - this.mTaskViewWithoutHeaderRect.width()) * -1;
            }
        } else if (this.mThumbnailInfo.rotation == Surface.ROTATION_270) {
            if (!isCutoutLeftForRotation_0) {
                transX = 0;
            } else {
                transX = (bitmapShaderDrawInfo.mWidthAfterRotationAndScale - this.mTaskViewWithoutHeaderRect.width()) * -1;
            }
        }
        Log.d(TAG, "updateThumbnailDrawInfo: " + transX + ", transY=" + transY + " rotation " + this.mThumbnailInfo.rotation + " isCutoutLeftForRotation_0 " + isCutoutLeftForRotation_0);
        mScaleMatrix.postTranslate((float) transX, (float) transY);
    }

    /**
     * Picks the small-window color only for the centre layout, which returns false, so the regular
     * background color is used.
     */
    private void updateBgColor() {
        if (useCenterLayoutForThumbnail()) {
            this.mBgFillPaint.setColor(this.mBgColorForSmallWindow);
        } else {
            this.mBgFillPaint.setColor(this.mBgColor);
        }
    }

    /**
     * mTask must be set, which the caller checks. When the bitmap must turn, a portrait container
     * or a display at ROTATION_270 gives 90 degrees for a ROTATION_90 capture, pivoting at half
     * the rect width, and −90 otherwise, pivoting at half the height. A landscape container at any
     * other display rotation always gets −90 about half the height. The pivot uses the same value
     * on both axes.
     */
    private void updateRotation(BitmapShaderDrawInfo drawInfo, Rect rect, TaskThumbnailInfo thumbnailData, Rect thumbnailBitmapRect, final boolean recentContainerIsLandscape, final boolean isTaskBitmapLandscape) {
        if (useCenterLayoutForThumbnail() && DeviceConfig.isRotatable()) {
            drawInfo.mRotateDegree = 0;
        } else {
            boolean isFreeformWithBounds = this.mTask.isFreeformTask() && this.mTask.bounds != null;
            if (rect.isEmpty() || thumbnailData == null || thumbnailData.taskWidth == 0 || thumbnailData.taskHeight == 0) {
                drawInfo.mRotateDegree = 0;
            } else if (!isFreeformWithBounds) {
                // Rotate only when the bitmap orientation differs from the recents container orientation
                if (!(recentContainerIsLandscape ^ isTaskBitmapLandscape)) {
                    drawInfo.mRotateDegree = 0;
                } else if (!recentContainerIsLandscape || this.mDisplay.getRotation() == Surface.ROTATION_270) {
                    drawInfo.mRotateDegree = this.mThumbnailInfo.rotation == Surface.ROTATION_90 ? 90 : -90;
                    if (this.mThumbnailInfo.rotation == Surface.ROTATION_90) {
                        drawInfo.mPivotX = drawInfo.mPivotY = ((float) rect.width()) / 2.0f;
                    } else {
                        drawInfo.mPivotX = drawInfo.mPivotY = ((float) rect.height()) / 2.0f;
                    }
                } else {
                    drawInfo.mRotateDegree = -90;
                    drawInfo.mPivotX = drawInfo.mPivotY = ((float) rect.height()) / 2.0f;
                }
            } else {
                drawInfo.mRotateDegree = 0;
            }
        }
        // Any nonzero angle swaps width and height: a 1080 by 1150 bitmap rect becomes 1150 by
        // 1080.
        boolean rotated = drawInfo.mRotateDegree != 0;
        drawInfo.mWidthAfterRotation = rotated ? (float) thumbnailBitmapRect.height() : (float) thumbnailBitmapRect.width();
        drawInfo.mHeightAfterRotation = rotated ? (float) thumbnailBitmapRect.width() : (float) thumbnailBitmapRect.height();
    }


    /**
     * A zero scale collapses the bitmap to nothing through the matrix. Freeform tasks with bounds
     * fit inside the rect using the unrotated bitmap rect: a 540 by 1000 rect and a 1080 by 1150
     * bitmap give min(0.5, 0.87) = 0.5.
     */
    private void updateScale(BitmapShaderDrawInfo drawInfo, Rect rect, TaskThumbnailInfo thumbnailData, Rect thumbnailBitmapRect, final boolean recentContainerIsLandscape, final boolean isTaskBitmapLandscape) {
        boolean isFreeformWithBounds = this.mTask.isFreeformTask() && this.mTask.bounds != null;
        if (rect.isEmpty() || thumbnailData == null || thumbnailData.taskWidth == 0 || thumbnailData.taskHeight == 0) {
            drawInfo.mScale = 0.0f;
        } else if (isFreeformWithBounds) {
            if (thumbnailBitmapRect.width() != 0 && thumbnailBitmapRect.height() != 0) {
                drawInfo.mScale = Math.min((float) rect.width() / thumbnailBitmapRect.width(), (float) rect.height() / thumbnailBitmapRect.height());
            } else {
                drawInfo.mScale = 0.0f;
            }
            drawInfo.mWidthAfterRotationAndScale = (int) (drawInfo.mWidthAfterRotation * drawInfo.mScale);
            drawInfo.mHeightAfterRotationAndScale = (int) (drawInfo.mHeightAfterRotation * drawInfo.mScale);
        } else if (drawInfo.mWidthAfterRotation == 0.0f || drawInfo.mHeightAfterRotation == 0.0f) {
            drawInfo.mScale = 0.0f;
        } else {
            boolean useCenterLayoutForThumbnail = useCenterLayoutForThumbnail();
            boolean splitScreen = isSplitScreen();
            float widthChangeTimes = (rect.width() * 1.0f) / drawInfo.mWidthAfterRotation;
            float heightChangeTimes = (rect.height() * 1.0f) / drawInfo.mHeightAfterRotation;
            if (useCenterLayoutForThumbnail) {
                // Keeps the bitmap between 40% and 90% of each rect side while aiming at half the
                // rect area; getScaleToTargetAreaWithLimits does the clamping.
                drawInfo.mScale = getScaleToTargetAreaWithLimits((int) (rect.width() * 0.4f), (int) (((float) rect.width()) * 0.9f), (int) (((float) rect.height()) * 0.4f), (int) (((float) rect.height()) * 0.9f), (int) (((float) (rect.width() * rect.height())) * 0.5f), (int) drawInfo.mWidthAfterRotation, (int) drawInfo.mHeightAfterRotation);
            } else if (!splitScreen && !(widthChangeTimes > heightChangeTimes)) {
                drawInfo.mScale = heightChangeTimes;
            } else {
                drawInfo.mScale = widthChangeTimes;
            }
            // Only this branch and the freeform branch update the scaled sizes. The other branches
            // leave the previous values in place, and onDraw and the offset code read them.
            drawInfo.mWidthAfterRotationAndScale = (int) (drawInfo.mWidthAfterRotation * drawInfo.mScale);
            drawInfo.mHeightAfterRotationAndScale = (int) (drawInfo.mHeightAfterRotation * drawInfo.mScale);
            Log.d(TAG, "updateThumbnailScale, t=" + this.mTask + ", mThumbnailBitmapSizeAfterScaled=(" + drawInfo.mWidthAfterRotationAndScale + ", " + drawInfo.mHeightAfterRotationAndScale + ")");
        }
    }

    /**
     * Centre layout returns false, so the offset is the rect's position relative to the card
     * rect's top. For the card rect itself that is (0, 0), since onDraw already shifts by the
     * header.
     */
    private void updateOffset(BitmapShaderDrawInfo drawInfo, Rect rect) {
        if (useCenterLayoutForThumbnail()) {
            drawInfo.mOffsetLeft = (rect.width() - drawInfo.mWidthAfterRotationAndScale) / 2;
            drawInfo.mOffsetTop = (rect.height() - drawInfo.mHeightAfterRotationAndScale) / 2;
            return;
        }
        drawInfo.mOffsetLeft = rect.left;
        drawInfo.mOffsetTop = rect.top - this.mTaskViewWithoutHeaderRect.top;
    }

    /**
     * The heights allowed by the width limits at the bitmap's aspect are intersected with the
     * height limits. The height that gives minArea at that aspect is clamped into this range, and
     * the result is that height over the bitmap height. Example: 216–486 wide, 400–900 high, area
     * 270000, bitmap 1080 by 2400 (aspect 0.45) give a range of 480–900, a target of √(270000 /
     * 0.45) ≈ 775 and a scale of about 0.32. An empty range drops its lower end to the upper one,
     * so the upper limit wins.
     */
    public static float getScaleToTargetAreaWithLimits(int minWidth, int maxWidth, int minHeight, int maxHeight, int minArea, int width, int height) {
        if (width == 0 || height == 0) {
            return 0.0f;
        }
        float lowerHeight = Math.max((float) minHeight, ((float) minWidth) / (((float) width) / ((float) height)));
        float upperHeight = Math.min((float) maxHeight, ((float) maxWidth) / (((float) width) / ((float) height)));
        if (upperHeight < lowerHeight) {
            lowerHeight = upperHeight;
        }
        float targetHeight = (float) Math.sqrt(((float) minArea) / (((float) width) / ((float) height)));
        if (targetHeight < lowerHeight) {
            return lowerHeight / ((float) height);
        }
        if (targetHeight > upperHeight) {
            return upperHeight / ((float) height);
        }
        return targetHeight / ((float) height);
    }

    /**
     * Stores the value and requests a redraw through updateThumbnailPaintFilter.
     */
    public void setDimAlpha(float dimAlpha) {
        this.mDimAlpha = dimAlpha;
        updateThumbnailPaintFilter();
    }

    /**
     * Only the task, slot and colors change here; the shader matrix is rebuilt on the next
     * setThumbnail or size change.
     */
    void bindToTask(Task task, boolean isThumbnailValid, int position) {
        this.mTask = task;
        this.mPosition = position;
        updateDrawingPropertiesAndRequestDraw();
    }

    private void updateDrawingPropertiesAndRequestDraw() {
        this.mBgColor = getResources().getColor(R.color.recent_task_bg_color);
        this.mBgColorForSmallWindow = getResources().getColor(R.color.recent_task_bg_color_small_window);
        updateBgColor();
        invalidate();
    }

    /**
     * Drops the task before clearing, so onDraw falls back to the plain background and draws no
     * cover layer.
     */
    void unbindFromTask() {
        this.mTask = null;
        clearThumbnail();
    }

    /**
     * Springs are cancelled first, so a running animation cannot overwrite the restored alpha,
     * scale and translation.
     */
    public void reset() {
        SpringAnimationUtils.getInstance().cancelAllSpringAnimation(this.mSpringAnimationImpl);
        setAlpha(1.0f);
        setScaleX(1.0f);
        setScaleY(1.0f);
        setTranslationX(0.0f);
        setTranslationY(0.0f);
        setCornerRadius(WindowCornerRadiusUtil.getTaskViewCornerRadius());
        setTaskRatio(1.0f);
    }

    public SpringAnimationImpl getSpringAnimationImpl() {
        return this.mSpringAnimationImpl;
    }

    public boolean isFreeFormMode() {
        return this.mThumbnailInfo != null && this.mThumbnailInfo.mWindowMod == 5;
    }

    private boolean isSplitScreen() {
        return this.mThumbnailInfo != null && this.mThumbnailInfo.mWindowMod == 4;
    }

    /**
     * Needs a bound task because mTask is dereferenced; multi-task cards report the split rect
     * size instead of the view size, and getRealHeight works the same way.
     */
    public float getRealWidth() {
        return this.mTask.hasMultipleTasks() ? this.mSoscTaskViewRect.width() : getWidth();
    }

    public float getRealHeight() {
        return this.mTask.hasMultipleTasks() ? this.mSoscTaskViewRect.height() : getHeight();
    }

    /**
     * Result of one layout pass: the angle, pivot and rotated sizes come from updateRotation, the
     * scale and scaled sizes from updateScale, and the offsets from updateOffset, plus the
     * container orientation noted by the caller. Each field keeps its last written value until a
     * later pass overwrites it.
     */
    public static class BitmapShaderDrawInfo {
        private int mRotateDegree;
        private float mPivotX;
        private float mPivotY;
        private float mScale;
        private float mWidthAfterRotation;
        private float mHeightAfterRotation;
        private int mWidthAfterRotationAndScale;
        private int mHeightAfterRotationAndScale;
        private int mOffsetLeft;
        private int mOffsetTop;
        public boolean isRecentContainerLandscape;

        @Override
        public String toString() {
            return "BitmapShaderDrawInfo{mRotateDegree=" + this.mRotateDegree + ", mPivotX=" + this.mPivotX + ", mPivotY=" + this.mPivotY + ", mScale=" + this.mScale + ", mWidthAfterRotation=" + this.mWidthAfterRotation + ", mHeightAfterRotation=" + this.mHeightAfterRotation + ", mWidthAfterRotationAndScale=" + this.mWidthAfterRotationAndScale + ", mHeightAfterRotationAndScale=" + this.mHeightAfterRotationAndScale + ", mOffsetLeft=" + this.mOffsetLeft + ", mOffsetTop=" + this.mOffsetTop + '}';
        }
    }
}
