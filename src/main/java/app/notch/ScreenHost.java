package app.notch;

/** A screen shown by a NotchHost; its controller drives the widget on that screen. */
public final class ScreenHost {
    public final CircuitWidget controller;

    public ScreenHost(CircuitWidget controller) {
        this.controller = controller;
    }
}
