/*
 * Styles both system bars of a window. Each bar's color is its InsetsHost activeColor when the
 * matching flag is set, and defaultColor otherwise. Its icons use the light-bar appearance only
 * when the bar is not active. All four object arguments are checked non-null first.
 */
package app.notch;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

public final class SystemBarStyler implements WindowStyler2 {

    @Override
    public void applyStyle(InsetsHost statusBarStyle, InsetsHost navigationBarStyle,
            Window window, View view, boolean statusBarActive, boolean navigationBarActive) {
        Preconditions.checkParameterNonNull(statusBarStyle, "statusBarStyle");
        Preconditions.checkParameterNonNull(navigationBarStyle, "navigationBarStyle");
        Preconditions.checkParameterNonNull(window, "window");
        Preconditions.checkParameterNonNull(view, "view");
        CookUiHelper.setLightStatusBar(window, false);
        window.setStatusBarColor(statusBarActive ? statusBarStyle.activeColor : statusBarStyle.defaultColor);
        window.setNavigationBarColor(navigationBarActive ? navigationBarStyle.activeColor : navigationBarStyle.defaultColor);
        // The compat controller uses the window's insets controller from API 30 and the legacy
        // system UI flags before.
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, view);
        // Light appearance means dark icons, so an inactive bar gets dark icons and an active one
        // gets light icons.
        controller.setAppearanceLightNavigationBars(!navigationBarActive);
        controller.setAppearanceLightStatusBars(!statusBarActive);
    }
}
