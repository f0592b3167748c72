/*
 * Completion callback that passes the error to its VoipContinuation's fail no matter what kind is,
 * ignoring the result value, so fail is called even when the error is null.
 */
package app.notch;

public final class ErrorCallback5 implements CallCallback {
    public final int kind;
    public final VoipContinuation owner;

    public ErrorCallback5(VoipContinuation store, int requestCode) {
        this.kind = requestCode;
        owner = store;
    }

    @Override
    public final void onResult(Object result, Exception error) {
        int target = kind;
        Void throwable = (Void) result;
        switch (target) {
            case 0:
                owner.fail(error);
                return;
            case 1:
                owner.fail(error);
                return;
            default:
                owner.fail(error);
        }
    }
}
