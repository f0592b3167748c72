package app.notch;

/** A weather icon and label (as ViewBounds: drawable in left, label in top) with its body kind: 1 success, any other a failure. */
public final class WeatherVisual {
    public final ViewBounds value;
    public final int kind;

    public WeatherVisual(ViewBounds value, int kind) {
        this.value = value;
        this.kind = kind;
    }
}
