package app.notch;

/** Told when the update dialog it was shown with has been dismissed. */
public interface UpdateListener {
    void onDismissed();
}
