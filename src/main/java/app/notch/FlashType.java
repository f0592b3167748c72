/*
 * Enumeration with exactly one constant, FLASH, and no other members.
 */
package app.notch;

public enum FlashType {
    FLASH
}
