package app.notch;

import android.view.View;

import java.util.WeakHashMap;

public abstract class ViewFadeUtils {

    // Latest animation token per view. Weak keys so the entry vanishes
    // when the view is collected.
    public static final WeakHashMap<View, Long> animTokens = new WeakHashMap<>();
    public static long counter;

    // Issues a new token for the view and cancels its running animation.
    public static long newAnimToken(View v) {

        // Tokens only increase. A token lower than the one stored for the view belongs to an
        // animation that has since been replaced.
        long token = ++counter;
        animTokens.put(v, token);
        v.animate().withEndAction(null).cancel();
        return token;
    }

    /**
     * Takes a new token first so any animation still tied to the view counts as stale, then
     * restores the view to no translation and full opacity. A null view is ignored.
     */
    public static void resetView(View v, boolean visible) {
        if (v == null) {
            return;
        }

        newAnimToken(v);
        v.setTranslationX(0f);
        v.setAlpha(1.0f);
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
