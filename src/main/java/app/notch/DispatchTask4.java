/*
 * Runs one of four deferred actions on a payload whose type depends on the kind, using the stored
 * boolean as that action's argument. Kind 0 hands the boolean to a Consumer as a Boolean, 1
 * cancels a SizeAnimator with it, 2 advances or finishes a CallSession, and any other kind
 * collapses a CallOverlayController. A payload of the wrong type for its kind fails with
 * ClassCastException when run.
 */
package app.notch;

import java.util.function.Consumer;

public final class DispatchTask4 implements Runnable {
    public final int kind;

    public final Object payload;

    public final boolean value;

    public DispatchTask4(Object payload, boolean value, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.value = value;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                acceptValue();
                break;
            case 1:
                applySize();
                break;
            case 2:
                advanceSession();
                break;
            default:
                showCallLayout();
        }
    }

    private void advanceSession() {
        CallSession session;
        session = (CallSession) payload;
        // True advances the session; false finishes it.
        if(value) {
            session.advance();
        } else {
            session.finish();
        }
    }

    private void showCallLayout() {
        CallLayoutType type;
        CallOverlayController overlay;
        overlay = (CallOverlayController) payload;
        // True collapses to the incoming layout; false collapses to the ongoing one.
        type = value ? CallLayoutType.INCOMING : CallLayoutType.ONGOING;
        overlay.collapse(type);
    }

    private void applySize() {
        Object target;
        target = payload;
        ((SizeAnimator) target).cancel(value);
    }

    private void acceptValue() {
        Boolean valueObj;
        final Consumer consumer;
        final Object target;
        final boolean value;
        target = payload;
        value = this.value;
        valueObj = Boolean.valueOf(value);
        consumer = (Consumer) target;
        consumer.accept(valueObj);
    }
}
