package app.notch;

import android.view.View;

import cook.duo.CookDuoView;

/**
 * One listener class for several targets, chosen by kind. Kind 0 throws NullPointerException on
 * any layout change; kind 2 relays the Bluetooth bar, kind 3 the music title and kind 5 the small
 * map page. Every other kind redraws target, which must then be a CookDuoView.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public LayoutChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            case 0:
                throw null;
            case 2:
                // The Bluetooth bar changed size: the travel text and icon follow it.
                ((BluetoothNotchView) target).updateTravelLayout();
                return;
            case 3:
                // The music title was laid out: the title and artist group is aligned to its height.
                ((MusicPresenter) target).alignTextGroup();
                return;
            case 5:
                // The small map page was laid out: its icon card's corner follows the page height.
                ((NavigationIsland) target).onMapLayoutChanged(view);
                return;
            default:
                ((CookDuoView) target).invalidate();
                return;
        }
    }
}
