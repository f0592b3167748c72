/*
 * Boolean condition over a call session, chosen by kind. Kind 0 asks whether the session is active
 * and its call has not ended; every other kind also requires the call to be visible.
 */
package app.notch;

import java.util.function.BooleanSupplier;

public final class CallBooleanSupplier implements BooleanSupplier {
    /**
     * Zero selects the plain active check; any other value adds the visibility test.
     */
    public final int kind;
    public final NativeCallSession owner;

    @Override
    public final boolean getAsBoolean() {
        switch(this.kind) {
            case 0:
                NativeCallSession nativeCallSession = this.owner;
                if (nativeCallSession.isActive() && nativeCallSession.callState != CallState.CALL_ENDED) {
                    return true;
                }
                return false;
            default:
                NativeCallSession nativeCallSession2 = this.owner;
                if (nativeCallSession2.isActive() && nativeCallSession2.callState != CallState.CALL_ENDED && nativeCallSession2.isCallVisible()) {
                    return true;
                }
                return false;
        }
    }

    public CallBooleanSupplier(NativeCallSession nativeCallSession, int i) {
        this.kind = i;
        this.owner = nativeCallSession;
    }
}
