package app.notch;

import android.view.View;

/**
 * Long press on the expanded VoIP call backgrounds: kind 0 collapses the incoming layout, kind 1
 * the ongoing one. The press is always consumed.
 */
public final class LongClickListener implements View.OnLongClickListener {
    public final CallOverlayController owner;
    public final int kind;

    public LongClickListener(CallOverlayController owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                this.owner.collapse(CallLayoutType.INCOMING);
                return true;
            case 1:
                this.owner.collapse(CallLayoutType.ONGOING);
                return true;
            default:
                throw new IllegalStateException("Unknown long-click kind " + this.kind);
        }
    }
}
