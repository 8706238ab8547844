// Stand-in for the UI library's SmoothFrameLayout2: a FrameLayout whose background and children are
// clipped to rounded corners.
package miuix.smooth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SmoothFrameLayout2 extends FrameLayout {
    private final Path mClipPath = new Path();
    private float[] mRadii;

    public SmoothFrameLayout2(Context context) {
        super(context);
    }

    public SmoothFrameLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothFrameLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCornerRadius(float radius) {
        setCornerRadii(new float[] {radius, radius, radius, radius, radius, radius, radius, radius});
    }

    /** Eight values, x and y radius of the top-left, top-right, bottom-right and bottom-left corner. */
    public void setCornerRadii(float[] radii) {
        mRadii = radii.clone();
        updateClipPath();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath();
    }

    private void updateClipPath() {
        mClipPath.reset();
        if (mRadii != null) {
            mClipPath.addRoundRect(0, 0, getWidth(), getHeight(), mRadii, Path.Direction.CW);
        }
    }

    /** Clips the background and the children. */
    @Override
    public void draw(Canvas canvas) {
        int save = clip(canvas);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }

    /** Without a background the framework draws the children through this alone. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = clip(canvas);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

    private int clip(Canvas canvas) {
        int save = canvas.save();
        if (mRadii != null) {
            canvas.clipPath(mClipPath);
        }
        return save;
    }
}
