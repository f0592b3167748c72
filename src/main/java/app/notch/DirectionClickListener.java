/*
 * Click handler that scrolls a MultiNotifPage one step: direction 0 scrolls by +1 and any other
 * value by -1.
 */
package app.notch;

import android.view.View;

public final class DirectionClickListener implements View.OnClickListener {
    public final int direction;
    public final MultiNotifPage controller;

    public DirectionClickListener(MultiNotifPage controller, int direction) {
        this.direction = direction;
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        switch (this.direction) {
            case 0:
                this.controller.scrollBy(1);
                return;
            default:
                this.controller.scrollBy(-1);
                return;
        }
    }
}
