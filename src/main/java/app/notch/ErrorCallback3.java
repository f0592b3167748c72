package app.notch;

import java.util.function.Consumer;

/**
 * The last step of a subscriber's chain: the child's result completes the subscriber, which
 * reports completion as onError with a null error. The kinds name the chains that end here.
 */
public final class ErrorCallback3 implements Consumer {
    public final MainThreadSubscriber subscriber;
    public final int kind;

    public ErrorCallback3(MainThreadSubscriber subscriber, int kind) {
        this.subscriber = subscriber;
        this.kind = kind;
    }

    @Override
    public final void accept(Object result) {
        switch (this.kind) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                this.subscriber.onError(null);
                return;
            default:
                throw new IllegalStateException("Unknown completion kind " + this.kind);
        }
    }
}
