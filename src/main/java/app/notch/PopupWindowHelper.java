/*
 * Passes straight through to PopupWindow.getMaxAvailableHeight with the anchor, the vertical
 * offset and the bottom-decoration choice.
 */
package app.notch;

import android.view.View;
import android.widget.PopupWindow;

public abstract class PopupWindowHelper {
    public static int getMaxAvailableHeight(PopupWindow popup, View anchor, int yOffset, boolean ignoreBottomDecorations) {
        return popup.getMaxAvailableHeight(anchor, yOffset, ignoreBottomDecorations);
    }
}
