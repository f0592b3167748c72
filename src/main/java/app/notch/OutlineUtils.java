package app.notch;

/**
 * Decisions shared by the island and panel outlines (the stroke overlays NotchRefresher and the
 * charging panel add).
 */
public final class OutlineUtils {

    private OutlineUtils() {
    }

    /**
     * An outline is drawn only where it is supported and switched on, where no notch border is
     * drawn already (the border flag of that scope), over a visible background and not in a dimmed
     * or lite display.
     */
    public static boolean shouldOutline(boolean supported, boolean enabled, boolean borderEnabled,
                                        boolean hasBackground, boolean dimmed) {
        return supported && enabled && !borderEnabled && hasBackground && !dimmed;
    }

    /**
     * The stroke colour for a function colour: always opaque, because a stroke colour with alpha
     * 0 means "no outline" to RoundedViewDrawable.
     */
    public static int toColor(int color) {
        return color | 0xFF000000;
    }
}
