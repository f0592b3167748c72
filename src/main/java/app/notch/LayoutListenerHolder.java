package app.notch;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

/**
 * State of a cascading menu: the submenus now shown (first is the root), the anchor they follow and
 * the layout listener that keeps them on it.
 */
public final class LayoutListenerHolder {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<TripleHolder> showingMenus = new ArrayList<>();
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutHandler(this, 2);
    public View shownAnchorView;
    public ViewTreeObserver treeObserver;
    /** Set while a submenu is closed in favour of the next one, so it closes without animation. */
    public boolean shouldCloseImmediately;

    public final boolean isShowing() {
        return showingMenus.size() > 0 && showingMenus.get(0).source.isShowing();
    }

    /** Dismisses the shown menus, deepest first. */
    public final void dismiss() {
        int size = showingMenus.size();
        if (size > 0) {
            TripleHolder[] shown = showingMenus.toArray(new TripleHolder[size]);
            for (int i = size - 1; i >= 0; i--) {
                TripleHolder info = shown[i];
                if (info.source.isShowing()) {
                    info.source.dismiss();
                }
            }
        }
    }
}
