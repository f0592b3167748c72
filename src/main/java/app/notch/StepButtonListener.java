/*
 * Click handler for the step buttons: direction 0 adjusts the margin by -1, and any other
 * direction adjusts it by +1, one step per click.
 */
package app.notch;

import android.view.View;

public final class StepButtonListener implements View.OnClickListener {
    public final int direction;
    public final NotchMarginSizer listener;

    public StepButtonListener(NotchMarginSizer listener, int direction) {
        this.direction = direction;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        switch (direction) {
            case 0:
                listener.adjustMargin(-1);
                break;
            default:
                listener.adjustMargin(1);
                break;
        }
    }
}
