// Stand-in for the platform's multi-window helper: gives the bounds a freeform window opens with.
package android.util;

import android.content.Context;
import android.graphics.Rect;

public class MiuiMultiWindowUtils {
    /**
     * A rect three quarters of the display's width and height, centred on the display.
     */
    public static Rect getFreeformRect(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels * 3 / 4;
        int height = dm.heightPixels * 3 / 4;
        int left = (dm.widthPixels - width) / 2;
        int top = (dm.heightPixels - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
