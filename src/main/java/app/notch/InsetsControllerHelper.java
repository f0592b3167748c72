/*
 * Toggles light status and navigation bar appearance on two paths at once: the legacy system UI
 * visibility flags on the window's decor view, when a window is set, and the
 * WindowInsetsController through InsetsApi30Helper. The controller is passed in at construction.
 * While window is null, only the controller path runs.
 */
package app.notch;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

public final class InsetsControllerHelper extends CookLauncherUtils {
    public final WindowInsetsController insetsController;
    public Window window;

    public InsetsControllerHelper(WindowInsetsController windowInsetsController, InstallerCallback callback) {
        this.insetsController = windowInsetsController;
    }

    @Override
    public final void setLightNavigationBars(boolean z) {
        Window window = this.window;
        WindowInsetsController windowInsetsController = this.insetsController;
        if (z) {
            if (window != null) {
                View decorView = window.getDecorView();
                // OR-ing 16 sets the light navigation bar flag. The else branch ANDs with -17,
                // which is ~16 in two's complement, so it clears only that bit.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            }
            InsetsApi30Helper.setLightNavigationBars(windowInsetsController);
            return;
        }
        if (window != null) {
            View decorView2 = window.getDecorView();
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-17));
        }
        InsetsApi30Helper.clearLightNavigationBars(windowInsetsController);
    }

    @Override
    public final void setLightStatusBars(boolean z) {
        Window window = this.window;
        WindowInsetsController windowInsetsController = this.insetsController;
        if (z) {
            if (window != null) {
                View decorView = window.getDecorView();
                // 8192 is the light status bar flag, and -8193 equals ~8192, so the clear leaves
                // every other visibility bit as it was.
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 8192);
            }
            InsetsApi30Helper.setLightStatusBars(windowInsetsController);
            return;
        }
        if (window != null) {
            View decorView2 = window.getDecorView();
            decorView2.setSystemUiVisibility(decorView2.getSystemUiVisibility() & (-8193));
        }
        InsetsApi30Helper.clearLightStatusBars(windowInsetsController);
    }

    @Override
    public final boolean isLightStatusBars() {
        InsetsApi30Helper.clearSystemBarsAppearance(this.insetsController);
        // Light status bars are reported as bit 8 of the controller's current appearance.
        return (this.insetsController.getSystemBarsAppearance() & 8) != 0;
    }
}
