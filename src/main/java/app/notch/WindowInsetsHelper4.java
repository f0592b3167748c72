/*
 * Creates a WindowInsets.Builder that starts from a copy of the given insets.
 */
package app.notch;

import android.view.WindowInsets;

public abstract class WindowInsetsHelper4 {
  public static WindowInsets.Builder createBuilder(WindowInsets insets) {
    return new WindowInsets.Builder(insets);
  }
}
