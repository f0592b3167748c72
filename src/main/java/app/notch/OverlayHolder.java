/*
 * Attaches a RoundedViewDrawable, sized by the host's density, to the view's overlay and keeps an
 * OverlayAnimator that drives it, alongside the touch state and interactive flag passed in.
 */
package app.notch;

import android.view.View;

public final class OverlayHolder {

    public final IslandType touchState;
    public final View view;
    public final boolean interactive;
    public final OverlayAnimator animator;
    /**
     * Starts false; the constructor never sets it.
     */
    public boolean attached;
    public final NotchController2 host;

    public OverlayHolder(NotchController2 host, View view,
                   IslandType reason, boolean interactive) {
        this.host = host;
        this.view = view;
        this.touchState = reason;
        this.interactive = interactive;
        RoundedViewDrawable overlay = new RoundedViewDrawable(view, host.density);
        this.animator = new OverlayAnimator(
                new ValueConsumer2(overlay, 2));
        view.getOverlay().add(overlay);
    }
}
