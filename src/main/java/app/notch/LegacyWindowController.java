/*
 * Turns light status and navigation bar appearance on and off for a Window through the system UI
 * visibility flags of its decor view. Turning a light bar on also removes the translucent flag for
 * that bar and has the window draw system bar backgrounds; turning it off clears only the light
 * flag and leaves both window flags as they were.
 */
package app.notch;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class LegacyWindowController extends CookLauncherUtils {

    public final Window window;

    public LegacyWindowController(Window window, InstallerCallback installer) {
        this.window = window;
    }

    @Override
    public final void setLightNavigationBars(boolean enabled) {
        if (enabled) {
            // A light bar takes effect only when the window draws the system bar backgrounds and
            // that bar is not translucent, so both window flags are set first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            View decorView = window.getDecorView();
            // Read, change and write back, so every other visibility flag already set is kept.
            int uiVisibility = decorView.getSystemUiVisibility();
            uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decorView.setSystemUiVisibility(uiVisibility);
        } else {
            clearSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
    }

    @Override
    public final void setLightStatusBars(boolean enabled) {
        if (enabled) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            View decorView = window.getDecorView();
            int uiVisibility = decorView.getSystemUiVisibility();
            uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(uiVisibility);
        } else {
            clearSystemUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public final void clearSystemUiFlag(int flag) {
        View decorView = window.getDecorView();
        int uiVisibility = decorView.getSystemUiVisibility();
        // Clears only the given bit; for example clearing the light status flag leaves the light
        // navigation flag as it was.
        uiVisibility &= ~flag;
        decorView.setSystemUiVisibility(uiVisibility);
    }


    @Override
    public final boolean isLightStatusBars() {
        // Reports only the light status flag currently on the decor view, whatever the window
        // flags are.
        int visibility = window.getDecorView().getSystemUiVisibility();
        return (visibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

}
