package app.notch;

/**
 * Source of the native island size that a mode-4 FeatureRoute holds. The states are the source's
 * current state for each playback kind; 0 means the size animation is handed to the route.
 */
public interface NativeSizeSource {
    int notificationState();

    int musicState();
}
