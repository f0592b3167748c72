package app.notch;

/** Events of the Siri AI overlay window that other island windows follow. */
public final class OverlayEvents {

    private OverlayEvents() {
    }

    /**
     * The overlay window is gone: the side windows, held back while it covered the island, check
     * again whether they may show (SessionOptions kind 5).
     */
    public static void onOverlayRemoved() {
        IslandOverlayController.mainHandler.post(new SessionOptions(5));
    }
}
