package app.notch;

/** The store a StateHolder keeps beside its entries map; no caller reads a member of it. */
public final class G3 {
}
