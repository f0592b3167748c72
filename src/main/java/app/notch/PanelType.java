/*
 * Four panel kinds; each ordinal follows declaration order.
 */
package app.notch;

public enum PanelType {
    SAVED,
    SERVICES,
    CALLS,
    BLUETOOTH
}
