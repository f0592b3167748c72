package app.notch;

/** The controller of the widget on one screen (ScreenHost); its callers use no member of it. */
public interface CircuitWidget {
}
