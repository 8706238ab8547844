// Stand-in for the UI library's TransitionValues: the captured values of one view in a transition.
package miuix.transition;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class TransitionValues {
    public View view;
    public final Map<String, Object> values = new HashMap<>();
}
