package app.notch;

// Immutable holder of a label, a value and a numeric code.
public final class LabeledValue {
    public final String label;
    public final String value;
    public final int code;

    /**
     * Takes code first, unlike the field order.
     */
    public LabeledValue(int code, String label, String value) {
        this.label = label;
        this.value = value;
        this.code = code;
    }
}
