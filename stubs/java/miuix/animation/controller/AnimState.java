// Stand-in for the UI library's animation state: target values of properties, under a tag.
package miuix.animation.controller;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnimState {
    private final Object mTag;
    private final Map<Object, Double> mValues = new LinkedHashMap<>();

    public AnimState() {
        this(null);
    }

    public AnimState(Object tag) {
        mTag = tag;
    }

    /** property is a ViewProperty or an IIntValueProperty; a later value replaces an earlier one. */
    public AnimState add(Object property, double value) {
        mValues.put(property, value);
        return this;
    }

    /**
     * flags qualify the value (4 marks an int value); here an IIntValueProperty is always driven
     * through its int accessors, so they change nothing.
     */
    public AnimState add(Object property, double value, long flags) {
        return add(property, value);
    }

    public AnimState clear() {
        mValues.clear();
        return this;
    }

    /** The tag given to listeners; the state itself when built without one. */
    public Object getTag() {
        return mTag != null ? mTag : this;
    }

    public Map<Object, Double> getValues() {
        return mValues;
    }
}
