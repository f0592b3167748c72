/*
 * Click listener that turns rotation on in the target music controller when mode is 0, and off for
 * any other mode.
 */
package app.notch;

import android.view.View;

public final class ToggleClickListener5 implements View.OnClickListener {
    public final NotchMusicController target;
    public final int mode;

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                target.setRotationEnabled(true);
                break;
            default:
                target.setRotationEnabled(false);
                break;
        }
    }

    /**
     * mode is fixed at construction, so one instance always performs the same action.
     */
    public ToggleClickListener5(NotchMusicController target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
