package app.notch;

import android.view.View;

/** Soft-keyboard controller of a view from API 30 on; kind is the caller's variant code. */
public final class ViewControllerApi30 {
    public View view;
    public final int kind;

    public ViewControllerApi30(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }
}
