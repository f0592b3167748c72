package app.notch;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.zentenix.notchscreenview.customthemeviews.MyThemeLinearLayout;

import java.util.function.IntConsumer;

/** Click on one option of a choice dialog: marks it selected, reports its id and closes the dialog. */
public final class DialogOptionClickListener implements View.OnClickListener {
    public final IntConsumer onSelected;
    public final int optionId;
    public final MyThemeLinearLayout[] optionLayouts;
    public final ImageView[] checkViews;
    public final int[] dialogIds;
    public final int lightSelectedColorId;
    public final int darkSelectedColorId;
    public final int lightNormalColorId;
    public final int darkNormalColorId;
    public final Dialog dialog;

    public DialogOptionClickListener(IntConsumer onSelected, int optionId, MyThemeLinearLayout[] optionLayouts,
            ImageView[] checkViews, int[] dialogIds, int lightSelectedColorId, int darkSelectedColorId,
            int lightNormalColorId, int darkNormalColorId, Dialog dialog) {
        this.onSelected = onSelected;
        this.optionId = optionId;
        this.optionLayouts = optionLayouts;
        this.checkViews = checkViews;
        this.dialogIds = dialogIds;
        this.lightSelectedColorId = lightSelectedColorId;
        this.darkSelectedColorId = darkSelectedColorId;
        this.lightNormalColorId = lightNormalColorId;
        this.darkNormalColorId = darkNormalColorId;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        CompatHelper.updateDialogItems(optionLayouts, checkViews, dialogIds, optionId,
                lightSelectedColorId, darkSelectedColorId, lightNormalColorId, darkNormalColorId);
        if (onSelected != null) {
            onSelected.accept(optionId);
        }
        dialog.dismiss();
    }
}
