/*
 * Supplies a fixed maximum buffer size of 512 through a static method.
 */
package app.notch;

public abstract class Limits {
    public static int getMaxBufferSize() {
        return 512;
    }
}
