package app.notch;

import android.view.View;

/**
 * Click on one of the two brand options: the Siri option picks "siri_white", the classic option
 * picks back the last classic colour. Only the picker's pending choice changes; applying is done by
 * the apply button.
 */
public final class BrandOptionClickListener implements View.OnClickListener {
    public final BrandIconPicker picker;
    public final boolean siri;

    public BrandOptionClickListener(BrandIconPicker picker, boolean siri) {
        this.picker = picker;
        this.siri = siri;
    }

    @Override
    public void onClick(View view) {
        if (picker.closed) {
            return;
        }
        picker.pendingStyle = siri ? "siri_white" : picker.selectedStyle;
        picker.applyTheme();
    }
}
