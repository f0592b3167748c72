/*
 * Unchecked exception that carries only a message string.
 */
package app.notch;

import androidx.annotation.NonNull;

public final class AppRuntimeException extends RuntimeException {
    public AppRuntimeException(@NonNull String message) {
        super(message);
    }
}
