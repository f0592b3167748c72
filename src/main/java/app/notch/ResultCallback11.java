package app.notch;

import java.util.concurrent.CancellationException;

/**
 * Completion of a step started under a token; a result for an older token is dropped. Kind 0
 * ends a Bluetooth session's entry transition, kind 2 a quick panel session.
 */
public final class ResultCallback11 implements CallCallback, ResultCallback12 {
    public final int kind;
    public final long token;
    public final Object owner;

    public ResultCallback11(int kind, long token, Object owner) {
        this.kind = kind;
        this.token = token;
        this.owner = owner;
    }

    @Override
    public void onResult(Object result, Exception error) {
        switch (kind) {
            case 0: {
                BluetoothSession session = (BluetoothSession) owner;
                if (!session.isCurrentSession(token)) return;
                session.activeTransition = null;
                if (error != null) {
                    session.reportError(error);
                }
                return;
            }
            case 2: {
                QuickContentController controller = (QuickContentController) owner;
                if (token != controller.sessionCounter) return;
                controller.sessionActive = false;
                if (error != null && !(error instanceof CancellationException)) {
                    controller.reportError(error);
                }
                return;
            }
            default:
                throw new IllegalArgumentException("Unknown result callback " + kind);
        }
    }
}
