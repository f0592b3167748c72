package app.notch;

import android.app.Activity;
import android.view.View;

import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One per-app colour panel per activity, held weakly, and the id counter the panels draw from.
 */
public final class ActivityColorRegistry {
    /**
     * Activity to WeakReference of its AppColorPanel. Weak keys let a destroyed activity go.
     */
    public static final WeakHashMap<Activity, Object> panels = new WeakHashMap<>();
    public static final AtomicLong instanceCounter = new AtomicLong();

    private ActivityColorRegistry() {
    }

    /**
     * Returns the child only if it exists and is an instance of the given type; the exception
     * names the resource entry.
     */
    public static View requireView(View root, int id, Class<? extends View> type) {
        View view = root.findViewById(id);
        if (!type.isInstance(view)) {
            throw new IllegalStateException("Missing app color view " + root.getResources().getResourceEntryName(id));
        }
        return type.cast(view);
    }
}
