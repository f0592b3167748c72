/*
 * Runs one of three actions on the owner's search box, chosen by mode. Mode 1 enables and focuses
 * the box, then posts a mode 0 task. Mode 0 asks the input method to show the keyboard, but only
 * while the owner can still update its UI. Any other mode is a two-step dismiss: a first call
 * clears non-blank text, and a later call on blank text drops focus and hides the keyboard.
 */
package app.notch;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class InputFocusTask implements Runnable {
    public final int mode;
    public final DisablePopups owner;
    public final Activity activity;

    public InputFocusTask(DisablePopups disablePopups, Activity activity, int mode) {
        this.mode = mode;
        this.owner = disablePopups;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                DisablePopups disablePopups = owner;
                if (!disablePopups.canUpdateUi()) return;
                InputMethodManager inputMethodManager = this.activity.getSystemService(InputMethodManager.class);
                if (inputMethodManager == null) return;
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT. It targets the box that mode 1 has
                // just focused.
                inputMethodManager.showSoftInput(disablePopups.searchBox, 1);
                return;
            }
            case 1: {
                DisablePopups disablePopups = owner;
                View view = disablePopups.searchBox;
                view.setEnabled(true);
                view.requestFocus();
                // Posting defers the keyboard request to a later message on the box's queue, so it
                // runs after the focus change above.
                view.post(new InputFocusTask(disablePopups, this.activity, 0));
                return;
            }
            default: {
                DisablePopups disablePopups = owner;
                EditText editText = disablePopups.searchBox;
                // Whitespace-only text counts as blank. It is left in place, and the box goes
                // straight to losing focus.
                if (!editText.getText().toString().trim().isEmpty()) {
                    editText.getText().clear();
                    return;
                }
                editText.clearFocus();
                Activity activity = this.activity;
                InputMethodManager inputMethodManager = activity.getSystemService(InputMethodManager.class);
                if (inputMethodManager == null) return;
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                return;
            }
        }
    }
}
