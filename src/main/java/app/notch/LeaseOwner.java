package app.notch;

/** Hands out named leases; a lease stays active only while its owner still holds it. */
public interface LeaseOwner {
    Cancellable lease(String name);
}
