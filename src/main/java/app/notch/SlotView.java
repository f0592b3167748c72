package app.notch;

/** The thumbnail slot of a call overlay; close() releases what it shows. */
public interface SlotView {
    void close();
}
