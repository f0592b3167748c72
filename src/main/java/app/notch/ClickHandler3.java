package app.notch;

import android.view.View;

/**
 * Clicks on the expanded weather card, by kind: 1 (the card itself) opens the weather app, 2 (the
 * manual refresh icon) refreshes with the spinning icon, any other kind (retry texts, empty-state
 * button) refreshes without it.
 */
public final class ClickHandler3 implements View.OnClickListener {
    public final ExpandedWeatherController controller;
    public final int kind;

    public ClickHandler3(ExpandedWeatherController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1:
                controller.owner.navigateToWeatherApp();
                return;
            case 2:
                controller.requestRefresh(true);
                return;
            default:
                controller.requestRefresh(false);
                return;
        }
    }
}
