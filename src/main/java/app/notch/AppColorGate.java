package app.notch;

import java.util.WeakHashMap;

/**
 * The app-colour gate dialog open for each activity; at most one is kept per activity.
 */
public final class AppColorGate {
    /**
     * Activity to its GateDialog. Weak keys let a destroyed activity go.
     */
    public static final WeakHashMap dialogs = new WeakHashMap();

    private AppColorGate() {
    }
}
