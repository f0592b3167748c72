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

    public LayoutChangeListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onLayoutChange(View view, int l, int t, int r, int b, int l2, int t2, int r2, int b2) {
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
