// Stand-in for the search module's ResultFragment: the result screen that SearchFragment feeds
// with the query.
package miuix.search;

import androidx.fragment.app.Fragment;

public class ResultFragment extends Fragment {
    /** The query changed; fromHistory is true when it was filled in from a history entry. */
    public void onInputUpdate(CharSequence text, boolean fromHistory) {
    }

    /** The user asked to search for text (IME action or the end view). */
    public void onActionSearch(CharSequence text) {
    }
}
