package app.notch;

import android.view.View;

/** Refits the master switch's detail text whenever its width changes. */
public final class LayoutChangeAction implements View.OnLayoutChangeListener {
    public final IslandMasterSwitch owner;
    public final float baseSize;

    public LayoutChangeAction(IslandMasterSwitch owner, float baseSize) {
        this.owner = owner;
        this.baseSize = baseSize;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft) {
            owner.fitDetailText(baseSize);
        }
    }
}
