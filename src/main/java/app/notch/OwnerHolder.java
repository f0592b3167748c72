package app.notch;

/**
 * Base class that holds a reference to its owning island context.
 */
public class OwnerHolder {

    /**
     * Set once at construction. The constructor does not check it for null.
     */
    public final IslandContext owner;

    public OwnerHolder(IslandContext owner) {
        this.owner = owner;
    }

}
