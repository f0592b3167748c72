/*
 * Checked exception carrying an integer code and a detail string, with null detail stored as
 * empty.
 */
package app.notch;

public final class CodedException2 extends Exception {
    public final int code;
    public final String detail;

    public CodedException2(int code, String detail, String message) {
        super(message);
        this.code = code;
        this.detail = detail == null ? "" : detail;
    }
}
