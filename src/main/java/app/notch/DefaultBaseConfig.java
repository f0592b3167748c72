/*
 * A VectorPath subclass that adds nothing; it is built empty or from another VectorPath.
 */
package app.notch;

public final class DefaultBaseConfig extends VectorPath {
    public DefaultBaseConfig() {
    }

    public DefaultBaseConfig(VectorPath vectorPath) {
        super(vectorPath);
    }
}
