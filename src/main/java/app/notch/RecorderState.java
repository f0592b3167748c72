package app.notch;

/**
 * What the screen-recording flow learned from the recorder's last notification: whether it
 * carries a custom layout, and whether a finished recording was shown as saved.
 */
public final class RecorderState {
    public boolean hasCustomView;
    public boolean saved;
}
