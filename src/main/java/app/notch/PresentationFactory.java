package app.notch;

/** Opens a presentation that reports to the callback; the handle cancels it. */
public interface PresentationFactory {
    Cancelable createPresentation(ResultCallback5 callback);
}
