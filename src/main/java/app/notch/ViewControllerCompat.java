package app.notch;

import android.view.View;

/** Soft-keyboard controller of a view before API 30; kind is the caller's variant code. */
public final class ViewControllerCompat {
    public final View view;
    public final int kind;

    public ViewControllerCompat(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }
}
