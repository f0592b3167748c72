package app.notch;

import android.os.Handler;
import android.os.Message;

/**
 * Handler callback chosen by kind. Kind 1 runs the task posted with message code 1 (see
 * SettingsState.runOrPost); other codes are left to the handler.
 */
public final class MessageCallback implements Handler.Callback {
    public final int kind;

    public MessageCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what != 1) {
            return false;
        }
        ((Runnable) message.obj).run();
        return true;
    }
}
