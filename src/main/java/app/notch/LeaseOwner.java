package app.notch;

/** Owner that hands out named leases; a lease stays active until the owner retires it. */
public interface LeaseOwner {
    Cancellable lease(String name);
}
