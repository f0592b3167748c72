package app.notch;

import android.graphics.Color;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Edge-to-edge bars from API 29. WindowStyler passes styles that follow the system's night mode,
 * so both bars stay transparent and the system keeps the navigation bar readable instead of a
 * drawn scrim (SystemBarStyler draws the scrims before API 29).
 */
public final class WindowStylerApi29 implements WindowStyler2 {
    @Override
    public void applyStyle(InsetsHost statusBarStyle, InsetsHost navigationBarStyle,
            Window window, View view, boolean statusBarDark, boolean navigationBarDark) {
        Preconditions.checkParameterNonNull(statusBarStyle, "statusBarStyle");
        Preconditions.checkParameterNonNull(navigationBarStyle, "navigationBarStyle");
        Preconditions.checkParameterNonNull(window, "window");
        Preconditions.checkParameterNonNull(view, "view");
        // content lays out behind the bars
        CookUiHelper.setLightStatusBar(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setStatusBarContrastEnforced(false);
        window.setNavigationBarContrastEnforced(true);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
        controller.setAppearanceLightStatusBars(!statusBarDark);
        controller.setAppearanceLightNavigationBars(!navigationBarDark);
    }
}
