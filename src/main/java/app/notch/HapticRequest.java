package app.notch;

/**
 * The last tap that played feedback: the island function tapped, and when.
 */
public final class HapticRequest {
    public Object target;
    public boolean active;
    public long timestamp;
}
