/*
 * Consumer whose kind picks one of two actions on its BindingHost. Kinds 0 to 6 finish the host
 * with a flag, where only kind 1 passes FALSE and the rest pass TRUE. Any other kind takes a
 * Cancelable and registers it with both the host and the host's owner.
 */
package app.notch;

import java.util.function.Consumer;

public final class FlagSetter implements Consumer {

    public final int kind;

    public final BindingHost owner;

    @Override public final void accept(Object input) {
        // The input is cast to Void for most kinds and to Boolean for kind 4, and its value is
        // never read; an input of another type throws ClassCastException.
        switch (kind) {
        case 0: {
            Void ignored = (Void) input;
            Boolean flag = Boolean.TRUE;
            owner.complete(flag, null);
            break;
        }
        case 1: {
            Void ignored = (Void) input;
            Boolean flag = Boolean.FALSE;
            owner.complete(flag, null);
            break;
        }
        case 2: {
            Void ignored = (Void) input;
            Boolean flag = Boolean.TRUE;
            owner.complete(flag, null);
            break;
        }
        case 3: {
            Void ignored = (Void) input;
            Boolean flag = Boolean.TRUE;
            owner.complete(flag, null);
            break;
        }
        case 4: {
            Boolean ignored = (Boolean) input;
            Boolean flag = Boolean.TRUE;
            owner.complete(flag, null);
            break;
        }
        case 5: {
            Void ignored = (Void) input;
            Boolean flag = Boolean.TRUE;
            owner.complete(flag, null);
            break;
        }
        case 6: {
            Void ignored = (Void) input;
            Boolean flag = Boolean.TRUE;
            owner.complete(flag, null);
            break;
        }
        default: {
            // The job is added to the host's cancelables and to its owner's pendingListeners, so
            // either side can reach it later.
            Cancelable job = (Cancelable) input;
            owner.cancelables.add(job);
            owner.owner.pendingListeners.add(job);
            break;
        }
        }
    }

    public FlagSetter(BindingHost owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
