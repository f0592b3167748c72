/*
 * Holds three fixed integer tables for other code to read. Several values appear in more than one
 * table, and each table keeps the order listed.
 */
package app.notch;

public abstract class ThemeAttrs2 {
    public static final int[] PRIMARY_ATTRS = {2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969185, 2130969944, 2130970068};
    public static final int[] SECONDARY_ATTRS = {2130969096, 2130969177, 2130969178, 2130969179, 2130969181, 2130969182, 2130969183, 2130969184, 2130970248};
    public static final int[] TERTIARY_ATTRS = {2130969177, 2130969178, 2130969179, 2130969181, 2130969182, 2130969183, 2130969184};
}
