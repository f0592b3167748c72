package app.notch;

/**
 * Manages the edge-to-edge system-bar state of activities.
 */
public abstract class EdgeToEdgeHelper {

    /**
     * Tracks which activities have had edge-to-edge enabled, so
     * {@link #disableEdgeToEdge} can restore the original window state.
     */
    public static final java.util.WeakHashMap windowStates = new java.util.WeakHashMap<>();

    /**
     * Enables edge-to-edge with transparent status bar. Saves original window
     * state for later restoration.
     */
    public static void enableEdgeToEdge(android.app.Activity activity) {
        android.view.Window window = activity.getWindow();

        // Only the first call records a snapshot, so enabling twice never overwrites the original
        // state with the edge-to-edge one.
        if (!windowStates.containsKey(activity)) {
            windowStates.put(activity, new WindowStateSnapshot(window));
        }

        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);

        android.view.View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        CookUtils.configureSystemBars(activity);
    }

    /**
     * Applies the standard theme-based root background and enables fitting
     * system window insets on the given root layout.
     */
    public static void applyBackground(
            android.app.Activity activity,
            android.widget.FrameLayout root
    ) {
        // Lets the root layout pad itself for the system bars, which the transparent status bar
        // would otherwise overlap.
        root.setFitsSystemWindows(true);
        // Dark #1C1C1E / light #F2F2F6.
        boolean dark = SiriSettings.isDarkMode(activity);
        root.setBackgroundColor(
                dark
                        ? android.graphics.Color.rgb(28, 28, 30)
                        : android.graphics.Color.rgb(242, 242, 246)
        );
    }

    /**
     * Restores the original window state saved during {@link #enableEdgeToEdge}.
     */
    public static void disableEdgeToEdge(android.app.Activity activity) {
        WindowStateSnapshot state =
                (WindowStateSnapshot) windowStates.remove(activity);
        // Activities never enabled through this helper are left untouched.
        if (state == null) {
            return;
        }

        android.view.Window window = activity.getWindow();
        window.clearFlags(
                android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        | android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Only the two bar flags are reset to their saved values; other window flags changed since
        // enabling are kept.
        int preservedFlags = state.windowFlags
                & (android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(preservedFlags);
        window.setStatusBarColor(state.statusBarColor);

        android.view.View decorView = window.getDecorView();
        // Only the two layout flags are taken from the snapshot; all other visibility bits keep
        // their current values.
        int visibility = decorView.getSystemUiVisibility()
                & ~(android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        decorView.setSystemUiVisibility(visibility
                | (state.systemUiVisibility
                & (android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE)));

        CookUtils.configureSystemBars(activity);
    }
}
