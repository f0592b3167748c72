package app.notch;

/** The app battery / app details action of a settings host. */
public interface StopListener {
    void stop();
}
