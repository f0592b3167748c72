package app.notch;

/**
 * Visitor over RegistryEntry2 entries; subclasses supply visit.
 */
public abstract class NodeVisitorBase {
    public abstract void visit(RegistryEntry2 entry);
}
