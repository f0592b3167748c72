package app.notch;

import kotlin.Unit;

/**
 * Every kind makes the same call on the receiver and returns Unit.INSTANCE. The receiver
 * must be castable or a ClassCastException is thrown.
 */
public final class ActivityCallback extends AbstractTask {
    public final int kind;

    public ActivityCallback(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        // Both branches are identical, so kind does not change behaviour.
        switch (this.kind) {
            case 0:
                ((androidx.activity.b) this.receiver).d();
                return Unit.INSTANCE;
            default:
                ((androidx.activity.b) this.receiver).d();
                return Unit.INSTANCE;
        }
    }
}
