/*
 * Consumer that passes each exception it receives to NativeScene.logActionFailure, casting it to
 * Exception for kind 0 and to RuntimeException for any other kind.
 */
package app.notch;

import java.util.function.Consumer;

public final class ErrorForwarder2 implements Consumer {
    public final int kind;
    public final NativeScene sink;

    public ErrorForwarder2(NativeScene sink, int kind) {
        this.kind = kind;
        this.sink = sink;
    }

    @Override
    public final void accept(Object input) {
        switch (kind) {
            case 0:
                sink.logActionFailure((Exception) input);
                return;
            default:
                // Input that is not a RuntimeException throws ClassCastException here before
                // anything is logged.
                sink.logActionFailure((RuntimeException) input);
        }
    }
}
