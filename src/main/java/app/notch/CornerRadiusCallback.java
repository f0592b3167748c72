package app.notch;

/**
 * Told each value a liquid slider moves to, while it is being dragged or set.
 */
public interface CornerRadiusCallback {
    void onValueChanged(float value);
}
