package app.notch;

import android.os.Build;
import android.view.View;
import android.view.Window;

public final class SystemBarStyler implements WindowStyler2 {

    @Override
    public void applyStyle(InsetsHost statusBarStyle, InsetsHost navigationBarStyle,
            Window window, View view, boolean z, boolean z2) {
        Preconditions.checkParameterNonNull(statusBarStyle, "statusBarStyle");
        Preconditions.checkParameterNonNull(navigationBarStyle, "navigationBarStyle");
        Preconditions.checkParameterNonNull(window, "window");
        Preconditions.checkParameterNonNull(view, "view");
        // Clears the light status bar flag before any color is applied.
        CookUiHelper.setLightStatusBar(window, false);
        window.setStatusBarColor(z ? statusBarStyle.activeColor : statusBarStyle.defaultColor);
        window.setNavigationBarColor(z2 ? navigationBarStyle.activeColor : navigationBarStyle.defaultColor);
        InstallerCallback maskHolder = new InstallerCallback(view);
        CookLauncherUtils controller;
        // From API 30 the window's insets controller is used. Older versions use
        // LegacyWindowController.
        if (Build.VERSION.SDK_INT >= 30) {
            InsetsControllerHelper insetsHelper = new InsetsControllerHelper(window.getInsetsController(), maskHolder);
            controller = insetsHelper;
            insetsHelper.window = window;
        } else {
            controller = new LegacyWindowController(window, maskHolder);
        }
        controller.setLightNavigationBars(!z);
        controller.setLightStatusBars(!z2);
    }
}
