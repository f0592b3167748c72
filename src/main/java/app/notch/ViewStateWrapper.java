/*
 * Keeps the NativeScene passed to OwnerHolder in its own typed field too.
 */
package app.notch;

public final class ViewStateWrapper extends OwnerHolder {
    public final NativeScene owner2;

    public ViewStateWrapper(NativeScene owner) {
        super(owner);
        this.owner2 = owner;
    }
}
