/*
 * Callback with no arguments and no result, run by calling perform.
 */
package app.notch;

public interface Action4 {
  void perform();
}
