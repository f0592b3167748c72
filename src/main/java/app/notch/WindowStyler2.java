/*
 * Applies a style to a window and its decor, given two InsetsHost objects and two appearance
 * flags.
 */
package app.notch;

import android.view.View;
import android.view.Window;

public interface WindowStyler2 {

    void applyStyle(InsetsHost applyInsets, InsetsHost reassertInsets, Window window, View decor,
                           boolean reassertStatusNavAppearance, boolean lightBackedStatusAppearance);
}
