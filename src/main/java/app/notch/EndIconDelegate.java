package app.notch;

import android.view.View;
import android.widget.EditText;

/** Base of a text field's end icon behaviour (the password toggle...): icon, description, listeners and state. */
public abstract class EndIconDelegate {
    public final AccessibilityHost host;

    public EndIconDelegate(AccessibilityHost host) {
        this.host = host;
    }

    /** Called when this delegate becomes the host's end icon. */
    public void onAttach() {
    }

    public int getIconRes() {
        return 0;
    }

    public int getContentDescriptionRes() {
        return 0;
    }

    /** Whether the icon button is checkable (its checked state follows isPasswordVisible). */
    public boolean shouldShowIcon() {
        return false;
    }

    public boolean isPasswordVisible() {
        return false;
    }

    public View.OnClickListener getClickListener() {
        return null;
    }

    public View.OnFocusChangeListener getFocusListener() {
        return null;
    }

    public void setEditText(EditText editText) {
    }

    public void maskPasswordIfNeeded() {
    }

    public void hidePassword() {
    }

    /** Has the host bring the end icon's checked state up to date with this delegate. */
    public final void refreshIconState() {
        host.refreshIconState(this);
    }
}
