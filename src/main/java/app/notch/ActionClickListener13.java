package app.notch;

import android.view.View;

/**
 * The brand icon picker's two buttons: mode 0 applies the pending choice, mode 1 restores the
 * default "classic_k" icon. The listener node does the membership check before applying.
 */
public final class ActionClickListener13 implements View.OnClickListener {
    public final BrandIconPicker picker;
    public final AuthorityNode listener;
    public final int mode;

    public ActionClickListener13(BrandIconPicker picker, AuthorityNode listener, int mode) {
        this.picker = picker;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (picker.closed || picker.listener == null) {
            return;
        }
        if (mode == 0) {
            listener.applyBrandIcons(picker.pendingStyle);
        } else {
            listener.applyBrandIcons("classic_k");
        }
    }
}
