/*
 * Supplies a single untyped value on demand, taking no arguments.
 */
package app.notch;

public interface ValueSupplier5 {abstract Object getValue();}
