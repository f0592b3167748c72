package app.notch;

import android.view.View;

/**
 * Steps of the expanded weather page: kind 1 runs the page transition and then kind 2, which shows
 * the weather content while the page is still the owner's current one.
 */
public final class PresentationCallback implements Runnable {
    public final ExpandedWeatherOwner owner;
    public final IslandPresentation presentation;
    public final int kind;

    public PresentationCallback(ExpandedWeatherOwner owner, IslandPresentation presentation, int kind) {
        this.owner = owner;
        this.presentation = presentation;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 1:
                this.presentation.transition(false, new PresentationCallback(this.owner, this.presentation, 2));
                return;
            default:
                if (this.owner.isActive() && this.owner.currentTask == this.presentation && this.owner.visibleLayout != null) {
                    this.owner.visibleLayout.setVisibility(View.VISIBLE);
                }
        }
    }
}
