/*
 * Click listener that maps its step index to a switch number on the owner: step 0 calls
 * handleSwitchClick(1) and step 4 calls it with 5. Any other value, negatives and anything above 4
 * included, calls it with 6.
 */
package app.notch;

import android.view.View;

/** Forwards a tap to the owner as a 1-based switch number. */
public final class StepClickListener4 implements android.view.View.OnClickListener {
    public final int step;
    public final NotchSwitchController owner;

    public StepClickListener4(NotchSwitchController owner, int step) {
        this.step = step;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.step) {
            case 0:
                this.owner.handleSwitchClick(1);
                return;
            case 1:
                this.owner.handleSwitchClick(2);
                return;
            case 2:
                this.owner.handleSwitchClick(3);
                return;
            case 3:
                this.owner.handleSwitchClick(4);
                return;
            case 4:
                this.owner.handleSwitchClick(5);
                return;
            default:
                this.owner.handleSwitchClick(6);
                return;
        }
    }
}
