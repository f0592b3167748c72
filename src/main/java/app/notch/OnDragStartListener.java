package app.notch;

/**
 * Told when the user starts dragging a slider.
 */
public interface OnDragStartListener {
    void onDragStart();
}
