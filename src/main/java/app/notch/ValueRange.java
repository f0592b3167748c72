package app.notch;

/** A closed range of slider values, start to end. */
public final class ValueRange {
    public final float start;
    public final float end;

    public ValueRange(float start, float end) {
        this.start = start;
        this.end = end;
    }

    /** The value moved into the range; an empty range (end below start) is rejected. */
    public float clamp(float value) {
        if (end < start) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + end
                    + " is less than minimum " + start + ".");
        }
        if (value < start) {
            return start;
        }
        return value > end ? end : value;
    }
}
