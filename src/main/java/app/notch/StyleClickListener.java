package app.notch;

import android.view.View;

/**
 * Kind 0 selects style 1; any other kind selects style 2.
 */
public final class StyleClickListener implements View.OnClickListener {
    public final int kind;
    public final LiveAlertsController owner;

    public StyleClickListener(LiveAlertsController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.owner.selectStyle(1);
                return;
            default:
                this.owner.selectStyle(2);
                return;
        }
    }
}
