/*
 * Unchecked exception with no message or fields of its own.
 */
package app.notch;

public final class ProcessingException extends RuntimeException {}
