package app.notch;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Views of the single-notification panel. rootLayout stays null until the panel's layout is
 * attached; callers check it before looking views up.
 */
public final class NotificationPanelView {
    public RelativeLayout rootLayout;

    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Notification panel requires Main");
        }
    }

    /**
     * A view of the panel by id; a missing or mistyped view throws IllegalStateException.
     */
    public View findView(int id, Class type) {
        View view = rootLayout.findViewById(id);
        if (!type.isInstance(view)) {
            throw new IllegalStateException(StringFormatter.prefixed(id, "Missing original notification panel view: "));
        }
        return (View) type.cast(view);
    }
}
