package app.notch;

import android.view.View;

/** The view's transition alpha (public from API 29; callers fall back to plain alpha on NoSuchMethodError). */
public final class TransitionAlphaApi {
    private TransitionAlphaApi() {
    }

    public static void set(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    public static float get(View view) {
        return view.getTransitionAlpha();
    }
}
