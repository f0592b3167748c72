package app.notch;

import android.view.View;

/**
 * A shade panel and the update still pending for it. Each update request takes a new token; a
 * result is applied (DispatchTask5 kind 16) only for the current token while the panel shows.
 */
public final class ShadeController {
    public final View root;
    public long currentToken;
    public PanelFuture pending;

    public ShadeController(View root) {
        this.root = root;
    }

    public boolean isShown() {
        return root != null && root.isShown();
    }
}
