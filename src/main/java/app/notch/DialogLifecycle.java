package app.notch;

/**
 * Told what a colour picker dialog ends with: the chosen colour, and the dismissal.
 */
public interface DialogLifecycle {
    void onColorSelected(int color);

    void onDialogDismissed();
}
