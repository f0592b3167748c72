package app.notch;

/**
 * A preference change seen by the More page, run on the main thread while the page's start is
 * still current. Kind 1 redraws the switches and sliders from the stored values; the key may be
 * null when a preference file was cleared, which redraws as well.
 */
public final class GeminiApi implements Runnable {
    public final NotchMorePage page;
    public final String key;
    public final int kind;

    public GeminiApi(NotchMorePage page, String key, int kind) {
        this.page = page;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                if (this.page.isActive()) {
                    this.page.refreshSettingsUi();
                    this.page.syncSliders();
                }
                return;
            default:
                throw new IllegalStateException("Unknown preference task kind " + this.kind);
        }
    }
}
