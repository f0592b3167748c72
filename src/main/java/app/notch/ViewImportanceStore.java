package app.notch;

import android.view.View;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public final class ViewImportanceStore {
    public final ArrayDeque pages = new ArrayDeque<>();
    public final HashMap<View, Integer> savedImportance = new HashMap<>();

    /**
     * each stored accessibility importance is applied back, then the map is emptied so a second
     * call does nothing; the page stack is left untouched
     */
    public final void restore() {
        HashMap<View, Integer> importance = this.savedImportance;
        for (Map.Entry<View, Integer> entry : importance.entrySet()) {
            entry.getKey().setImportantForAccessibility(entry.getValue());
        }
        importance.clear();
    }
}
