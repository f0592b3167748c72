/*
 * Immutable holder for nine presentation values, each set once by the constructor.
 */
package app.notch;

public final class PresentationSpec {
    public final int kind;
    public final String label;
    public final Double gain;
    public final Integer count;
    public final Boolean enabled;
    public final Double ratio;
    public final String tag;
    public final Double offset;
    public final int mode;

    /**
     * Stores the arguments as given, with no checks. kind and mode are primitives, while the boxed
     * and String fields may hold null.
     */
    public PresentationSpec(
        int kind,
        String label,
        Double gain,
        Integer count,
        Boolean enabled,
        Double ratio,
        String tag,
        Double offset,
        int mode
    ) {
        this.kind = kind;
        this.label = label;
        this.gain = gain;
        this.count = count;
        this.enabled = enabled;
        this.ratio = ratio;
        this.tag = tag;
        this.offset = offset;
        this.mode = mode;
    }
}
