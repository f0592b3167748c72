package app.notch;

import android.view.View;

/** The four edge views of an island overlay window. */
public final class EdgeViews {
    public final View topView;
    public final View bottomView;
    public final View leftView;
    public final View rightView;

    public EdgeViews(View topView, View bottomView, View leftView, View rightView) {
        this.topView = topView;
        this.bottomView = bottomView;
        this.leftView = leftView;
        this.rightView = rightView;
    }
}
