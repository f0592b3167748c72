/*
 * Puts a notification reply field into text entry in two stages, chosen by kind. Kind 0 makes the
 * field focusable, requests focus, posts a kind-1 copy of itself 200 ms later and attaches a touch
 * listener. Any other kind refreshes the controller's window flags and asks the input method
 * service to show the soft keyboard for the field. Both stages first call host.canReply(owner,
 * state) and do nothing when it returns false.
 */
package app.notch;

import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class FocusRequestTask implements Runnable {
    public final MultiItemHolder owner;
    public final NotificationItem state;
    public final EditText input;
    public final NotificationReplyHelper host;
    public final int kind;

    public FocusRequestTask(NotificationReplyHelper host, MultiItemHolder owner, NotificationItem state, EditText input, int kind) {
        this.kind = kind;
        this.host = host;
        this.owner = owner;
        this.state = state;
        this.input = input;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                MultiItemHolder current = this.owner;
                if (!this.host.canReply(current, this.state)) {
                    break;
                }
                EditText innerInput = this.input;
                innerInput.setFocusable(true);
                innerInput.setFocusableInTouchMode(true);
                innerInput.requestFocus();
                // The second stage runs canReply again when it fires, so the keyboard is shown
                // only if replying is still allowed 200 ms after focus was requested.
                this.host.postDelayed(new FocusRequestTask(this.host, current, this.state, innerInput, 1), 200L);
                innerInput.setOnTouchListener(new FocusKeyboardListener(this.host, current, this.state, innerInput));
                break;
            }
            default: {
                MultiItemHolder current = this.owner;
                NotificationItem innerState = this.state;
                NotificationReplyHelper innerHost = this.host;
                if (!innerHost.canReply(current, innerState)) {
                    break;
                }
                EditText innerInput = this.input;
                NotchFeatureHelper behavior = innerHost.feature;
                // Window flags are updated before the keyboard request so the request sees the
                // current flags.
                behavior.controller.sessionRef.updateWindowFlags();
                InputMethodManager inputManager = (InputMethodManager) behavior.controller.getContext().getSystemService("input_method");
                // If the input method service can't be obtained, the field keeps focus but no
                // keyboard is requested.
                if (inputManager == null) {
                    break;
                }
                // Flag value 1 is InputMethodManager.SHOW_IMPLICIT.
                inputManager.showSoftInput(innerInput, 1);
            }
        }
    }
}
