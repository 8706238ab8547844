/*
 * Shows a MaML resource as a view and ties its pause state to window attachment. After the
 * superclass attaches, the resume command is sent, and after it detaches, the pause command is
 * sent, so each attach and each detach is followed by one command. The public strings name further
 * commands and settings for code outside this class.
 */
package com.miui.fliphome.widget.ui.maml;

import android.content.Context;

import com.miui.creation.logger.FLLog;
import com.miui.maml.component.MamlView;

public class FlipMaMlHostView extends MamlView {

    private static final String TAG = "FlipMaMlHostView";
    private static final String MAML_TYPE = "2X3";

    public static final String ON_COMMAND_PAUSE = "pause";
    public static final String ON_COMMAND_RESUME = "resume";
    public static final String ON_COMMAND_PRESENT = "present";
    public static final String ON_COMMAND_WINDOW_PAUSE = "windowPause";
    public static final String ON_COMMAND_WINDOW_RESUME = "windowResume";
    public static final String ON_COMMAND_LAUNCHER_PAUSE = "launcherPause";
    public static final String ON_COMMAND_LAUNCHER_RESUME = "launcherResume";
    public static final String DESKTOP_PURE_BLUR = "desktop_pure_blur";
    public static final String APPLIED_LIGHT_WALLPAPER = "applied_light_wallpaper";//应用轻壁纸
    public static final String ON_COMMAND_COLOR_CHANGED = "colorChanged";

    public FlipMaMlHostView(Context context, String resPath) {
        // The short form fixes the widget id at 1 and the type at "2X3".
        this(context , resPath , 1 , MAML_TYPE);
    }

    public FlipMaMlHostView(Context context, String resPath, int widgetId, String type) {
        super(context, resPath, null, widgetId, true, type);

        FLLog.d(TAG, "maml path:" + resPath);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.sendCommand(ON_COMMAND_RESUME);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.sendCommand(ON_COMMAND_PAUSE);
    }

    public void recycle(){
    }
}
