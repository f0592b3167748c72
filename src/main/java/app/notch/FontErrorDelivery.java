package app.notch;

/**
 * Hands a failed font request's status to the callback behind the bridge, on the thread that runs
 * it; a bridge without a callback drops it.
 */
public final class FontErrorDelivery implements Runnable {
    public final HostBridge bridge;
    public final int status;
    public final int kind;

    public FontErrorDelivery(HostBridge bridge, int status, int kind) {
        this.bridge = bridge;
        this.status = status;
        this.kind = kind;
    }

    @Override
    public void run() {
        CookUiHelper callback = (CookUiHelper) bridge.target;
        if (callback != null) {
            callback.onFontRetrievalFailed(status);
        }
    }
}
