/*
 * IOException with a fixed message, for input that ends too early.
 */
package app.notch;

import java.io.IOException;

public final class UnexpectedEndOfFileException extends IOException {
    public UnexpectedEndOfFileException() {
        super("Unexpectedly reached end of a file");
    }
}
