/*
 * Declares an empty interface with no members.
 */
package app.notch;

public interface MarkerInterface3 {}
