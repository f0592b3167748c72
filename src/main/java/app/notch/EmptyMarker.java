/*
 * Declares a final class in app.notch with no declared members.
 */
package app.notch;

public final class EmptyMarker {}
