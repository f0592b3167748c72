package app.notch;

/**
 * A listener registered for changes of the island's weather preview; close() removes it. Both run
 * on the main thread.
 */
public final class Subscription implements AutoCloseable {
    public final Runnable listener;

    public Subscription(Runnable listener) {
        WeatherPreviewManager.ensureMainThread();
        this.listener = listener;
        WeatherPreviewManager.pendingListeners.add(listener);
    }

    @Override
    public void close() {
        WeatherPreviewManager.ensureMainThread();
        WeatherPreviewManager.pendingListeners.remove(listener);
    }
}
