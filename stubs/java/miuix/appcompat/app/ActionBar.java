// Stand-in for the UI library's ActionBar: works on the activity window's own action bar, if the
// window has one.
package miuix.appcompat.app;

import android.app.Activity;

public class ActionBar {
    private final Activity mActivity;

    ActionBar(Activity activity) {
        mActivity = activity;
    }

    /** Hides the bar at once; no hide animation is played, so the argument is ignored. */
    public void hide(Object animation) {
        android.app.ActionBar bar = mActivity.getActionBar();
        if (bar != null) {
            bar.hide();
        }
    }
}
