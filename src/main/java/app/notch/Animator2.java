package app.notch;

import android.view.View;
import android.widget.EditText;

/** Clear-text end icon of a text field: a click clears the field, and the icon shows only while active with text. */
public final class Animator2 {
    public EditText input;
    public View iconView;
    public boolean active;

    public final void setActive(boolean active) {
        this.active = active;
        refreshIcon();
    }

    /** Called after the click cleared the field. */
    public final void onInputCleared() {
        refreshIcon();
    }

    private void refreshIcon() {
        if (iconView == null) {
            return;
        }
        boolean hasText = input != null && input.getText() != null && input.getText().length() > 0;
        iconView.setVisibility(active && hasText ? View.VISIBLE : View.GONE);
    }
}
