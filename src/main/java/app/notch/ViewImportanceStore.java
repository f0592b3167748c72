package app.notch;

import android.view.View;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public final class ViewImportanceStore {
    public final ArrayDeque pages = new ArrayDeque<>();
    public final HashMap<View, Integer> importanceByView = new HashMap<>();

    /**
     * each stored accessibility importance is applied back, then the map is emptied so a second
     * call does nothing; the pages are left untouched
     */
    public final void restoreImportance() {
        HashMap<View, Integer> importance = this.importanceByView;
        for (Map.Entry<View, Integer> entry : importance.entrySet()) {
            entry.getKey().setImportantForAccessibility(entry.getValue());
        }
        importance.clear();
    }
}
