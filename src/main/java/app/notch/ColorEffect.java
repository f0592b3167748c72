package app.notch;

/** A colour effect mode for the island's backdrop: 1 none, 2 blur. */
public final class ColorEffect {
    public final int mode;

    public ColorEffect(int mode) {
        this.mode = mode;
    }
}
