package app.notch;

/** Told once when a QuickControlSheet closes. */
public interface SheetListener {
    void onClosed();
}
