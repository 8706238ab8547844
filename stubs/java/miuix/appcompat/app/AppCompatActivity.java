// Stand-in for the UI library's AppCompatActivity: an AndroidX FragmentActivity (fragments,
// lifecycle, view models) with the library's action bar accessor.
package miuix.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mActionBar;

    public ActionBar getAppCompatActionBar() {
        if (mActionBar == null) {
            mActionBar = new ActionBar(this);
        }
        return mActionBar;
    }
}
