/*
 * IOException subtype that declares no members of its own.
 */
package app.notch;

import java.io.IOException;

public final class ReadException extends IOException {
}
