package app.notch;

/**
 * Declares no members. Implementing it adds only a type.
 */
public interface Marker {}
