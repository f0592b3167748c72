/*
 * Callback base that receives one RegistryEntry2 per call to visit, with its key and value types
 * left generic.
 */
package app.notch;

public abstract class NodeVisitorBase<K, V> {
    public abstract void visit(RegistryEntry2<K, V> entry);
}
