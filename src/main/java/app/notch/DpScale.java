/*
 * Scale whose pixels-per-unit is 100 divided by the screen's densityDpi; at 160 dpi that gives
 * 0.625.
 */
package app.notch;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DpScale extends AnimatorHolder {
  public DpScale(Context context) {
    super(context);
  }

  @Override public final float getPixelsPerUnit(DisplayMetrics displayMetrics) {
    return 100.0F / displayMetrics.densityDpi;
  }
}
