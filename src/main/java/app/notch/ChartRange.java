/*
 * Declares four chart range constants; the enum carries no fields or behavior.
 */
package app.notch;

public enum ChartRange {
    PERCENT_24H,
    PERCENT_7D,
    POWER_SESSION,
    TEMPERATURE_24H;
}
