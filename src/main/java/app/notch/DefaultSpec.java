/*
 * SizeSpec2 subclass with a shared DEFAULT instance constructed with 3.
 */
package app.notch;

public final class DefaultSpec extends SizeSpec2 {
    public static final DefaultSpec DEFAULT = new DefaultSpec(3);

    public DefaultSpec(int i) {
        super(i);
    }
}
