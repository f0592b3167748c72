package app.notch;

import android.view.View;

/**
 * Steps of a charging page: kind 0 shows the page, kind 1 collapses it; kinds 2 and 3 are their
 * continuations, which show or hide the visible charging content while the page is still the
 * owner's current one.
 */
public final class ChargingPresentationAction implements Runnable {
    public final ChargingWindowOwner owner;
    public final IslandPresentation presentation;
    public final int kind;

    public ChargingPresentationAction(ChargingWindowOwner owner, IslandPresentation presentation, int kind) {
        this.owner = owner;
        this.presentation = presentation;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                this.presentation.transition(false, new ChargingPresentationAction(this.owner, this.presentation, 2));
                return;
            case 1:
                this.presentation.transition(true, new ChargingPresentationAction(this.owner, this.presentation, 3));
                return;
            default:
                if (this.owner.onChargingResult(this.presentation) && this.owner.visibleLayout != null) {
                    this.owner.visibleLayout.setVisibility(this.kind == 2 ? View.VISIBLE : View.GONE);
                }
        }
    }
}
