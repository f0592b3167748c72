/*
 * Declares an empty final class with no fields or methods.
 */
package app.notch;

public final class Placeholder {}
