package app.notch;

/**
 * The duo runtime's pending event: the presentation type (1 Wi-Fi connected, 2 disconnected, 3
 * power connected, 4 disconnected) recorded while other content is shown, consumed when that
 * presentation ends; 0 when none is pending.
 */
public final class PhaseState {
    public int level;
}
