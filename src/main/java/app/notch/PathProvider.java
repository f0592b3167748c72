/*
 * Extends TransitionCallback with one method that returns an android.graphics.Path.
 */
package app.notch;

import android.graphics.Path;

public interface PathProvider extends TransitionCallback {
  Path getPath();
}
