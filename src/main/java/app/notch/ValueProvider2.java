/*
 * Supplies a single untyped value on request through getValue.
 */
package app.notch;

public interface ValueProvider2 {
  Object getValue();
}
