/*
 * Holds a type code, a byte array and a flag. The fields are final, but the array is stored by
 * reference, so its contents can still change.
 */
package app.notch;

public final class RawPayload {
    public final int type;
    public final byte[] data;
    public final boolean flagged;

    public RawPayload(int type, byte[] data, boolean flagged) {
        this.type = type;
        this.data = data;
        this.flagged = flagged;
    }
}
