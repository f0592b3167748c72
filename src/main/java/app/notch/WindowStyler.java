/*
 * Applies system bar colours to an activity's window, choosing a styler by API level and passing
 * it a fully transparent colour pair and a scrim pair.
 */
package app.notch;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

public abstract class WindowStyler {
    /**
     * The scrim pair: white at alpha 230 of 255 and near-black at alpha 128, passed together as
     * the second InsetsHost.
     */
    public static final int lightScrimColor = Color.argb(230, 255, 255, 255);
    public static final int darkScrimColor = Color.argb(128, 27, 27, 27);

    public static final void applySystemBarStyle(BaseActivity activity) {
        UiModeProbe probe = UiModeProbe.DARK_MODE;
        InsetsHost transparent = new InsetsHost(0, 0, probe);
        InsetsHost semiTransparent = new InsetsHost(lightScrimColor, darkScrimColor, probe);
        View view = activity.getWindow().getDecorView();
        Preconditions.requireNotNullLabel(view, "window.decorView");
        Resources resources = view.getResources();
        Preconditions.requireNotNullLabel(resources, "view.resources");
        // Both flags are read from the same dark-mode probe on the decor view's resources.
        boolean isLightMode = ((Boolean) probe.convert(resources)).booleanValue();
        Resources resources1 = view.getResources();
        Preconditions.requireNotNullLabel(resources1, "view.resources");
        boolean isDarkMode = ((Boolean) probe.convert(resources1)).booleanValue();
        // API 29 (Q) and later use WindowStylerApi29; older releases use SystemBarStyler.
        WindowStyler2 styler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new WindowStylerApi29() : new SystemBarStyler();
        Window window = activity.getWindow();
        Preconditions.requireNotNullLabel(window, "window");
        styler.applyStyle(transparent, semiTransparent, window, view, isLightMode, isDarkMode);
    }
}
