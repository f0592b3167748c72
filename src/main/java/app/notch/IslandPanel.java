package app.notch;

import android.view.View;

/** An island panel drawn by one renderer view; ResidentInputHandler.refresh redraws it. */
public final class IslandPanel {
    public final View renderer;

    public IslandPanel(View renderer) {
        this.renderer = renderer;
    }
}
