/*
 * Toggles one of two collapsible help steps on an AutoDisappearPanel. Variant 0 works the battery
 * step and its switch icon. Any other variant works the auto-start step. Each run sets the arrow
 * and view visibility from the current flag, then flips that flag.
 */
package app.notch;

import android.view.View;
import android.widget.ImageView;

import com.telrevia.cook.R;

public final class ToggleRowUpdater implements Runnable {
    public final int variant;
    public final AutoDisappearPanel screen;
    public final View root;

    public ToggleRowUpdater(AutoDisappearPanel screen, View view, int variant) {
        this.variant = variant;
        this.screen = screen;
        this.root = view;
    }

    @Override
    public final void run() {
        int autoStartVisibility;
        int batteryVisibility;
        switch (this.variant) {
            case 0:
                AutoDisappearPanel screen = this.screen;
                screen.getClass();
                ((ImageView) this.root.findViewById(R.id.notchAppearanceSwitch)).setImageResource(screen.batteryStepExpanded ? R.drawable.ic_vector_down : R.drawable.ic_vector_up);
                if (screen.batteryStepExpanded) {
                    batteryVisibility = View.GONE;
                } else {
                    batteryVisibility = View.VISIBLE;
                }
                screen.setViewsVisibility(new int[]{R.id.viewStep1, R.id.batteryPath, R.id.imgAppearanceScreenShot, R.id.batteryDone}, batteryVisibility);
                // Flipping last makes runs alternate: from false, the first run shows the views
                // and sets true, and the next hides them and sets false.
                screen.batteryStepExpanded = !screen.batteryStepExpanded;
                return;
            default:
                AutoDisappearPanel screen2 = this.screen;
                screen2.getClass();
                ((ImageView) this.root.findViewById(R.id.notchKillSwitch)).setImageResource(screen2.autoStartStepExpanded ? R.drawable.ic_vector_down : R.drawable.ic_vector_up);
                if (screen2.autoStartStepExpanded) {
                    autoStartVisibility = View.GONE;
                } else {
                    autoStartVisibility = View.VISIBLE;
                }
                // Same steps as the battery branch, but for the auto-start views, the kill switch
                // icon and its own flag.
                screen2.setViewsVisibility(new int[]{R.id.viewStep2, R.id.autoStartPath, R.id.imgAutoStartScreenShot, R.id.autoStartDone}, autoStartVisibility);
                screen2.autoStartStepExpanded = !screen2.autoStartStepExpanded;
                return;
        }
    }
}
