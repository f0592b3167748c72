/*
 * Moves an AccessibilityHost's text watcher and delegate onto a TextInputLayout's current edit
 * text. It does nothing when that edit text is already attached.
 */
package app.notch;

import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public final class TextInputAttacher {

    public final AccessibilityHost delegate;

    public TextInputAttacher(AccessibilityHost delegate) {
        this.delegate = delegate;
    }

    public final void setEditText(TextInputLayout inputLayout) {
        AccessibilityHost host = this.delegate;
        if (host.editText != inputLayout.getEditText()) {
            EditText editText = host.editText;
            TextWatcher watcher = host.textWatcher;
            if (editText != null) {
                editText.removeTextChangedListener(watcher);
                // The focus listener is cleared only if it is the delegate's own, so a listener
                // set elsewhere stays.
                if (host.editText.getOnFocusChangeListener() == host.currentDelegate().getFocusListener()) {
                    host.editText.setOnFocusChangeListener(null);
                }
            }
            host.editText = inputLayout.getEditText();

            if (host.editText != null) {
                host.editText.addTextChangedListener(watcher);
            }

            // The delegate gets the new edit text, possibly null, and is then reapplied to the
            // host.
            host.currentDelegate().setEditText(host.editText);
            host.applyDelegate(host.currentDelegate());
        }
    }
}
