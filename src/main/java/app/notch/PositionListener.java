/*
 * Receives callbacks when a position, its offset, or a state changes.
 */
package app.notch;

public interface PositionListener {
    void onOffsetChanged(int position, float positionOffset);

    void onPositionChanged(int position);

    void onStateChanged(int state);
}
