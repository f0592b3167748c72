/*
 * Handles a click on one option in a selection dialog. When disabled, a click at most shows a
 * short toast with the given message. When enabled, it redraws the option indicators for its
 * index, reports that index to the callback, then dismisses the dialog.
 */
package app.notch;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.function.IntConsumer;

public final class ConfirmClickListener implements View.OnClickListener {
    public final Activity activity;
    public final boolean animate;
    public final IntConsumer callback;
    public final boolean enabled;
    public final ImageView[] images;
    /**
     * Position of this option within views and images, and the value passed to the callback.
     */
    public final int index;
    public final View[] views;

    public ConfirmClickListener(boolean enabled, String disabledMessage, Activity activity, View[] views, ImageView[] images, int index, boolean animate, IntConsumer callback, Dialog dialog) {
        this.enabled = enabled;
        this.disabledMessage = disabledMessage;
        this.activity = activity;
        this.views = views;
        this.images = images;
        this.index = index;
        this.animate = animate;
        this.callback = callback;
        this.dialog = dialog;
    }

    public final String disabledMessage;

    public final Dialog dialog;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // A disabled click with a null message does nothing at all.
        if (!this.enabled) {
            String message = this.disabledMessage;
            if (message != null) {
                Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
                return;
            }
            return;
        }
        View[] optionViews = this.views;
        ImageView[] optionImages = this.images;
        int selected = this.index;
        boolean shouldAnimate = this.animate;
        IntConsumer onSelected = this.callback;
        Dialog ownerDialog = this.dialog;
        // The indicators change first and the dialog closes last, so the callback runs while the
        // dialog is still showing.
        CookUiHelper.updateOptionIndicators(this.activity, optionViews, optionImages, selected, shouldAnimate);
        onSelected.accept(selected);
        ownerDialog.dismiss();
    }
}
