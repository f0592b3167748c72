package app.notch;

/**
 * Base of the two-value registrations that EventReceiver kind 0 serves (FilterPair, DJ). Each
 * broadcast runs the first value when it is a Runnable.
 */
public class BroadcastRegistration {
    public final Object first;
    public final Object second;

    public BroadcastRegistration(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public void onReceive() {
        if (this.first instanceof Runnable) {
            ((Runnable) this.first).run();
        }
    }
}
