package app.notch;

import android.view.View;

import java.util.HashMap;

/** Per-view float arrays stored by attribute name. */
public final class ViewValueStore {
    public final HashMap<View, HashMap<String, float[]>> valuesByView;

    /**
     * Both variants build the same empty map.
     */
    public ViewValueStore(int variant) {
        switch (variant) {
            case 1:
                valuesByView = new HashMap<>();
                return;
            default:
                valuesByView = new HashMap<>();
                return;
        }
    }

    /** First stored value for {@code key} on {@code view}, or NaN when there is none. */
    public float getViewValue(View view, String key) {
        // NaN marks an absent value. Test for it with Float.isNaN, since NaN never equals itself.
        if (!valuesByView.containsKey(view)) {
            return Float.NaN;
        }
        HashMap<String, float[]> attributes = valuesByView.get(view);
        if (attributes == null || !attributes.containsKey(key)) {
            return Float.NaN;
        }
        float[] values = attributes.get(key);
        // A null or empty array also yields NaN. Only element 0 is ever read.
        if (values == null || values.length <= 0) {
            return Float.NaN;
        }
        return values[0];
    }

    public static final ValueFactory defaultFactory = new ValueFactory(1);
}
