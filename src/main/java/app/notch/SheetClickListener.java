package app.notch;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The quick control sheet's header buttons: index 0 closes the sheet (its dismiss listener then
 * releases it), index 1, the search icon, focuses the search field and opens the keyboard.
 */
public final class SheetClickListener implements View.OnClickListener {
    public final QuickControlSheet sheet;
    public final int index;

    public SheetClickListener(QuickControlSheet sheet, int index) {
        this.sheet = sheet;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        QuickControlSheet sheet = this.sheet;
        if (sheet.closed || sheet.sheet == null) {
            return;
        }
        if (index == 0) {
            sheet.sheet.dismiss();
            return;
        }
        EditText input = sheet.searchInput;
        if (input != null && input.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
