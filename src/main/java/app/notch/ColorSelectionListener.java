package app.notch;

/** Told about a colour picker's choice, and when the picker goes away. */
public interface ColorSelectionListener {
    void onColorSelected(int color);

    void onDismissed();
}
