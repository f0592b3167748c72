package app.notch;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Touch listener of a focused reply field: lifting the finger on it asks for the keyboard again,
 * through the same step as the first request. The touch itself is left to the field.
 */
public final class FocusKeyboardListener implements View.OnTouchListener {
    public final NotificationReplyHelper host;
    public final MultiItemHolder owner;
    public final NotificationItem state;
    public final EditText input;

    public FocusKeyboardListener(NotificationReplyHelper host, MultiItemHolder owner, NotificationItem state, EditText input) {
        this.host = host;
        this.owner = owner;
        this.state = state;
        this.input = input;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            new FocusRequestTask(host, owner, state, input, 1).run();
        }
        return false;
    }
}
