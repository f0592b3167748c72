package app.notch;

/**
 * A function bound to a receiver: the number of arguments, the receiver, and the owner class, name
 * and signature of the member it calls.
 */
public abstract class AbstractTask extends BaseFilter implements ValueSupplier4 {
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final int flags;

    public AbstractTask(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity);
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.flags = flags;
    }
}
