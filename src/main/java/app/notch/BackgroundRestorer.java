/*
 * Saves background drawables per view in a synchronized map with weak keys; restoreBackground puts
 * a saved drawable back on its view and removes the entry, and views that are collected drop out
 * of the map.
 */
package app.notch;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class BackgroundRestorer {
    public static final Map backgrounds = Collections.synchronizedMap(new WeakHashMap());

    public static void restoreBackground(View view) {
        if (view != null) {
            Map map = BackgroundRestorer.backgrounds;
            if (map.containsKey(view)) {
                view.setBackground((Drawable) map.remove(view));
            }
        }
    }
}
