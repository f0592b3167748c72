/*
 * A plain mutable holder for a scroll config plus visible and enabled flags.
 */
package app.notch;

public final class PanelState2 {
    public NotchScrollState config;
    public boolean visible;
    public boolean enabled;
}
