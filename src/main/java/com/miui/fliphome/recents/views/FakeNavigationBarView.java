/*
 * Draws a display-only navigation handle: a rounded pill in the light navigation color, placed
 * near the bottom of a view whose size is fixed to the device height by the platform's landscape
 * navigation bar height. All sizes, the color and the pill's horizontal offset are read once in
 * the constructor, so later resource changes are not picked up by an existing instance. Touches
 * pass through and the view takes no focus.
 */
package com.miui.fliphome.recents.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miui.fliphome.R;
import com.miui.fliphome.utils.DeviceConfig;

public class FakeNavigationBarView extends View {
    public static final String TAG = "FakeNavigationBarView";
    private final Paint mPaint = new Paint();
    private final int mNavHeight;
    private final int mRadius;
    private final int mNavShowWidth;
    private final int mNavMeasureWidth;
    private final int mBottom;
    private final int mLightColor;
    private final int mOffset;

    public FakeNavigationBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Looked up by name at runtime from the platform "android" package rather than from this
        // app's resources.
        mNavHeight = getResources().getDimensionPixelSize(Resources.getSystem().
                getIdentifier("navigation_bar_height_landscape",
                        "dimen", "android"));
        mRadius = getResources().getDimensionPixelSize(R.dimen.navigation_handle_radius);
        mNavShowWidth = getResources().getDimensionPixelSize(R.dimen.navigation_home_handle_width);
        mNavMeasureWidth = DeviceConfig.INSTANCE.getDeviceHeight();
        mBottom = getResources().getDimensionPixelSize(R.dimen.navigation_handle_bottom);
        mLightColor = getResources().getColor(R.color.navigation_bar_light_color);
        mPaint.setAntiAlias(true);
        mPaint.setColor(mLightColor);
        // Left edge of the pill, centering it in the device height plus the status bar height,
        // which shifts it right by half the status bar height; e.g. width 1000, pill 200, status
        // bar 60 gives (60 + 1000 - 200) / 2 = 430 instead of 400.
        mOffset = (getResources().getDimensionPixelSize(R.dimen.status_bar_height)
                + mNavMeasureWidth - mNavShowWidth) / 2;
        setFocusable(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Top edge of the pill, one diameter above the bottom margin; e.g. height 100, margin 10,
        // radius 4 gives 82, so the pill spans 82 to 90.
        int bottom = getHeight() - mBottom - mRadius * 2;
        canvas.drawRoundRect(mOffset, bottom, mOffset + mNavShowWidth, bottom + 2 * mRadius,
                            mRadius, mRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false leaves every event unconsumed, so it goes back to the parent instead of
        // being handled here.
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored; passing EXACTLY specs to super makes its measurement
        // land on the same fixed width and height.
        setMeasuredDimension(mNavMeasureWidth, mNavHeight);
        super.onMeasure(MeasureSpec.makeMeasureSpec(mNavMeasureWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mNavHeight, MeasureSpec.EXACTLY));
    }
}
