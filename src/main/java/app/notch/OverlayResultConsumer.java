package app.notch;

import java.util.function.Consumer;

/**
 * Second step of a clock appearance request: the notch colour has been read, the text colour is
 * read next and both go on to the clock page (DispatchConsumer kind 1). Only kind 0 exists.
 */
public final class OverlayResultConsumer implements Consumer {
    public final int kind;
    public final NotchOverlayController controller;
    public final ClockAppearanceRequest request;

    public OverlayResultConsumer(NotchOverlayController controller, int kind, ClockAppearanceRequest request) {
        this.kind = kind;
        this.controller = controller;
        this.request = request;
    }

    @Override
    public final void accept(Object notchColor) {
        this.request.submit(new PreferenceValueCallable(this.controller, 3),
                new DispatchConsumer(this.controller, this.request, (String) notchColor));
    }
}
