package app.notch;

import android.view.View;

/** The corner radius minus (index 0) and plus buttons: each click steps the radius by one. */
public final class RadiusStepClickListener implements View.OnClickListener {
    public final ChannelHolder target;
    public final int index;

    public RadiusStepClickListener(ChannelHolder target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        target.adjustCornerRadius(index == 0 ? -1 : 1);
    }
}
