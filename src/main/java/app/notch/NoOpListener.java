package app.notch;

/**
 * Declares no members, so every method it has comes from Marker3 itself.
 */
public final class NoOpListener implements Marker3 {}
